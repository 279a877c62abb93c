// Stand-in for the AppLovin MAX SDK (not served): what initialize hands its listener (the callers
// read nothing from it).
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
