// Stand-in for Google Mobile Ads (not served): a banner view. A load reports no fill through the
// AdListener (later, on the main Looper), unless a test called AdsStandIn.fill(headline): then the
// banner shows that headline and reports loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** The stand-in never pays, so the listener is never called. */
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** Drops the shown ad and the listener; the view loads nothing more. */
    public void destroy() {
        removeAllViews();
        adListener = null;
    }

    public void loadAd(AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        String headline = AdsStandIn.fillHeadline();
        AdsStandIn.post(() -> {
            if (headline == null) {
                responseInfo = null;
                if (adListener != null) adListener.onAdFailedToLoad(AdsStandIn.noFill());
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText(headline);
            addView(text);
            responseInfo = new ResponseInfo(AdsStandIn.class.getName());
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
