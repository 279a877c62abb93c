package com.tormelin.splash;

import com.tormelin.advertise.AdvertiseSdkTypeHelper;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.netprotocol.ProtocolData;

/**
 * The splash's ad slot for an ad network's splash ad.
 */
public class SplashHelper {
    /**
     * The ad network the server chose for this user (saved at auto-login); null before it is
     * known, and null while ads are turned off unless includeClosed.
     */
    public static ProtocolData.PandaAdvInfo getAdvInfo(boolean includeClosed) {
        int sdkType = AdvertiseSdkTypeHelper.getSdkType(-1);
        if (sdkType == -1 || (!includeClosed && TestConfig.getInstance().isAdClosed())) {
            return null;
        }
        ProtocolData.PandaAdvInfo info = new ProtocolData.PandaAdvInfo();
        info.sdkType = sdkType;
        return info;
    }
}
