/*
 * Robolectric tests of the coin shop screen. setUp starts the local server and empties the local
 * price cache. It then dispatches the localrecharge action from a web-view host and builds the
 * shop from the very intent that action started. Before any test runs, it waits until the coin
 * list holds four rows. The tests click pay-way rows and coin rows, then read the next intent
 * started for a result to see which item and extras reach PayActivity. tearDown resets
 * BillingStandIn so one test's store products do not carry into the next.
 */
package com.tormelin.pay.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingStandIn;
import com.ralmetix.app.PayActivity;
import com.tormelin.R;
import com.tormelin.VoucherItem;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.pay.CoinItemAdapter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.ndaction.ActionDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The coin shop opened by the localrecharge action, with the server's 3707 answer. */
@RunWith(RobolectricTestRunner.class)
public class CoinShopTest {
    private CoinShopActivity shop;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // The third test relies on this: with the cache emptied, the helper starts with no store
        // price and isDataInValid is true.
        LocalPriceHelper.INSTANCE.clearCache();
        Activity host = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
        // The action must report 0 and start the shop for a result with request code 645. Building
        // the shop from that intent gives it the same extras the action set.
        assertEquals(0, ActionDispatcher.forActivity(host).dispatch(null, "ndaction:localrecharge()", null, null));
        ShadowActivity.IntentForResult opened = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CoinShopActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(645, opened.requestCode);
        shop = Robolectric.buildActivity(CoinShopActivity.class, opened.intent).setup().get();
        // The coin items come from the server after the activity is set up, so the test polls for
        // up to 5000 ms. The list may not be found yet, which is why there is a null check before
        // counting children.
        Run.until(() -> list(R.id.coin_list) != null && list(R.id.coin_list).getChildCount() == 4, 5000);
    }

    @After
    public void tearDown() {
        BillingStandIn.reset();
    }

    private RecyclerView list(int id) {
        return shop.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) shop.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's getNextStartedActivityForResult takes the intent off its queue, so each call
     * looks only at starts made since the previous call. It returns null when nothing was started;
     * otherwise it checks that the target is PayActivity.
     */
    private Intent nextPay() {
        ShadowActivity.IntentForResult pay = shadowOf(shop).getNextStartedActivityForResult();
        if (pay == null) {
            return null;
        }
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        return pay.intent;
    }

    @Test
    public void bindsTheShopAndPaysWithTheSelectedWay() {
        assertEquals("2 coupons", text(R.id.coupon_num));
        assertEquals(View.GONE, shop.findViewById(R.id.voucher_group).getVisibility());
        assertEquals("100 coins  US$0.99", ((TextView) list(R.id.coin_list).getChildAt(0)).getText().toString());
        assertEquals(2, list(R.id.pay_way_list).getChildCount());
        assertEquals(View.VISIBLE, shop.findViewById(R.id.bonus_indicator).getVisibility());
        assertEquals("Coins never expire. Bonus coins last 30 days.", text(R.id.charge_tip));
        assertEquals("01:00:00", text(R.id.count_down));

        // the bank card has no pay channel here: the payment ends unpaid without a pay screen
        list(R.id.pay_way_list).getChildAt(1).performClick();
        // Idling the main looper lets the click's posted work run before the selected state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list(R.id.pay_way_list).getChildAt(1).isSelected());
        list(R.id.coin_list).getChildAt(1).performClick();
        assertNull(nextPay());

        // The first pay way does have a channel, so after selecting it the coin click at index 2
        // starts PayActivity with item gp.coin.999.
        list(R.id.pay_way_list).getChildAt(0).performClick();
        list(R.id.coin_list).getChildAt(2).performClick();
        Intent pay = nextPay();
        assertEquals("gp.coin.999", pay.getStringExtra(PayActivity.EXTRA_ITEM_ID));
        assertEquals("shop_coin_item", pay.getStringExtra("source"));

        // a daily bonus package is bought the same way
        RecyclerView pages = (RecyclerView) ((android.view.ViewGroup) shop.findViewById(R.id.daily_bonus_pager)).getChildAt(0);
        pages.getChildAt(0).performClick();
        assertEquals("gp.bonus.week", nextPay().getStringExtra(PayActivity.EXTRA_ITEM_ID));
    }

    @Test
    public void aPickedVoucherGoesToTheItemsThatAcceptIt() {
        // Voucher 5 with needCharge 499 reaches the shop as a voucher-picker result under the
        // "RESULT_DATA" extra.
        VoucherItem voucher = new VoucherItem();
        voucher.iD = 5;
        voucher.needCharge = 499;
        voucher.couponRemark = "-US$1 coupon";
        shadowOf(shop).callOnActivityResult(CoinShopActivity.REQUEST_CODE_VOUCHER, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_DATA", voucher));
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter is read directly so each item's couponId can be checked, not just the row
        // text.
        CoinItemAdapter items = (CoinItemAdapter) list(R.id.coin_list).getAdapter();
        assertEquals(0, items.getItem(0).couponId);   // below the voucher's least price
        assertEquals(5, items.getItem(1).couponId);
        assertEquals(5, items.getItem(2).couponId);
        assertEquals(0, items.getItem(3).couponId);   // takes no coupon
        // A row that takes the voucher shows the voucher's remark at the end of its text.
        assertTrue(((TextView) list(R.id.coin_list).getChildAt(1)).getText().toString().endsWith("-US$1 coupon"));

        list(R.id.coin_list).getChildAt(1).performClick();
        // Paying for a row that holds the voucher passes its id as the "couponId" extra.
        assertEquals(5L, nextPay().getLongExtra("couponId", 0));

        // no voucher picked: every coupon is taken off again
        voucher.iD = 0;
        shadowOf(shop).callOnActivityResult(CoinShopActivity.REQUEST_CODE_VOUCHER, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_DATA", voucher));
        assertEquals(0, items.getItem(1).couponId);
    }

    @Test
    public void theStoresLocalPriceShowsOnceTheStoreGaveOne() {
        // the unavailable store gave no price when the shop opened: the server's text shows
        assertTrue(LocalPriceHelper.INSTANCE.isDataInValid());
        // The opening's own query takes the saved items (it reads and deletes them) before a second
        // load saves them again; otherwise it may take the second load's items.
        Run.until(() -> !new java.io.File(LocalPriceHelper.INSTANCE.getSavePath(shop)).exists(), 5000);
        // From here the billing double offers gp.coin.099 at NT$30.00. Its amount of 30_000_000 is
        // 30 × 1,000,000 micro-units, matching the 30.00 in the text.
        BillingStandIn.available(false, BillingStandIn.inAppProduct("gp.coin.099", "NT$30.00", 30_000_000L, "TWD"));
        // The first countdown end makes the helper query the store again. Only after its data
        // becomes valid does the second countdown end redraw the list with NT$30.00.
        shop.onCountDownEnd();
        Run.until(() -> !LocalPriceHelper.INSTANCE.isDataInValid(), 5000);
        shop.onCountDownEnd();
        Run.until(() -> ((TextView) list(R.id.coin_list).getChildAt(0)).getText().toString().equals("100 coins  NT$30.00"), 5000);
        // Only gp.coin.099 was given a store price, so the second row keeps the server's US$ text.
        assertEquals("550 coins  +50 bonus  US$4.99", ((TextView) list(R.id.coin_list).getChildAt(1)).getText().toString());
    }
}
