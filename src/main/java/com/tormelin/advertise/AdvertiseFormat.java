package com.tormelin.advertise;

import java.util.List;

/** An ad list as a link writes it: "sdk|type|unit" items joined by ";" (see AdvertiseUtil). */
public class AdvertiseFormat {

    public static String format(List<AdvertiseConfig.AdvertiseItem> items) {
        StringBuilder text = new StringBuilder();
        if (items != null) {
            for (AdvertiseConfig.AdvertiseItem item : items) {
                if (text.length() > 0) {
                    text.append(';');
                }
                text.append(AdvertiseUtil.getSdkType(item.network)).append('|')
                        .append(AdvertiseUtil.getAdType(item.scene)).append('|').append(item.adUnitId);
            }
        }
        return text.toString();
    }
}
