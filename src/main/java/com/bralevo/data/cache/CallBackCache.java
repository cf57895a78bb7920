package com.bralevo.data.cache;

/** The last number that the callback server accepted, and when. */
public class CallBackCache {
    private static final CallBackCache single = new CallBackCache();

    public static CallBackCache getSingle() {
        return single;
    }

    public void setPhone(String phone) {
        AppCache.preferences("callback").edit().putString("phone", phone).apply();
    }

    public void setTime(long time) {
        AppCache.preferences("callback").edit().putLong("time", time).apply();
    }
}
