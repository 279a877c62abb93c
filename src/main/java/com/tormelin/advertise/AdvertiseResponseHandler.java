/*
 * Parses the ad list of a 40037 protocol reply into items and hands them, with the reply's tag and
 * content URL, to the data listener in one onNewData call.
 */
package com.tormelin.advertise;

import android.os.Bundle;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/** Turns a 40037 reply into the listener's new data; a failed reply tells it nothing. */
public class AdvertiseResponseHandler {

    public static void handle(AdvertiseDataManager.DataListener listener, int protocol, ProtocolData.Response_40037 response) {
        // Any resultState other than 10000, or a missing list or listener, ends here without a
        // callback.
        if (listener == null || response == null || response.resultState != 10000 || response.advertise == null) {
            return;
        }
        List<AdvertiseConfig.AdvertiseItem> items = new ArrayList<>();
        // Entries are split on ';' and fields on '|'. For example, "1|5|abc" gives network
        // position 1, format position 5 and unit "abc". Fields past the third are ignored, and an
        // out-of-range number becomes NONE.
        for (String one : response.advertise.split(";")) {
            String[] parts = one.split("\\|");
            try {
                AdvertiseConfig.AdvertiseItem item = new AdvertiseConfig.AdvertiseItem();
                item.network = AdvertiseUtil.getAdNetwork(Integer.parseInt(parts[0].trim()));
                item.scene = AdvertiseUtil.getAdvertiseScene(Integer.parseInt(parts[1].trim()));
                item.adUnitId = parts[2].trim();
                // A short or non-numeric entry throws before this add and is dropped, so the
                // listener can receive an empty list.
                items.add(item);
            } catch (RuntimeException skipped) {
                // an entry without three parts or with a non-numeric sdk or type
            }
        }
        AdvertiseDataManager.DataResult result = new AdvertiseDataManager.DataResult();
        result.items = items;
        result.tag = response.tag;
        result.extra = new Bundle();
        result.extra.putString("AD_CONTENT_URL", response.contentUrl);
        listener.onNewData(result);
    }
}
