/*
 * One shared listener carries the state of one callback call. initData binds the screen, its
 * ICALLState callback and the call's details, and clears inCall. registerListener starts
 * call-state updates from the TelephonyManager. destroy stops the updates and drops the screen and
 * the callback. While the screen is alive, each state is passed on as onRinging, onOffHook or
 * onIdle.
 */
package com.bralevo.broadcast;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bralevo.App;

/** Follows the phone's call state during a callback call and tells the call screen. */
public class PhoneReceiver extends PhoneStateListener {
    private static PhoneReceiver instance;

    private Activity activity;
    private ICALLState callState;
    private String contactName;
    private String callee;
    private String imageURL;
    private String callErrMsg;
    /** Set once the phone rang or went off hook: only then does an idle state end the call. */
    private boolean inCall;

    /**
     * The instance is made lazily under the class lock, so all callers share it. Its fields belong
     * to whichever screen called initData last.
     */
    public static synchronized PhoneReceiver getInstance() {
        if (instance == null) {
            instance = new PhoneReceiver();
        }
        return instance;
    }

    public void initData(Activity activity, ICALLState callState, String contactName, String callee, String imageURL) {
        this.activity = activity;
        this.callState = callState;
        this.contactName = contactName;
        this.callee = callee;
        this.imageURL = imageURL;
        // inCall is reset for each new call, so an idle state left over from the last call cannot
        // end this one.
        inCall = false;
    }

    public void setCallErrMsg(String callErrMsg) {
        this.callErrMsg = callErrMsg;
    }

    public void registerListener() {
        telephony().listen(this, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void destroy() {
        telephony().listen(this, PhoneStateListener.LISTEN_NONE);
        activity = null;
        callState = null;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        // callState is tested first. destroy nulls both fields, and the short-circuit stops
        // activity from being dereferenced after that.
        if (callState == null || activity.isFinishing()) {
            return;
        }
        Log.i("PhoneReceiver", state + " " + contactName + " " + callee + " " + callErrMsg + " " + imageURL);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                inCall = true;
                callState.onRinging();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                inCall = true;
                callState.onOffHook();
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                // Android reports the current state, usually idle, as soon as listen is
                // registered. Without this check, that first report would end a call that has not
                // started yet.
                if (inCall) {
                    callState.onIdle();
                }
                break;
        }
    }

    public interface ICALLState {
        void onRinging();

        void onOffHook();

        void onIdle();
    }
}
