// Stand-in for Google Mobile Ads (not served): told of an ad's revenue; the stand-in never pays.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
