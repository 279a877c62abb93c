/*
 * Sends one analytics event per call. The event is pay_way_exposure when visibility is true and
 * pay_way_click otherwise. It carries the tracking data, the pay code and channel when payInfo is
 * given, and any extra values. A null view sends nothing.
 */
package paytrack;

import android.os.Bundle;
import android.view.View;

import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.netprotocol.data.ThirdPayInfo;

/** Reports the ways to pay seen (visibility) or chosen, with the offer's tracking data. */
public class PayHelper {
    public static void reportPayInfo(View view, ThirdPayInfo payInfo, String trackData, Bundle extra, boolean visibility) {
        if (view == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("track_data", trackData);
        if (payInfo != null) {
            bundle.putInt("pay_code", payInfo.code);
            bundle.putString("pay_channel", payInfo.payment_Channel);
        }
        // The extra values are added last, so any of their keys named track_data, pay_code or
        // pay_channel replace the values set above.
        if (extra != null) {
            bundle.putAll(extra);
        }
        AnalyticsManager.getInstance().onEvent(view.getContext(), visibility ? "pay_way_exposure" : "pay_way_click", bundle);
    }
}
