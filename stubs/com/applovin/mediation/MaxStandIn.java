// Stand-in for the AppLovin MAX SDK (not served): what its ad stand-ins share. No ad network is
// reached, so every load fails with no fill (later, on the main Looper, as the SDK reports).
package com.applovin.mediation;

import android.os.Handler;
import android.os.Looper;

public final class MaxStandIn {
    public static final MaxError NO_FILL = new MaxError() {
        @Override
        public int getCode() {
            return 204;
        }

        @Override
        public String getMessage() {
            return "No Fill";
        }
    };

    private MaxStandIn() {
    }

    /** Reports no fill for the unit to the callback, later on the main Looper. */
    public static void noFill(String adUnitId, java.util.function.BiConsumer<String, MaxError> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.accept(adUnitId, NO_FILL));
    }
}
