/*
 * Stand-in for the SIP softphone module (Linphone); there is no SIP server here. It places no
 * call: it keeps what it was handed where a run can read it, and logs each step.
 */
package com.wongxd.module;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LinphoneHelper {
    private static final String TAG = "LinphoneHelper";

    public static boolean serviceRunning;
    /** The account logged in, as "user password host:port"; null before login. */
    public static String loggedIn;
    /** The SIP numbers dialled, as "number displayName". */
    public static final List<String> calls = new ArrayList<String>();
    public static FragmentActivity narrowActivity;
    public static boolean narrowOpen;

    public static void startService(Context context) {
        serviceRunning = true;
        Log.i(TAG, "service started");
    }

    public static void stopService(Context context) {
        serviceRunning = false;
        loggedIn = null;
        Log.i(TAG, "service stopped");
    }

    public static void login(String user, String password, String domain) {
        loggedIn = user + " " + password + " " + domain;
        Log.i(TAG, "login " + user + "@" + domain);
    }

    public static void doVoiceCall(Context context, String sipNumber, String displayName) {
        calls.add(sipNumber + " " + displayName);
        Log.i(TAG, "call " + sipNumber + " (" + displayName + ")");
    }

    public static void setNarrowCallBack(FragmentActivity activity) {
        narrowActivity = activity;
        Log.i(TAG, "narrow view host " + activity);
    }

    public static void openNarrow() {
        narrowOpen = true;
        Log.i(TAG, "narrow view open in " + narrowActivity);
    }
}
