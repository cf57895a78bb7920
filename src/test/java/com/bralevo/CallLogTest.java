/*
 * Covers the call records in CallogTabActivity's own list and in DialActivity's record tab. The
 * helpers read rows straight from a list's adapter and identify a row's icon by the resource it
 * was created from, so grouping, order, counts and icons are checked without layout. setUp gives
 * every test area code 010 and Wi-Fi, and tests add calls with number, name, type and time.
 */
package com.bralevo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralevo.activity.CallogTabActivity;
import com.bralevo.activity.ContactDetailActivity;
import com.bralevo.activity.DialActivity;
import com.bralevo.data.bean.CallLogInfo;
import com.bralevo.fragment.CallRecordFragment;
import com.bralevo.service.T9Service;
import com.bralevo.util.DateUtil;
import com.elvevo.CallWayMarker;
import com.elvevo.CallWayMarker.CallWayType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    @Before
    public void setUp() {
        Host.register();
        Host.user("", "", "", "010");
        Host.network(ConnectivityManager.TYPE_WIFI);
    }

    private static void grant(String... permissions) {
        // Granted on the application shadow, so every activity built afterwards sees these
        // permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row from its current data on each
        // call.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // The resource id the row's drawable was created from, compared against R.drawable values.
        return shadowOf(((ImageView) row.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
    }

    private static ListView records(DialActivity activity) {
        // The record fragment's root view is its ListView, found by the tag DialActivity gives the
        // fragment.
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag("callRecordFragment").getView();
    }

    @Test
    public void callLogScreenShowsOneRowPerNumberNewestFirst() {
        // Four calls on three numbers, added out of time order. Rows sort newest first by each
        // number's latest call: 01012345678 at 3000, 13800138000 at 2000, 13900000000 at 500, with
        // the call count in brackets.
        Host.addCall("13900000000", "李四", CallLog.Calls.INCOMING_TYPE, 500);
        Host.addCall("13800138000", "张三", CallLog.Calls.INCOMING_TYPE, 1000);
        Host.addCall("01012345678", null, CallLog.Calls.MISSED_TYPE, 3000);
        Host.addCall("13800138000", "张三", CallLog.Calls.OUTGOING_TYPE, 2000);
        ActivityController<CallogTabActivity> controller = Robolectric.buildActivity(CallogTabActivity.class).setup();
        CallogTabActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.screen_tab_history_listView);

        assertEquals(3, list.getAdapter().getCount());
        View row = row(list, 0);
        // This call was added with a null name, so the row shows the unknown-name text.
        assertEquals("未知", text(row, R.id.nickname));
        assertEquals("01012345678 (1)", text(row, R.id.phone));
        assertEquals(DateUtil.getTime(3000), text(row, R.id.time));
        assertEquals(R.drawable.call_missing, icon(row));
        row = row(list, 1);
        assertEquals("13800138000 (2)", text(row, R.id.phone));
        // The row's icon comes from its number's newest call, the outgoing one at 2000, not the
        // incoming one at 1000.
        assertEquals(R.drawable.call_ougoing, icon(row));
        assertEquals(R.drawable.call_coming, icon(row(list, 2)));

        // Checked after destroy, because the live list follows call-log changes while the screen
        // is open.
        controller.destroy();
        assertTrue("no closed screen still follows the call log",
                shadowOf(activity.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
    }

    @Test
    public void callLogScreenCallsClearsRefreshesAndGoesHome() {
        Host.addCall("01012345678", "张三", CallLog.Calls.INCOMING_TYPE, 1000);
        CallogTabActivity activity = Robolectric.buildActivity(CallogTabActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.screen_tab_history_listView);

        // With the callback way set, the click starts an activity that carries the number as the
        // phone extra.
        CallWayMarker.INSTANCE.setCallWay(CallWayType.DEFAULT_CALLBACK);
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("01012345678", shadowOf(activity).getNextStartedActivity().getStringExtra("phone"));
        // Lets the main looper run the work queued by the new log entry, after which the same
        // number counts 2.
        ShadowLooper.idleMainLooper();
        assertEquals("the call was logged and the list followed", "01012345678 (2)", text(row(list, 0), R.id.phone));

        // right_text opens a confirm dialog; confirming empties both the list and the system call
        // log.
        activity.findViewById(R.id.right_text).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(activity.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null).moveToFirst());

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "home";
        launcher.activityInfo.name = "home.Launcher";
        // Registers a home activity so the home intent resolves; the back press then starts home
        // instead of finishing this screen.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(home, launcher);
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dialScreenSwitchesTabsAndScrollsTheNotice() {
        DialActivity activity = Robolectric.buildActivity(DialActivity.class).setup().get();
        View add = activity.findViewById(R.id.dial_add_contact_layout);
        RadioGroup tabs = activity.findViewById(R.id.dialRadioGroup);
        // The add-contact entry belongs to the contacts tab: it is hidden on the call tab and
        // shown when the contacts tab is checked.
        assertEquals(View.GONE, add.getVisibility());

        tabs.check(R.id.mailListRadioButton);
        // Fragment show and hide run through transactions on the main looper, so it is idled
        // before each check.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("contactFragment1").isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("callRecordFragment").isHidden());
        assertEquals(View.VISIBLE, add.getVisibility());
        tabs.check(R.id.callRadioButton);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("callRecordFragment").isVisible());
        assertEquals(View.GONE, add.getVisibility());

        View notice = activity.findViewById(R.id.phoneLedText);
        int x = notice.getScrollX();
        // One second of main-looper time is enough for the notice to scroll away from where it
        // started.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(x, notice.getScrollX());
    }

    @Test
    public void addContactOpensTheInsertScreenAndReloadsTheContactsAfter() throws Exception {
        // With both contact permissions granted, the click opens the system insert screen with
        // request code 101.
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Host.addContact("7", "赵六", "13700000000");
        DialActivity activity = Robolectric.buildActivity(DialActivity.class).setup().get();
        activity.findViewById(R.id.dial_add_contact_layout).performClick();

        ShadowActivity.IntentForResult insert = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, insert.requestCode);
        assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
        shadowOf(activity).receiveResult(insert.intent, DialActivity.RESULT_OK, null);
        // The contact list is rebuilt on T9Service's own thread after the result, so the test
        // waits for the new contact instead of checking at once.
        Host.waitFor(() -> T9Service.getInstance().getContactListAll().stream().anyMatch(contact -> "赵六".equals(contact.name)));
    }

    @Test
    public void addContactRefusedSendsToTheSettings() {
        grant(Manifest.permission.CALL_PHONE); // else prepareAty's request is still open and the next one fails at once
        DialActivity activity = Robolectric.buildActivity(DialActivity.class).setup().get();
        activity.findViewById(R.id.dial_add_contact_layout).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED, one value per requested permission. A refusal shows the toast
        // and opens this app's details settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});

        assertEquals("请打开权限后再使用", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void restartAsksForPermissionThenLocationThenRefreshesTheRecords() {
        ActivityController<DialActivity> controller = Robolectric.buildActivity(DialActivity.class).setup();
        // Each restart runs the permission check again; without the three permissions it shows the
        // prompt dialog.
        controller.pause().stop().restart().start().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // These are the same three permissions PermissionsHelper lists. With both location
        // providers off, the location toast appears instead of a refresh.
        grant(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager location = (LocationManager) Host.context().getSystemService(LocationManager.class);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        controller.pause().stop().restart().start().resume();
        assertEquals("未能获取到您当前定位,请手动打开位置信息", ShadowToast.getTextOfLatestToast());

        // isLocServiceEnable needs only one of GPS and network, so enabling GPS alone lets this
        // restart refresh the records.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Host.addCall("13800138000", "张三", CallLog.Calls.INCOMING_TYPE, 1000);
        controller.pause().stop().restart().start().resume();
        assertEquals(1, records(controller.get()).getAdapter().getCount());
    }

    @Test
    public void recordTabShowsPlacedCallsAndOpensTheirDetails() {
        Host.addCall("13800138000", "张三", CallLog.Calls.INCOMING_TYPE, 1000);
        // Two calls of one number make a single row counted (2).
        Host.addCall("13800138000", "张三", CallLog.Calls.MISSED_TYPE, 2000);
        DialActivity activity = Robolectric.buildActivity(DialActivity.class).setup().get();
        ListView list = records(activity);
        assertEquals("13800138000 (2)", text(row(list, 0), R.id.phone));

        CallWayMarker.INSTANCE.setCallWay(CallWayType.DEFAULT_DIRECT);
        CallWayMarker.INSTANCE.call(activity, "13900000000", "李四");
        // The static fragment is refreshed by hand after the direct call, and the call to 李四
        // becomes the first row.
        CallRecordFragment.callRecordFragment.refreshData();
        assertEquals("李四", text(row(list, 0), R.id.nickname));

        // Row 1 is now the 13800138000 row; clicking it opens ContactDetailActivity with the call
        // record and its type.
        list.performItemClick(row(list, 1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("callLogInfo", detail.getStringExtra("contact_detailType"));
        assertEquals("13800138000", ((CallLogInfo) detail.getSerializableExtra("contact_detail")).number);
    }
}
