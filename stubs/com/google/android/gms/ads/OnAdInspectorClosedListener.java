// Stand-in for Google Mobile Ads (not served): told when the ad inspector closes (error or null).
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
