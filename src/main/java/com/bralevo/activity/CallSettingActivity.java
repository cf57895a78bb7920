/*
 * Shows the stored dialing mode as a checked radio button and saves a new mode to
 * CallWayMarker.INSTANCE whenever the user checks another button.
 */
package com.bralevo.activity;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.bralevo.R;
import com.elvevo.CallWayMarker;
import com.elvevo.CallWayMarker.CallWayType;

public class CallSettingActivity extends BaseActivity {
    private RadioGroup mRadioGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_setting_layout);

        setNewBack();
        setNewTitle(getString(R.string.dialing_smart));

        this.init();
    }

    private void init() {
        CallWayMarker.CallWayType callWay = CallWayMarker.INSTANCE.getCallWay();
        // Maps the stored mode to a child position in the radio group: direct is 1, callback 2 and
        // own choice 3, while smart dial or any other value stays at 0. The layout's child order
        // must therefore match this mapping.
        int index = 0;
        if (callWay.getValue() == CallWayType.DEFAULT_DIRECT.getValue()) {
            index = 1;
        } else if (callWay.getValue() == CallWayType.DEFAULT_CALLBACK.getValue()) {
            index = 2;
        } else if (callWay.getValue() == CallWayType.YOURSELF_CHOICE.getValue()) {
            index = 3;
        }
        mRadioGroup = findView(R.id.rg_calltype);
        // Checking before the listener is attached keeps this initial selection from being written
        // back as a change.
        mRadioGroup.check(mRadioGroup.getChildAt(index).getId());
        
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // A checked id that matches none of the cases below saves smart dial.
                CallWayType type = CallWayType.SMART_DIAL;
                switch (checkedId) {
                    case R.id.radio_default_callback:
                        type = CallWayType.DEFAULT_CALLBACK;
                        break;
                    case R.id.radio_default_direct:
                        type = CallWayType.DEFAULT_DIRECT;
                        break;
                    case R.id.radio_smart_dial:
                        type = CallWayType.SMART_DIAL;
                        break;
                    case R.id.radio_yourself_choice:
                        type = CallWayType.YOURSELF_CHOICE;
                        break;
                }
                CallWayMarker.INSTANCE.setCallWay(type);
            }
        });
    }
}
