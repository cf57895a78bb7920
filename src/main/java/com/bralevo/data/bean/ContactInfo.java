package com.bralevo.data.bean;

import java.io.Serializable;
import java.util.List;

/** A contact with all its numbers; sortLetters is the letter the contact list groups it under. */
public class ContactInfo implements Serializable {
    public String name;
    public String phone;
    public List<String> numberList;
    public int iscollect;
    public int status;
    public String sortLetters;
}
