package expose;

import android.view.View;

import com.tormelin.netprotocol.data.ActiveData;
import com.tormelin.netprotocol.data.CardInfo;
import com.tormelin.recharge.ExposureTypeHelper;
import com.tormelin.recharge.RechargeData;
import com.tormelin.recharge.RechargeDialog;
import com.tormelin.widgets.CustomCountDowView;

/**
 * The recharge offer's countdown (shown while its activity runs) and its exposure report.
 */
public class TrackExposeHelper {

    /** Shows the countdown with the time left, or hides it when no activity runs. */
    public static void bindCountdown(RechargeData data, CustomCountDowView countdown) {
        long left = millisLeft(data);
        countdown.setVisibility(left > 0 ? View.VISIBLE : View.GONE);
        if (left > 0) {
            countdown.start(left);
        } else {
            countdown.stop();
        }
    }

    public static void startCountdown(RechargeData data, CustomCountDowView countdown) {
        if (countdown != null) {
            bindCountdown(data, countdown);
        }
    }

    /** Reports the card offered as exposed, once. */
    public static void trackExpose(RechargeData data, ExposureTypeHelper helper, RechargeDialog dialog) {
        CardInfo card = data == null ? null : data.getCardInfo();
        if (card != null && helper.report(card)) {
            card.needExpose = false;
        }
    }

    /** At the countdown's end: an offer of an activity ended with it, so it is asked for again. */
    public static boolean shouldRefreshOnEnd(RechargeData data) {
        ActiveData active = data.getActiveData();
        return active != null && active.costKey != null && !active.costKey.isEmpty();
    }

    private static long millisLeft(RechargeData data) {
        ActiveData active = data.getActiveData();
        if (active == null) {
            return 0;
        }
        long end = active.localActEndTime > 0 ? active.localActEndTime : 0;
        return Math.max(0, end - System.currentTimeMillis());
    }
}
