// Stand-in for the AppLovin MAX SDK (not served): a loaded ad. The stand-in serves none, so it
// never makes one.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();

    String getNetworkName();
}
