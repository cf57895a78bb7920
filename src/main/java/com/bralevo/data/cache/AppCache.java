package com.bralevo.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralevo.App;

/** App-wide settings kept in SharedPreferences "app". */
public class AppCache {
    private static final AppCache single = new AppCache();

    public static AppCache getSingle() {
        return single;
    }

    static SharedPreferences preferences(String name) {
        return App.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** The user's area code, "" when none is stored. */
    public String getAreaCode() {
        return preferences("app").getString("areaCode", "");
    }
}
