/*
 * Checks what app start-up leaves behind under Robolectric: App as the application, the SIP
 * service flag set, the address database on disk, and DialActivity as the launcher. It also checks
 * the dial screen's tab labels, its notice text and the SIP login made while the screen is set up.
 */
package com.bralevo;

import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralevo.activity.DialActivity;
import com.wongxd.module.LinphoneHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void startsAsTheManifestSays() {
        assertTrue(Host.context() instanceof App);
        assertTrue(LinphoneHelper.serviceRunning);
        assertTrue(new File("/data/data/com.bralevo/databases/address.db").exists());
        // Set before the activity is built. The login asserted at the end matches this JSON: user
        // and password, then siphost and sipport joined by a colon.
        Host.user("8001", "secret", "{\"siphost\":\"sip.test\",\"sipport\":\"5060\"}", "");

        Intent launcher = Host.context().getPackageManager().getLaunchIntentForPackage("com.bralevo");
        assertEquals(DialActivity.class.getName(), launcher.getComponent().getClassName());
        DialActivity activity = Robolectric.buildActivity(DialActivity.class, launcher).setup().get();

        assertEquals("通话", ((RadioButton) activity.findViewById(R.id.callRadioButton)).getText());
        assertEquals("通讯录", ((RadioButton) activity.findViewById(R.id.mailListRadioButton)).getText());
        assertTrue(((TextView) activity.findViewById(R.id.phoneLedText)).getText().toString().startsWith("本系统已和公安系统联网"));
        assertEquals("8001 secret sip.test:5060", LinphoneHelper.loggedIn);
    }
}
