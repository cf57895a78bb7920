package com.bralevo.data.cache;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.bralevo.App;

/** Finds the contacts' number that a callee was made from, for dialling it directly. */
public class MatchNumberCall {
    private static final MatchNumberCall single = new MatchNumberCall();

    public static MatchNumberCall getSingle() {
        return single;
    }

    /**
     * The number as it stands in the contacts whose cleaned form, as CallBackActivity cleans a
     * callee, is the callee; "" when none is.
     */
    public String getMatchNumber(String callee) {
        Cursor cursor = App.getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return "";
        }
        try {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                String cleaned = number == null ? "" : number.replaceAll("[ ()-]", "").replace("#", "%23");
                if (callee.equals(cleaned.startsWith("+86") ? cleaned.substring(3) : cleaned)) {
                    return number;
                }
            }
        } finally {
            cursor.close();
        }
        return "";
    }
}
