// Stand-in for Google Mobile Ads (not served): the start-up state of one ad adapter.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
