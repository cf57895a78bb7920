package com.bralevo.data.bean;

import java.io.Serializable;

/** One call-log row; count is how many calls the row stands for. */
public class CallLogInfo implements Serializable {
    public String name;
    public String number;
    public String type;
    public String date;
    public String duration;
    public int count = 1;
}
