package cost;

import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.ActiveData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Asks the server for the recharge offer (3721): for an activity's cost key (null: the current
 * offer) and a way to pay. The answer's activity end time is set from the seconds it gives.
 */
public class CostQuery {
    public static final int PROTOCOL = 3721;

    public interface Callback {
        /** The offer, or null with the failure's code. */
        void onResponse(ProtocolData.Response_3721 response, int code);
    }

    public static void query(String costKey, int payMode, int source, final Callback callback) {
        NetWriter writer = new NetWriter();
        if (costKey != null && !costKey.isEmpty()) {
            writer.append("CostKey", costKey);
        }
        writer.append("PayMode", payMode);
        writer.append("Source", source);
        HttpHelper.Builder<ProtocolData.Response_3721> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_3721.class;
        builder.requestCode = PROTOCOL;
        builder.url = writer.url(PROTOCOL);
        builder.silent = true;
        builder.callback = new HttpCallback<ProtocolData.Response_3721>(0) {
            @Override
            public void onPulled(ProtocolData.Response_3721 data) {
                if (data == null || data.resultState != 10000) {
                    callback.onResponse(null, data == null ? -1 : data.resultState);
                    return;
                }
                if (data.cardInfo != null) {
                    ActiveData active = data.cardInfo.activeData;
                    if (active != null && active.actLeftTime > 0) {
                        active.localActEndTime = System.currentTimeMillis() + active.actLeftTime * 1000L;
                    }
                }
                callback.onResponse(data, data.resultState);
            }

            @Override
            public void onError(int code, Throwable error) {
                callback.onResponse(null, code);
            }
        };
        builder.request();
    }
}
