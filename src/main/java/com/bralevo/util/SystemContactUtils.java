package com.bralevo.util;

import android.content.Context;

import com.bralevo.service.T9Service;

public class SystemContactUtils {

    /** Reloads the system contacts; "MY_ACTION" is sent when they are in. */
    public static void refreshContactList(Context context) {
        T9Service.getInstance().queryContactAll();
    }
}
