// Stand-in for Google Mobile Ads (not served): the shared part of the ad request builders.
package com.google.android.gms.ads;

public abstract class AbstractAdRequestBuilder<T extends AbstractAdRequestBuilder<T>> {
    String contentUrl;

    /** Throws as the SDK does for an empty URL or one over 512 characters. */
    public T setContentUrl(String contentUrl) {
        if (contentUrl.isEmpty()) {
            throw new IllegalArgumentException("Content URL must be non-empty.");
        }
        if (contentUrl.length() > 512) {
            throw new IllegalArgumentException("Content URL must not exceed 512 in length.");
        }
        this.contentUrl = contentUrl;
        return self();
    }

    protected abstract T self();
}
