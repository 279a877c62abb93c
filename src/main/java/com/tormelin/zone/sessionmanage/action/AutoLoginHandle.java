/*
 * autoLogin builds a user-info request carrying the saved user's id, when there is a session, and
 * a cold-launch flag. On a successful answer it converts the response with toSessionInfo and saves
 * it through SessionManage. The optional callback then hears of the outcome either way.
 * toSessionInfo is public and static, so other sign-in paths reuse the same conversion.
 */
package com.tormelin.zone.sessionmanage.action;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.home.callback.AutoLoginCallBack;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;

/**
 * Logs the device in without asking: the server answers with the user (a guest account on a
 * first start), which becomes the session.
 */
public enum AutoLoginHandle {
    INSTANCE;

    public static final int PROTOCOL_USER_INFO = 1001;

    public void autoLogin(Activity activity, boolean silent, boolean coldLaunch, final AutoLoginCallBack callBack) {
        NetWriter writer = new NetWriter();
        UserSessionInfo current = SessionManage.sessionInfo;
        // With no saved session the request goes out without a UserId.
        if (current != null) {
            writer.append("UserId", current.getUserId());
        }
        // The flag is sent as 1 or 0.
        writer.append("ColdLaunch", coldLaunch ? 1 : 0);
        HttpHelper.Builder<ProtocolData.GetUserInfoResponse> builder = HttpHelper.instance.newBuilder();
        builder.url = writer.url(PROTOCOL_USER_INFO);
        builder.requestCode = PROTOCOL_USER_INFO;
        builder.responseClass = ProtocolData.GetUserInfoResponse.class;
        builder.silent = silent;
        builder.callback = new HttpCallback<ProtocolData.GetUserInfoResponse>(0) {
            @Override
            public void onPulled(@Nullable ProtocolData.GetUserInfoResponse response) {
                // Only resultState 10000 replaces the session. A null or failed answer leaves the
                // earlier session in place, but the callback still receives the response to
                // inspect.
                if (response != null && response.resultState == 10000) {
                    SessionManage.save(toSessionInfo(response));
                }
                // onUserInfo always comes before onFinished, both after an answer and after an
                // error.
                if (callBack != null) {
                    callBack.onUserInfo(response);
                    callBack.onFinished();
                }
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable error) {
                if (callBack != null) {
                    // On error the callback gets null, as it would for an answer that came back
                    // empty.
                    callBack.onUserInfo(null);
                    callBack.onFinished();
                }
            }
        };
        builder.request();
    }

    /**
     * Copies the response field by field, and giftMoney lands in giftCoins. account and signedIn
     * are not set here, so they keep their defaults of null and false.
     */
    public static UserSessionInfo toSessionInfo(ProtocolData.GetUserInfoResponse response) {
        UserSessionInfo info = new UserSessionInfo();
        info.userId = response.userId;
        info.nickName = response.nickName;
        info.money = response.money;
        info.giftCoins = response.giftMoney;
        info.isVip = response.isVip;
        info.isGuest = response.isGuest;
        info.userName = response.userName;
        info.email = response.email;
        info.isEmailBound = response.isEmailBound;
        info.phone = response.phone;
        info.qqId = response.qqId;
        info.wechatId = response.wechatId;
        info.weiboId = response.weiboId;
        info.googleId = response.googleId;
        info.showMyDevice = response.showMyDevice;
        info.headUrl = response.headUrl;
        return info;
    }
}
