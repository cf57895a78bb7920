package com.bralevo.data.bean;

/** An advertisement of the contact list; MailListActivity only declares one. */
public class AdBean {
}
