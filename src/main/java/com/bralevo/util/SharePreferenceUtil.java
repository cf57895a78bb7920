/*
 * Wraps one private SharedPreferences file named by the caller. Both getters return an empty
 * string for a key never written, and setStrings saves with apply, which writes to disk
 * asynchronously.
 */
package com.bralevo.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Comma-separated lists of saved numbers ("strings") and names ("phonName") in one preference file. */
public class SharePreferenceUtil {
    private final SharedPreferences preferences;

    public SharePreferenceUtil(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStrings() {
        return preferences.getString("strings", "");
    }

    public void setStrings(String strings) {
        preferences.edit().putString("strings", strings).apply();
    }

    public String getPhoneName() {
        return preferences.getString("phonName", "");
    }
}
