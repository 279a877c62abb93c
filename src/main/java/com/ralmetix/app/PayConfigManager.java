package com.ralmetix.app;

/**
 * Who is paying: set from the session before a payment starts.
 */
public class PayConfigManager {
    private static final PayConfigManager instance = new PayConfigManager();

    public final PayInfo payInfo = new PayInfo();

    public static PayConfigManager getInstance() {
        return instance;
    }

    public static class PayInfo {
        public long userId;
        public String userName;
        public String userAccount;
        public String nickname;
        public String channel;
    }
}
