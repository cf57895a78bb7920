package com.bralevo.data.bean;

/** One call of a number's history. */
public class PersonInfo {
    public String type;
    public String date;
}
