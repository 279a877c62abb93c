package com.ralmetix.app;

import com.ralmetix.util.PayUtils;

/**
 * The ways to pay this build offers, by channel code.
 */
public class PayChannelFactory {
    /** Google Play billing, the default channel. */
    public static final int GOOGLE_PLAY = 1;
    private static final PayUtils.PayChannelInfo[] CHANNELS = {
            new PayUtils.PayChannelInfo(GOOGLE_PLAY, "GooglePlay"),
    };

    /** Told when a page asked to pay but no channel could take the payment. */
    public interface PayCallback {
        void onNoPayChannel();
    }

    /** The channel with this code; for an unknown code the default channel if useDefault, else null. */
    public static PayUtils.PayChannelInfo getPayChannel(int code, boolean useDefault) {
        for (PayUtils.PayChannelInfo channel : CHANNELS) {
            if (channel.channelId == code) {
                return channel;
            }
        }
        return useDefault ? CHANNELS[0] : null;
    }

    public static void notifyPayCallback(PayCallback callback) {
        if (callback != null) {
            callback.onNoPayChannel();
        }
    }
}
