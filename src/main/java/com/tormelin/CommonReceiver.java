/*
 * Receives the broadcast ApplicationInit registers it for. When the intent carries a non-empty
 * KEY_ADJUST_ID extra, it builds a protocol 8104 URL holding the Android id and that id, then
 * sends it as an ACT request with a BaseResponse result type. Intents without the extra do
 * nothing.
 */
package com.tormelin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataRequest;
import com.tormelin.common.data.RequestType;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

public class CommonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String id = intent.getStringExtra("KEY_ADJUST_ID");
        if(!StringUtil.isEmpty(id)) {
            NetWriter netWriter = new NetWriter();
            netWriter.append("androidId", Utils.getAndroidIdValue());
            if (!StringUtil.isEmpty(id))
                netWriter.append("adjustId", id);
            String url = netWriter.url(8104);
            // The URL's hash is the key passed to Utils.isClickAllowed with 1000, so that check
            // decides whether a repeat of the same URL is sent.
            int key = url.hashCode();
            if(Utils.isClickAllowed(key, 1000)) {
                DataRequest request = new DataRequest();
                request.send(RequestType.ACT, 8104, url, ProtocolData.BaseResponse.class, null, null, null, true);
            }
        }
    }
}
