package com.ralmetix.app;

import android.app.Activity;

import com.ralmetix.util.PayUtils;

/**
 * Whether a payment can start now through a channel.
 */
public class PayChannelChecker {
    /** A channel this build offers, from a screen still showing. */
    public static boolean check(Activity activity, PayUtils.PayChannelInfo channel) {
        return activity != null && !activity.isFinishing() && channel != null
                && PayChannelFactory.getPayChannel(channel.channelId, false) != null;
    }
}
