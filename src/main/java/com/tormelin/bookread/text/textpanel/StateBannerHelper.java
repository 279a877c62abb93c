package com.tormelin.bookread.text.textpanel;

/** Height of the reading banner (chapter and progress line) under the page, set by the reader. */
public class StateBannerHelper {
    private static int bannerHeight;

    public static int getBannerHeight() {
        return bannerHeight;
    }

    public static void setBannerHeight(int height) {
        bannerHeight = height;
    }
}
