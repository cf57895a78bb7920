package com.bralevo.lib.http;

/** The server's answer: errcode 0 is success, errmsg says what happened. */
public class HttpResult {
    public int errcode;
    public String errmsg;
}
