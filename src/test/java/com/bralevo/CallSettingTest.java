/*
 * Three separate checks: the call-way screen against CallWayMarker's stored choice, the badges
 * CommodityImageHelper puts before a title, and SimpleOnResultFragment's result handling. Each
 * badge string must be two spaces plus the title, with a single MyImageSpan whose drawable
 * resource is compared.
 */
package com.bralevo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bralevo.activity.CallBackActivity;
import com.bralevo.activity.CallSettingActivity;
import com.elvevo.CallWayMarker;
import com.elvevo.CallWayMarker.CallWayType;
import com.elvevo.SimpleOnActivityResult.SimpleOnResultFragment;
import com.utils.CommodityImageHelper;
import com.utils.MyImageSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The call-way setting, the goods badges and the result fragment. */
@RunWith(RobolectricTestRunner.class)
public class CallSettingTest {

    @Test
    public void callWaySettingShowsSavesAndIsUsed() throws Exception {
        Host.register();
        Host.network(ConnectivityManager.TYPE_WIFI);
        // CallWayMarker keeps the preferences of the first test that used it: empty them.
        Field preferences = CallWayMarker.class.getDeclaredField("sp$delegate");
        // sp$delegate is the field Kotlin generates for a by-lazy property, so getValue() yields
        // the SharedPreferences itself. commit writes before the screen reads them.
        preferences.setAccessible(true);
        ((SharedPreferences) ((Lazy<?>) preferences.get(CallWayMarker.INSTANCE)).getValue()).edit().clear().commit();

        CallSettingActivity activity = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
        assertEquals(activity.getString(R.string.dialing_smart), ((TextView) activity.findViewById(R.id.center_text)).getText().toString());
        RadioGroup ways = activity.findViewById(R.id.rg_calltype);
        // After the clear, smart dialling is the default, both in the title and in the checked
        // button.
        assertEquals(R.id.radio_smart_dial, ways.getCheckedRadioButtonId());
        // Checking a button stores the way at once, with no save step, and a newly built screen
        // shows it checked.
        ways.check(R.id.radio_default_callback);
        assertEquals(CallWayType.DEFAULT_CALLBACK, CallWayMarker.INSTANCE.getCallWay());

        activity = Robolectric.buildActivity(CallSettingActivity.class).setup().get();
        assertEquals(R.id.radio_default_callback, ((RadioGroup) activity.findViewById(R.id.rg_calltype)).getCheckedRadioButtonId());
        // With the callback way stored, a call from this screen starts CallBackActivity.
        CallWayMarker.INSTANCE.call(activity, "13800138000", "张三");
        assertEquals(CallBackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.left_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    private static int badge(SpannableString text) {
        // The span covers only index 0 to 1, the first of the two spaces.
        assertEquals("  好物", text.toString());
        MyImageSpan[] spans = text.getSpans(0, text.length(), MyImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(1, text.getSpanEnd(spans[0]));
        return shadowOf(spans[0].getDrawable()).getCreatedFromResId();
    }

    @Test
    public void badgesFollowTheFlagAndFallBackToTheFirst() {
        Context context = Host.context();
        // Flags 0 to 4 each pick their own image in both sets; an unknown flag such as 9 gets the
        // taobao image, the first of each set.
        String[] flags = {"0", "1", "2", "3", "4", "9"};
        int[] goods = {R.mipmap.goods_taobao, R.mipmap.goods_tianmao, R.mipmap.goods_jingdong, R.mipmap.goods_pinduoduo,
                R.mipmap.goods_mogujie, R.mipmap.goods_taobao};
        int[] commodity = {R.mipmap.commodity_taobao, R.mipmap.commodity_tianmao, R.mipmap.commodity_jingdong,
                R.mipmap.commodity_pinduoduo, R.mipmap.commodity_mogujie, R.mipmap.commodity_taobao};
        for (int i = 0; i < flags.length; i++) {
            assertEquals(goods[i], badge(CommodityImageHelper.INSTANCE.setCommodityLeftImage(context, flags[i], "好物")));
            assertEquals(commodity[i], badge(CommodityImageHelper.INSTANCE.setCommodityLeftBGImage(context, flags[i], "好物")));
        }
        // The free-mail badge takes no flag and uses free_mail.
        assertEquals(R.mipmap.free_mail, badge(CommodityImageHelper.INSTANCE.setCommodityFreeMailImage(context, "好物")));
    }

    @Test
    public void resultFragmentHandsAResultOnceToItsCallback() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SimpleOnResultFragment fragment = new SimpleOnResultFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNow();
        final List<Integer> results = new ArrayList<Integer>();
        // The callback records every result code it gets, so the list shows how many times it ran.
        fragment.startForResult(new Intent(Intent.ACTION_PICK), (requestCode, resultCode, data) -> {
            results.add(resultCode);
            return Unit.INSTANCE;
        });

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The support FragmentActivity keeps the fragment's index above the low 16 bits of a
        // request code, so & 0xffff recovers the fragment's own code; for example, 0x10005 gives
        // 5. A second result for that code and one for the next code must both be ignored, leaving
        // only RESULT_OK.
        fragment.onActivityResult(started.requestCode & 0xffff, Activity.RESULT_CANCELED, null);
        fragment.onActivityResult((started.requestCode + 1) & 0xffff, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(Activity.RESULT_OK), results);
    }
}
