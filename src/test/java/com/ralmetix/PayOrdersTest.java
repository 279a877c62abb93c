package com.ralmetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.billingclient.api.BillingStandIn;
import com.ralmetix.app.OrderFixService;
import com.ralmetix.app.PayServiceHelper;
import com.ralmetix.business.GoogleOrderFixService;
import com.ralmetix.business.OrderServiceFixHelper;
import com.tormelin.frame.pay.PayManager;
import com.tormelin.frame.pay.PayResultConfirmHelper;
import com.tormelin.home.PayBusinessWork;
import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.localprice.data.GoogleItemData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** Local prices, the order fix, the pay confirmation and PayBusinessWork's repair run. */
@RunWith(RobolectricTestRunner.class)
public class PayOrdersTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Server.start();
        activity = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
        LocalPriceHelper.INSTANCE.clearCache();
    }

    @After
    public void tearDown() {
        BillingStandIn.reset();
    }

    /** Saves one coin item for the price query, as the pay screens do. */
    private File saveItem() {
        // One item list keyed by the store id gp.coin.499, holding the app's coin_499.
        // goodsInfoService writes it to the file that getSavePath names, and the tests check for
        // that file.
        HashMap<String, List<GoogleItemData>> items = new HashMap<>();
        List<GoogleItemData> list = new ArrayList<>();
        list.add(new GoogleItemData("coin_499", null));
        items.put("gp.coin.499", list);
        LocalPriceHelper.INSTANCE.goodsInfoService(activity, (HashMap) items, new HashMap<>());
        return new File(LocalPriceHelper.INSTANCE.getSavePath(activity));
    }

    /** Binds the Google order-fix service the way Android would, and runs a fix to its end. */
    private void bindAndFix() {
        // Robolectric has no system service binding, so the service's binder is registered for
        // this intent and component. bindService then connects to it.
        OrderFixService service = Robolectric.setupService(GoogleOrderFixService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(activity, GoogleOrderFixService.class),
                new ComponentName(activity, GoogleOrderFixService.class), service.onBind(null));
        @SuppressWarnings({"unchecked", "rawtypes"})
        OrderServiceFixHelper helper = new OrderServiceFixHelper(activity, (Class) GoogleOrderFixService.class);
        AtomicBoolean done = new AtomicBoolean();
        // The callback flags the end of the fix. The helper must report bound until unbindService
        // and unbound after it.
        helper.bindAndFix(() -> done.set(true));
        Run.until(done::get, 5000);
        assertTrue(helper.bound);
        helper.unbindService();
        assertFalse(helper.bound);
    }

    @Test
    public void orderFixAsksTheStoreForSavedPricesAndCreditsNothing() {
        File saved = saveItem();
        assertTrue(saved.exists());
        bindAndFix();
        // the saved ids were read once; the unavailable store gave no price, so the text stays
        assertFalse(saved.exists());
        // Waits until inAppCode is no longer Integer.MIN_VALUE, the sign here that the store query
        // has answered.
        Run.until(() -> com.ralmetix.business.SearchProductResult.getInstance().inAppCode != Integer.MIN_VALUE, 10000);
        // Without a store price, getPriceText returns the text it was given.
        assertEquals("US$4.99", LocalPriceHelper.INSTANCE.getPriceText("US$4.99", "coin_499", 3));
        // no pay agent is registered: nothing can be fixed or credited
        assertTrue(PayServiceHelper.getAllAgents().isEmpty());
        assertNull(PayServiceHelper.getFixService(activity, 1));
        assertFalse(PayServiceHelper.isDeviceSupported(activity, 1));
    }

    @Test
    public void aLocalPriceTheStoreGaveIsShown() {
        BillingStandIn.available(false, BillingStandIn.inAppProduct("gp.coin.499", "NT$150.00", 150_000_000L, "TWD"));
        saveItem();
        bindAndFix();
        Run.until(() -> !LocalPriceHelper.INSTANCE.isDataInValid(), 10000);
        assertEquals("NT$150.00", LocalPriceHelper.INSTANCE.getPriceText("US$4.99", "coin_499", 3));
        // a share of the price (a day of 30) in the store's format; a blacklisted item keeps its text
        assertEquals("NT$5.00", LocalPriceHelper.INSTANCE.getPriceText("US$0.17", "coin_499", 3, 4.99f / 30, 4.99f));
        List<Integer> black = new ArrayList<>();
        black.add(3);
        // Blacklisting code 3, the code used in every call here, brings back the given text and
        // leaves no order parameters.
        LocalPriceHelper.INSTANCE.setLocalPriceBlackCodeList(black);
        assertEquals("US$4.99", LocalPriceHelper.INSTANCE.getPriceText("US$4.99", "coin_499", 3));
        assertTrue(LocalPriceHelper.INSTANCE.getOrderParam("coin_499", 3).isEmpty());
    }

    @Test
    public void theConfirmationPollsUpToItsTriesAndReportsNotPaid() {
        AtomicReference<ProtocolData.Response200185> answer = new AtomicReference<>();
        AtomicBoolean called = new AtomicBoolean();
        PayManager.PayResult result = new PayManager.PayResult("order-1");
        // With queryCount 2 and a limit of 4, the callback is awaited for up to 15000. Its answer
        // has resultState 10000, which isPaySuccess rejects.
        result.queryCount = 2;
        PayResultConfirmHelper.INSTANCE.requestPayResult(activity, result, 4,
                response -> { answer.set(response); called.set(true); });
        Run.until(called::get, 15000);
        assertEquals(10000, answer.get().resultState);
        assertFalse(PayResultConfirmHelper.INSTANCE.isPaySuccess(answer.get()));
        // a result already asked as often as allowed is reported as it is, without asking again
        result.payResponse = answer.get();
        // When queryCount reaches the limit of 5, the stored payResponse comes back at once. The
        // assertion runs right after the call, with no wait.
        result.queryCount = 5;
        AtomicReference<ProtocolData.Response200185> again = new AtomicReference<>();
        PayResultConfirmHelper.INSTANCE.requestPayResult(activity, result, 5, again::set);
        assertEquals(answer.get(), again.get());
    }

    @Test
    public void anUnconfirmedResultIsNotASuccess() {
        AtomicBoolean success = new AtomicBoolean();
        AtomicBoolean idle = new AtomicBoolean();
        PayManager.setPayCallback(new PayManager.PayCallback() {
            @Override
            public void onSuccess() {
                success.set(true);
            }

            @Override
            public void onPayIdle() {
                idle.set(true);
            }
        });
        PayManager.PayResult result = new PayManager.PayResult("order-2");
        result.payResponse = new ProtocolData.Response200185();
        // resultState 10000, the unconfirmed answer from the test above, makes dispatchPayResult
        // call onPayIdle and not onSuccess.
        result.payResponse.resultState = 10000;
        PayManager.dispatchPayResult(result);
        assertFalse(success.get());
        assertTrue(idle.get());
        PayManager.release();
    }

    @Test
    public void repairOrdersRunsItsChecks() {
        BillingStandIn.available(false, BillingStandIn.inAppProduct("gp.coin.499", "NT$150.00", 150_000_000L, "TWD"));
        File saved = saveItem();
        PayBusinessWork.repairOrders(8);
        // no local price was known, so the saved items were asked for
        Run.until(() -> !LocalPriceHelper.INSTANCE.isDataInValid(), 5000);
        assertFalse(saved.exists());
        assertEquals("NT$150.00", LocalPriceHelper.INSTANCE.getPriceString("coin_499"));
    }
}
