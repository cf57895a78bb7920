package com.bralevo.util;

import com.bralevo.App;
import com.elvevo.CallWayMarker;

public class ContactUtil {

    /** The contact's name for a number, or the number when no contact has it. */
    public static String getContactNameByNumber(String number) {
        return CallWayMarker.INSTANCE.getContactNameFromPhoneNum(App.getContext(), number);
    }
}
