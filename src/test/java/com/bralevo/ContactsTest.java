/*
 * Drives the contact screens under Robolectric against the fake providers in Host. Every test
 * starts from the same five phone rows, a Wi-Fi network, area code 010 and a granted contacts
 * permission. Lists load in the background, so most checks poll through waitForNames, which idles
 * the main looper until the adapter's names match. Details are opened by clicking a row and
 * reading the intent the activity started, or by building the detail activity from a hand-made
 * intent. Dialled numbers land in the LinphoneHelper stub's calls list, and Host.cursors lets the
 * last test check that every query's cursor was closed.
 */
package com.bralevo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralevo.activity.ContactDetailActivity;
import com.bralevo.activity.DialActivity;
import com.bralevo.activity.MailListActivity;
import com.bralevo.data.bean.CallLogInfo;
import com.bralevo.data.bean.ContactInfo;
import com.bralevo.newcontact.SideBar;
import com.elvevo.CallWayMarker;
import com.elvevo.CallWayMarker.CallWayType;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wongxd.module.LinphoneHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * The order the contact list is expected to show for setUp's rows; a contact appears once
     * however many numbers it has, and tests index into this order (position 2 is 张三).
     */
    private static final List<String> SORTED = Arrays.asList("Alice", "李四", "张三", "123");

    @Before
    public void setUp() {
        // register() must run first: it clears the static cursor record and installs fresh
        // providers, so no rows from an earlier test remain before the inserts below.
        Host.register();
        // Empty account fields with area code 010, the same prefix the first test searches for.
        Host.user("", "", "", "010");
        Host.network(ConnectivityManager.TYPE_WIFI);
        // Five phone rows but four contacts: id 3 has two numbers, and SORTED expects it listed
        // once.
        Host.addContact("1", "张三", "13800138000");
        Host.addContact("2", "Alice", "010-12345678");
        Host.addContact("3", "李四", "13012345678");
        Host.addContact("3", "李四", "0755-1234567");
        Host.addContact("4", "123", "123");
        // With the permission granted, the XXPermissions stub finds nothing denied and calls
        // hasPermission at once, without adding its request fragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Reads the names in adapter order; every item must be a ContactInfo or the cast throws.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ContactInfo) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    /**
     * Loads finish on background threads, so this keeps idling the main looper until the names
     * match, and fails with "timed out" after about ten seconds.
     */
    private static void waitForNames(final ListView list, final List<String> expected) throws Exception {
        Host.waitFor(() -> names(list).equals(expected));
    }

    /**
     * Clicks a row with no view and the position as its id, then expects a ContactDetailActivity
     * start of type "contactInfo"; if nothing was started the intent is null and the test fails
     * with a NullPointerException rather than an assertion.
     */
    private static Intent openedDetail(Activity activity, ListView list, int position) {
        list.performItemClick(null, position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("contactInfo", intent.getStringExtra("contact_detailType"));
        return intent;
    }

    /**
     * Builds the row view afresh, with no view to reuse and no parent, and reads one TextView's
     * text from it.
     */
    private static String text(ListAdapter adapter, int position, int id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(id)).getText().toString();
    }

    @Test
    public void contactListLoadsSortedSearchesAndOpensDetails() throws Exception {
        MailListActivity activity = Robolectric.buildActivity(MailListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.contactListView);
        waitForNames(list, SORTED);

        EditText search = activity.findViewById(R.id.searchContact);
        // Each search must narrow the same list: "李" keeps only 李四, "010-" matches Alice through
        // her number 010-12345678, and clearing the field brings all four back.
        search.setText("李");
        waitForNames(list, Arrays.asList("李四"));
        search.setText("010-");
        waitForNames(list, Arrays.asList("Alice"));
        search.setText("");
        waitForNames(list, SORTED);

        // Position 2 of SORTED is 张三, so the detail intent must carry that contact.
        Intent detail = openedDetail(activity, list, 2);
        assertEquals("张三", ((ContactInfo) detail.getSerializableExtra("contact_detail")).name);
    }

    @Test
    public void contactListClosesWhenContactsAreRefused() {
        // With the permission refused, the stub adds its request fragment and asks; the test has
        // no assertion, so it passes when creating and destroying the activity throws nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.buildActivity(MailListActivity.class).setup().destroy();
    }

    @Test
    public void sideBarJumpsToALetterAndIgnoresOneWithNoContact() throws Exception {
        // Twenty more contacts named 100 to 119 give the list 24 rows; the assertion below relies
        // on them sorting after 张三 at position 2.
        for (int i = 0; i < 20; i++) {
            Host.addContact("1" + i, String.valueOf(100 + i), "1" + i);
        }
        MailListActivity activity = Robolectric.buildActivity(MailListActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.contactListView);
        Host.waitFor(() -> list.getAdapter().getCount() == 24);
        SideBar bar = activity.findViewById(R.id.sideBar);
        for (char letter : "ZB".toCharArray()) {
            // The bar is treated as 27 equal slots, A to Z and then #, and the touch lands
            // mid-slot: Z is index 25, so y = 25.5 * height / 27, and B is index 1, so y = 1.5 *
            // height / 27.
            float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27;
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
            ShadowLooper.idleMainLooper();
            // Z must bring 张三 to the top; B has no contact, so the list must stay where Z left it,
            // still at 2.
            assertEquals(2, list.getFirstVisiblePosition());
        }
    }

    @Test
    public void pullToRefreshReloadsAndStopsTheSpinner() throws Exception {
        MailListActivity activity = Robolectric.buildActivity(MailListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.contactListView);
        waitForNames(list, SORTED);
        Host.addContact("5", "王五", "13900000000");

        final SmartRefreshLayout refresh = activity.findViewById(R.id.mail_list_refresh_layout);
        // Shows the spinner as a pull would, so the final check proves the reload turned it off.
        refresh.setRefreshing(true);
        // SwipeRefreshLayout keeps its listener in a private field. Calling it directly fires the
        // wrapper that the SmartRefreshLayout stub installed, which hands the layout to the app's
        // listener; the stub's finishRefresh is what clears isRefreshing.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // 王五 was inserted after the first load, so it can only appear if the refresh queried
        // again; it is expected between 李四 and 张三.
        waitForNames(list, Arrays.asList("Alice", "李四", "王五", "张三", "123"));
        assertEquals(false, refresh.isRefreshing());
    }

    @Test
    public void collectedContactsStandOnTopAndAnActivityResultReloads() throws Exception {
        // One collected contact, saved as JSON under "collectContact" in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("collectContact", "[{\"name\":\"收藏\",\"phone\":\"10086\",\"iscollect\":1}]").commit();
        ActivityController<MailListActivity> controller = Robolectric.buildActivity(MailListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.contactListView);
        waitForNames(list, SORTED);
        // The collected entry is expected only after a pause and resume, and then ahead of every
        // phone contact.
        controller.pause().resume();
        assertEquals(Arrays.asList("收藏", "Alice", "李四", "张三", "123"), names(list));

        // A result must clear the adapter at once (count 0, checked without waiting) and reload in
        // the background; the reloaded list is SORTED, without the collected entry.
        controller.get().onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(0, list.getAdapter().getCount());
        waitForNames(list, SORTED);
    }

    @Test
    public void contactsTabListsTheSameContactsAndOpensTheirDetails() throws Exception {
        DialActivity activity = Robolectric.buildActivity(DialActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.dialRadioGroup)).check(R.id.mailListRadioButton);
        // Switching tabs commits the contact fragment through the main looper; idling it makes the
        // fragment and its view exist before the lookup.
        ShadowLooper.idleMainLooper();
        // The fragment tagged contactFragment1 must have the ListView as its root view for this
        // cast to hold.
        ListView list = (ListView) activity.getSupportFragmentManager().findFragmentByTag("contactFragment1").getView();
        waitForNames(list, SORTED);
        // Position 0 is Alice in SORTED.
        assertEquals("Alice", ((ContactInfo) openedDetail(activity, list, 0).getSerializableExtra("contact_detail")).name);
    }

    @Test
    public void contactDetailsShowEachNumberWithItsPlaceAndCallIt() {
        ContactInfo contact = new ContactInfo();
        contact.name = "李四";
        // Three numbers, shown as rows in this order, each expected to show the place for its
        // number in the name field.
        contact.numberList = Arrays.asList("01012345678", "07551234567", "+86 189 0210 1234");
        Intent intent = new Intent().putExtra("contact_detailType", "contactInfo").putExtra("contact_detail", contact);
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
        assertEquals("李四", ((TextView) activity.findViewById(R.id.center_text)).getText().toString());
        ListView list = activity.findViewById(R.id.contact_detail_listview);
        assertEquals("北京", text(list.getAdapter(), 0, R.id.contact_detailItem_name));
        assertEquals("深圳", text(list.getAdapter(), 1, R.id.contact_detailItem_name));
        assertEquals("上海", text(list.getAdapter(), 2, R.id.contact_detailItem_name));

        // calls is static and outlives a test, so it is cleared before the click's result is read
        // at index 0.
        LinphoneHelper.calls.clear();
        CallWayMarker.INSTANCE.setCallWay(CallWayType.DEFAULT_DIRECT);
        // With direct calling chosen, clicking row 1 must dial its number as SIP number
        // bralevo_07551234567 under the contact's name.
        list.performItemClick(null, 1, 1);
        assertEquals("bralevo_07551234567 李四", LinphoneHelper.calls.get(0));
    }

    @Test
    public void callLogDetailsShowTheNumbersHistory() {
        // Two calls for the number that is opened and one for another number; the history must
        // keep only the first two.
        Host.addCall("13800138000", null, CallLog.Calls.INCOMING_TYPE, 1000);
        Host.addCall("13800138000", null, CallLog.Calls.MISSED_TYPE, 2000);
        Host.addCall("13900000000", null, CallLog.Calls.OUTGOING_TYPE, 3000);
        CallLogInfo call = new CallLogInfo();
        call.number = "13800138000";
        Intent intent = new Intent().putExtra("contact_detailType", "callLogInfo").putExtra("contact_detail", call);
        ContactDetailActivity activity = Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();

        // A number with no cached name is expected to get this fixed title.
        assertEquals("未知", ((TextView) activity.findViewById(R.id.center_text)).getText().toString());
        ListView list = activity.findViewById(R.id.contact_detail_listview);
        // Two rows are expected here, the second showing the number; the call history is a nested
        // ListView found inside this list.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("13800138000", text(list.getAdapter(), 1, R.id.contact_detailItem_phone));
        ListView history = list.findViewById(R.id.contact_history);
        assertEquals(2, history.getAdapter().getCount());
        // History rows are expected oldest first: the incoming call at 1000 before the missed call
        // at 2000.
        assertEquals("呼入", text(history.getAdapter(), 0, R.id.contact_detailItem_phone));
        assertEquals("未接", text(history.getAdapter(), 1, R.id.contact_detailItem_phone));
        // Host records every cursor its providers handed out since setUp, so every query these
        // screens made must have closed its cursor.
        for (Cursor cursor : Host.cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
