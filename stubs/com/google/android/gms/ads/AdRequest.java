// Stand-in for Google Mobile Ads (not served): an ad request (content URL only).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Build;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final String contentUrl;

    protected AdRequest(AbstractAdRequestBuilder<?> builder) {
        this.contentUrl = builder.contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /** No test devices can be registered here, so only an emulator counts as one, as in the SDK. */
    public boolean isTestDevice(Context context) {
        String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT;
        return fingerprint.startsWith("generic") || fingerprint.contains("emulator")
                || fingerprint.contains("robolectric");
    }

    public static class Builder extends AbstractAdRequestBuilder<Builder> {
        public AdRequest build() {
            return new AdRequest(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
