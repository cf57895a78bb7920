package com.bralevo.data.bean;

/** The logged-in user's settings, as UserDataCache keeps them. */
public class UserInfo {
    public String siphost = "";
    public String sipport = "";
    public App app = new App();

    public static class App {
        public String callback_tones = "";
        public String callimg = "";
    }
}
