package com.tormelin.advertise;

/**
 * The numbers a server link or report uses for an ad network and an ad format: the position in
 * AdSdkType (0 none, 1 AdMob, 2 MAX) and in AdType (… 5 rewarded video); an unknown number is NONE.
 */
public class AdvertiseUtil {

    public static int getSdkType(AdSdkType network) {
        return network == null ? 0 : network.ordinal();
    }

    public static int getAdType(AdType scene) {
        return scene == null ? 0 : scene.ordinal();
    }

    public static AdSdkType getAdNetwork(int sdk) {
        AdSdkType[] all = AdSdkType.values();
        return sdk > 0 && sdk < all.length ? all[sdk] : AdSdkType.NONE;
    }

    public static AdType getAdvertiseScene(int type) {
        AdType[] all = AdType.values();
        return type > 0 && type < all.length ? all[type] : AdType.NONE;
    }
}
