/*
 * Exercises CallWayMarker.call under each call way from a bare Activity, plus the SIP state that
 * follows DialActivity. LinphoneHelper.calls gains one entry per direct call and is cleared in
 * setUp, so its size shows which path ran; a started CallBackActivity marks the callback path.
 * Area code 010 and Wi-Fi hold unless a test changes them.
 */
package com.bralevo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.provider.CallLog;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralevo.activity.CallBackActivity;
import com.bralevo.activity.DialActivity;
import com.bralevo.activity.view.myview.MyDialog;
import com.elvevo.CallWayMarker;
import com.elvevo.CallWayMarker.CallWayType;
import com.wongxd.module.LinphoneHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallWayMarkerTest {
    private Activity activity;

    @Before
    public void setUp() {
        Host.register();
        Host.user("", "", "", "010");
        Host.network(ConnectivityManager.TYPE_WIFI);
        LinphoneHelper.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void call(CallWayType way, String number, String name) {
        // The way is stored before each call, so one test can switch ways between calls.
        CallWayMarker.INSTANCE.setCallWay(way);
        CallWayMarker.INSTANCE.call(activity, number, name);
    }

    private Intent callbackScreen() {
        // Takes the next started activity off the queue, so a later check sees only what starts
        // after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallBackActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private PopupWindow latestPopup() {
        return shadowOf(activity.getApplication()).getLatestPopupWindow();
    }

    private void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idled so that whatever the click queued on the main looper has run before the next
        // check.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void directCallGetsTheAreaCodeAndIsLogged() {
        call(CallWayType.DEFAULT_DIRECT, "123-4567", "");

        // After bralevo_ comes the number with 010 and no dash. Because the name was empty, the
        // second part is the number as given, with 010 in front.
        assertEquals("bralevo_0101234567 010123-4567", LinphoneHelper.calls.get(0));
        Cursor log = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        assertTrue(log.moveToFirst());
        assertEquals("010123-4567", log.getString(log.getColumnIndex(CallLog.Calls.NUMBER)));
        // The call is also written to the system call log as outgoing, with the number keeping its
        // dash.
        assertEquals(CallLog.Calls.OUTGOING_TYPE, log.getInt(log.getColumnIndex(CallLog.Calls.TYPE)));
        log.close();

        call(CallWayType.DEFAULT_DIRECT, "10086", "");
        assertEquals("a service number is dialled as it is", "bralevo_10086 10086", LinphoneHelper.calls.get(1));
    }

    @Test
    public void withoutAreaCodeTheDialogShowsAndNothingIsCalled() {
        // With an empty area code, an eight-digit number shows the area-code dialog and places no
        // call.
        Host.user("", "", "", "");
        call(CallWayType.DEFAULT_DIRECT, "12345678", "");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MyDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.contact_dialogmsg), ((TextView) dialog.findViewById(R.id.textv_content)).getText().toString());
        assertTrue(LinphoneHelper.calls.isEmpty());
    }

    @Test
    public void withoutNetworkTheToastShowsAndTheCallbackGoesOnUnderTheContactsName() {
        Host.network(-1);
        Host.addContact("1", "张三", "13800138000");
        // The name passed is the number itself; the callback screen gets the contact's name for
        // that number instead, and the call goes on despite the network toast.
        call(CallWayType.DEFAULT_CALLBACK, "13800138000", "13800138000");

        assertEquals("网络不给力啊，去看看网络设置吧。", ShadowToast.getTextOfLatestToast());
        Intent intent = callbackScreen();
        assertEquals("13800138000", intent.getStringExtra(CallBackActivity.KEY_PHONENUMBER));
        assertEquals("张三", intent.getStringExtra("call_name"));
    }

    @Test
    public void smartDialCallsDirectOnWifiAndBackElsewhere() {
        call(CallWayType.SMART_DIAL, "13800138000", "王五");
        assertEquals("bralevo_13800138000 王五", LinphoneHelper.calls.get(0));

        // On mobile data, smart dialling opens the callback screen and adds no second direct call.
        Host.network(ConnectivityManager.TYPE_MOBILE);
        call(CallWayType.SMART_DIAL, "13800138000", "王五");
        callbackScreen();
        assertEquals(1, LinphoneHelper.calls.size());
    }

    @Test
    public void directCallOffWifiAsksFirst() {
        // Off Wi-Fi, a direct call first asks in an alert dialog: the negative button places
        // nothing and the positive one places the call.
        Host.network(ConnectivityManager.TYPE_MOBILE);
        call(CallWayType.DEFAULT_DIRECT, "13800138000", "王五");
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(LinphoneHelper.calls.isEmpty());

        call(CallWayType.DEFAULT_DIRECT, "13800138000", "王五");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("bralevo_13800138000 王五", LinphoneHelper.calls.get(0));
    }

    @Test
    public void ownChoiceMenuOffersDirectCallbackAndCancel() {
        call(CallWayType.YOURSELF_CHOICE, "13800138000", "王五");
        PopupWindow menu = latestPopup();
        menu.getContentView().findViewById(R.id.direct_call).performClick();
        // Each choice closes the menu; the callback choice starts the callback screen without
        // adding a direct call.
        assertFalse(menu.isShowing());
        assertEquals(1, LinphoneHelper.calls.size());

        call(CallWayType.YOURSELF_CHOICE, "13800138000", "王五");
        latestPopup().getContentView().findViewById(R.id.callback).performClick();
        callbackScreen();

        call(CallWayType.YOURSELF_CHOICE, "13800138000", "王五");
        menu = latestPopup();
        menu.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(menu.isShowing());
        assertEquals(1, LinphoneHelper.calls.size());
        // callbackScreen already took the earlier start, so null here shows that cancel started
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sipModuleFollowsTheDialScreen() {
        ActivityController<DialActivity> controller = Robolectric.buildActivity(DialActivity.class).setup();
        DialActivity dial = controller.get();
        // 11001 is the request code of the dial screen's permission request; granting CALL_PHONE
        // sets LinphoneHelper.narrowOpen.
        assertEquals(11001, shadowOf(dial).getLastRequestedPermission().requestCode);
        dial.onRequestPermissionsResult(11001, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(LinphoneHelper.narrowOpen);

        // The result joins user, password and server, and the fourth argument does not appear in
        // it. Destroying the dial screen then stops the SIP service.
        CallWayMarker.INSTANCE.loginLinphone("u", "p", "sip.test:5080", "5060");
        assertEquals("u p sip.test:5080", LinphoneHelper.loggedIn);
        controller.destroy();
        assertFalse(LinphoneHelper.serviceRunning);
    }
}
