package com.ralmetix.util;

/**
 * Payment library values.
 */
public class PayUtils {
    /** A way to pay: its channel id and name. */
    public static class PayChannelInfo {
        public final int channelId;
        public final String name;

        public PayChannelInfo(int channelId, String name) {
            this.channelId = channelId;
            this.name = name;
        }
    }
}
