/*
 * Builds and sends a share report for action 3007. The caller's share target is converted through
 * ShareConst and written into a NetWriter with a fixed success flag and any extra parameters. The
 * writer is turned into a URL and handed to an HttpHelper builder along with the response class
 * and callback. Both instance methods funnel into the static sender and pass no callback.
 */
package com.tormelin.analytics;

import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.share.ShareConst;

import java.util.Map;

/*
分享回调
 */

public class Analytics_3007
{
    public static final int ACTION_ID = 3007;

    public static final String SHARE_TO_KEY = "ShareTo";
    public static final String IS_SUCCESS_KEY = "IsSuccess";

    public static void sendShareReport(int shareTo, Map<String,Object> needAppendParams, HttpCallback<ProtocolData.BaseResponse> callback)
    {
        int condition = ShareConst.getShareTo(shareTo);

        NetWriter netWriter = new NetWriter();
        // The success flag is always 1 here, so every report from this class records a successful
        // share.
        netWriter.append(IS_SUCCESS_KEY, 1);
        netWriter.append(SHARE_TO_KEY, condition);

        // A null map is skipped, so extras are optional.
        if(needAppendParams != null)
        {
            netWriter.append(needAppendParams);
        }

        String strUrl = netWriter.url(ACTION_ID);

        HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.BaseResponse.class;
        // The action id also serves as the request code that identifies this request.
        builder.requestCode = ACTION_ID;
        builder.url = strUrl;
        builder.callback = callback;
        builder.request();
    }

    public void reportShare(int shareTo)
    {
        reportShareWithExtras(shareTo, null);
    }

    public void reportShareWithExtras(int shareTo, Map<String,Object> needAppendParams)
    {
        sendShareReport(shareTo, needAppendParams, null);
    }
}
