// Stand-in for Google Mobile Ads (not served): an Ad Manager ad request.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AbstractAdRequestBuilder;
import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest(Builder builder) {
        super(builder);
    }

    public static final class Builder extends AbstractAdRequestBuilder<Builder> {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
