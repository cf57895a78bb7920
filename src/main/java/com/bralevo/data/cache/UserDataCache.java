/*
 * Reads the logged-in account from preferences "user" through one shared instance. Each getter
 * reads the preferences again on every call and gives "" for a missing key.
 */
package com.bralevo.data.cache;

import android.content.SharedPreferences;

import com.bralevo.data.bean.UserInfo;
import com.google.gson.Gson;

/** The logged-in account: "account", "password" and "userInfo" (JSON) in preferences "user". */
public class UserDataCache {
    private static final UserDataCache single = new UserDataCache();

    public static UserDataCache getSingle() {
        return single;
    }

    private SharedPreferences preferences() {
        return AppCache.preferences("user");
    }

    public String getAccount() {
        return preferences().getString("account", "");
    }

    public String getPassword() {
        return preferences().getString("password", "");
    }

    public UserInfo getUserInfo() {
        String json = preferences().getString("userInfo", "");
        // When nothing is stored, this returns a new UserInfo whose fields default to "", so
        // callers do not get null.
        return json.isEmpty() ? new UserInfo() : new Gson().fromJson(json, UserInfo.class);
    }
}
