/*
 * Robolectric tests of the recharge dialog shown over a web-view host. open() registers a listener
 * that writes "close" or "recharged" into heard. It then waits for the newest dialog to be showing
 * and idles the main looper so its views are bound. The tests check the bound offer texts and the
 * minimum-spend tip for each pay way. They also cover paying through PayActivity, paying with a
 * way that has no channel, closing the dialog, and the countdown that ends the offer.
 */
package com.tormelin.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetix.app.PayActivity;
import com.tormelin.R;
import com.tormelin.pay.RechargeDialogHelper;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The recharge dialog opened the app's way (RechargeDialogHelper) with the server's 3721 offer. */
@RunWith(RobolectricTestRunner.class)
public class RechargeDialogTest {
    private Activity activity;
    /**
     * The callbacks are recorded in order, so a test can assert that none fired or that exactly
     * "[close]" did.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Server.start();
        activity = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
    }

    private Dialog open() {
        RechargeDialogHelper.showRecharge(activity, true, new RechargeListener() {
            @Override
            public void onClose() {
                heard.add("close");
            }

            @Override
            public void onRechargeSuccess() {
                heard.add("recharged");
            }
        });
        // The dialog appears only after the offer arrives from the server, so the test polls
        // ShadowDialog's latest dialog for up to 5000 ms.
        Run.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsTheOfferSelectsAWayToPayAndPayEndsUnpaid() {
        Dialog dialog = open();
        assertEquals("Coin card\nGet 500 coins + 100 bonus", text(dialog, R.id.card_panel));
        assertEquals("US$4.99", text(dialog, R.id.rolling_price));
        assertEquals("US$9.99", text(dialog, R.id.origin_price));
        assertEquals("50% off", text(dialog, R.id.discount_text));
        assertEquals("SVIP month  US$9.99", text(dialog, R.id.svip_panel));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.countdown).getVisibility());
        RecyclerView payList = dialog.findViewById(R.id.pay_list);
        assertEquals(2, payList.getChildCount());
        // The first pay way is selected when the dialog opens, and its minimum-spend tip stays
        // hidden.
        assertTrue(payList.getChildAt(0).isSelected());
        assertEquals(View.GONE, dialog.findViewById(R.id.min_limit_tip).getVisibility());

        // the bank card shows its minimum spend; back to the store to pay
        payList.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Min. US$5.00", text(dialog, R.id.min_limit_tip));
        payList.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, dialog.findViewById(R.id.min_limit_tip).getVisibility());

        // Clicking the price panel starts the payment for whichever pay way is selected.
        dialog.findViewById(R.id.panel_price).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("gp.card.499", pay.intent.getStringExtra(PayActivity.EXTRA_ITEM_ID));
        assertEquals("card-301", pay.intent.getStringExtra("customData"));
        // PayActivity runs from the dialog's intent until it finishes on its own. The dialog is
        // still open and neither callback fired, so the payment ended without success.
        ActivityController<PayActivity> store = Robolectric.buildActivity(PayActivity.class, pay.intent).setup();
        Run.until(store.get()::isFinishing, 5000);
        store.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());

        // The close button dismisses the dialog and reports onClose only.
        dialog.findViewById(R.id.close_im).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[close]", heard.toString());
    }

    @Test
    public void aWayToPayWithoutAChannelEndsUnpaidAtOnce() {
        Dialog dialog = open();
        RecyclerView payList = dialog.findViewById(R.id.pay_list);
        payList.getChildAt(1).performClick();
        dialog.findViewById(R.id.panel_price).performClick();
        // The bank card way has no channel, so no PayActivity is started and the dialog stays
        // open.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(dialog.isShowing());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void theCountdownEndAsksForTheOfferAgain() {
        Dialog dialog = open();
        assertEquals("US$4.99", text(dialog, R.id.rolling_price));
        // Advancing the main looper's clock by 601 seconds runs the countdown out. The dialog then
        // shows US$9.99 and hides the countdown and the original price.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(601));
        Run.until(() -> "US$9.99".equals(text(dialog, R.id.rolling_price)), 5000);
        assertEquals(View.GONE, dialog.findViewById(R.id.countdown).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.origin_price).getVisibility());
        assertTrue(dialog.isShowing());
    }
}
