/*
 * Drives CallBackActivity against a separate server process run from
 * stubs/server/CallbackServer.java, given the app's server port and the account 8001/secret. Each
 * test opens the screen with a number extra and waits until it finishes or shows a status. It then
 * checks how the number was cleaned, which contact name was found, what status resulted and how
 * the screen follows the phone's call state.
 */
package com.bralevo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.activity.CallBackActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Against the callback server stand-in of stubs/, started on this machine at server_url's port. */
@RunWith(RobolectricTestRunner.class)
public class CallBackActivityTest {
    /**
     * Static, so one process serves every test of the class. serverErrorsAreShown kills it, and
     * the next setUp starts a new one.
     */
    private static Process server;

    @Before
    public void setUp() throws Exception {
        Host.register();
        // The last argument is the area code given to short numbers, which is how "123-4567"
        // becomes "07551234567" below.
        Host.user("8001", "secret", "", "0755");
        if (server == null || !server.isAlive()) {
            String port = String.valueOf(Uri.parse(Host.context().getString(R.string.server_url)).getPort());
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/CallbackServer.java",
                    port, "8001", "secret").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            // Blocks until the server writes its first output line, so no test runs before that.
            new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static CallBackActivity open(String number) throws Exception {
        Intent intent = new Intent(Host.context(), CallBackActivity.class).putExtra(CallBackActivity.KEY_PHONENUMBER, number);
        final CallBackActivity activity = Robolectric.buildActivity(CallBackActivity.class, intent).setup().get();
        // Either outcome ends the wait: a rejected or self-dialled number finishes the screen with
        // no status, so waiting on the status alone would never end.
        Host.waitFor(() -> activity.isFinishing() || text(activity, R.id.textViewStatus).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void callbackCallIsAcceptedAndFollowsThePhone() throws Exception {
        Host.addContact("1", "张三", "13800138000");
        // Country code, spaces and dashes are removed, giving 13800138000, the number under which
        // the contact added above is found.
        CallBackActivity activity = open("+86 138-0013-8000");
        assertEquals("张三", text(activity, R.id.name));
        assertEquals("13800138000", text(activity, R.id.call_phonenum));
        assertEquals("呼叫成功，正在接通，请稍候...", text(activity, R.id.textViewStatus));
        assertEquals("13800138000", Host.context().getSharedPreferences("callback", 0).getString("phone", ""));

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE));
        // Ringing and then off-hook clears the status and keeps the screen open; only the later
        // return to idle finishes it.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ShadowLooper.idleMainLooper();
        assertEquals("", text(activity, R.id.textViewStatus));
        assertTrue(!activity.isFinishing());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void numbersAreCheckedAndCleaned() throws Exception {
        CallBackActivity activity = open("123456");
        assertEquals("号码不正确。", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        assertEquals("07551234567", text(open("123-4567"), R.id.call_phonenum));

        activity = open("*#1234567#");
        // The # characters are shown URL-encoded as %23, and this number ends with the
        // network-error status, not a successful call.
        assertEquals("*%231234567%23", text(activity, R.id.call_phonenum));
        assertEquals("网络异常，请检测手机网络后重试", text(activity, R.id.textViewStatus));
    }

    @Test
    public void numberTheServerCannotCallBackIsDialledFromTheContacts() throws Exception {
        // Same number as the previous test, but with a contact holding it the screen finishes and
        // dials the number itself, with the # left as written.
        Host.addContact("1", "余额查询", "*#1234567#");
        CallBackActivity activity = open("*#1234567#");
        assertTrue(activity.isFinishing());
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:*#1234567#", dial.getDataString());
    }

    @Test
    public void serverErrorsAreShown() throws Exception {
        Host.user("8001", "wrong", "", "");
        assertEquals("密码错误", text(open("13800138000"), R.id.textViewStatus));

        // Waiting for the process to exit makes the connection failure certain on the next open.
        server.destroy();
        server.waitFor();
        assertTrue(text(open("13800138000"), R.id.textViewStatus).startsWith("网络连接失败"));
    }

    @Test
    public void adImageLoadsAndCloseCloses() throws Exception {
        String image = "file://" + new File("src/main/res/mipmap-mdpi/free_mail.png").getAbsolutePath();
        // The third argument is JSON whose app.callimg points at an image file among the app's
        // resources; the screen loads that image into adpng.
        Host.user("8001", "secret", "{\"app\":{\"callimg\":\"" + image + "\"}}", "");
        final CallBackActivity activity = open("13800138000");
        Host.waitFor(() -> ((ImageView) activity.findViewById(R.id.adpng)).getDrawable() != null);
        activity.findViewById(R.id.buttonClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
