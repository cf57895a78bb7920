package com.bralevo.lib.http;

public interface HttpCallBackListener {
    /** Called on the main thread with the server's answer. */
    void onBack(HttpResult result);
}
