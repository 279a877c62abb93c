package com.tormelin;

/**
 * Addresses of the legal pages, from resources.
 */
public class PackCompatConfig {
    public static String getPrivacyUrl() {
        return ApplicationInit.appContext.getString(R.string.privacy_url);
    }

    public static String getAgreementUrl() {
        return ApplicationInit.appContext.getString(R.string.agreement_url);
    }

    public static String getSubscriptionUrl() {
        return ApplicationInit.appContext.getString(R.string.subscription_url);
    }

    public static String getHelpUrl() {
        return ApplicationInit.appContext.getString(R.string.help_url);
    }

    /** Notification ids: private messages, and other pushed messages (each kind replaces its last). */
    public static final int privateNotifyId = 1240;
    public static final int pushNotifyId = 1241;

    /** The web page of a book, for sharing. */
    public static String getShareLink(String bookId) {
        return ApplicationInit.appContext.getString(R.string.share_link, bookId);
    }
}
