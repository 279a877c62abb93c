/*
 * Tests the full-book purchase dialog against the test server, with a fresh session id per test.
 * dialog installs a static user with the given coins and gift coins, opens the dialog for the
 * given price, and records the callback's purchase response and dismiss. Clicking confirm checks
 * in order: guest users go to sign-in, a balance below the price opens the coin shop, and
 * otherwise a request is sent whose reply either completes the buy or shows the server's message.
 * tearDown restores the session id and clears the static user, so later tests don't see it.
 */
package com.tormelin.bookread.text.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.bookread.text.FullBookBuyDialog;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Full-book purchase: login, then coins + gift coins, then 20011 answered by the server. */
@RunWith(RobolectricTestRunner.class)
public class FullBookBuyDialogTest {
    private Activity host;
    private String session;
    private ProtocolData.BuyFullBookResponse bought;
    /**
     * Set only by the callback's dismiss, so a test can tell a user dismissal from a close after
     * buying.
     */
    private boolean dismissed;

    @Before
    public void setUp() throws Exception {
        Server.start();
        session = NetWriter.getSessionID();
        NetWriter.setSessionID("fullbook-" + System.nanoTime());
        host = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        NetWriter.setSessionID(session);
        SessionManage.sessionInfo = null;
    }

    /**
     * The user is installed before the dialog is made, since the dialog shows the balance when it
     * opens.
     */
    private FullBookBuyDialog dialog(int money, int gift, int price) {
        UserSessionInfo user = new UserSessionInfo();
        user.money = money;
        user.giftCoins = gift;
        SessionManage.sessionInfo = user;
        FullBookBuyDialog dialog = new FullBookBuyDialog(host, "41001", "The Lamp on Salt Street", price, new FullBookBuyDialog.BuyResultCallback() {
            @Override
            public void onBought(ProtocolData.BuyFullBookResponse response) {
                bought = response;
            }

            @Override
            public void dismiss() {
                dismissed = true;
            }
        });
        dialog.show();
        return dialog;
    }

    @Test
    public void enoughCoinsBuysTheBook() {
        // 30 coins plus 10 gift coins equal the price of 40, which is enough. The balance line
        // shows only the 30 coins.
        FullBookBuyDialog dialog = dialog(30, 10, 40);
        assertEquals("30 coins", dialog.getViewHolder().balance.getText().toString());
        dialog.getViewHolder().confirmBuy.performClick();
        Run.until(() -> bought != null, 5000);
        assertEquals("41001", bought.book.bookId);
        // After a successful buy the dialog closes without calling the callback's dismiss.
        assertFalse(dialog.isShowing());
        assertFalse(dismissed);
    }

    @Test
    public void tooFewCoinsOpensRecharge() {
        // 20 + 10 = 30 is below the price of 40, so the coin shop is started for a result and no
        // request is sent. The dialog stays open, and only a manual dismiss calls the callback.
        FullBookBuyDialog dialog = dialog(20, 10, 40);
        dialog.getViewHolder().confirmBuy.performClick();
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(CoinShopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertTrue(dismissed);
        assertNull(bought);
    }

    @Test
    public void guestIsSentToSignIn() {
        FullBookBuyDialog dialog = dialog(100, 0, 40);
        // The guest flag is set after the dialog is shown, so it must be read when confirm is
        // clicked.
        SessionManage.sessionInfo.isGuest = true;
        dialog.getViewHolder().confirmBuy.performClick();
        assertEquals(SwitchAccountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverRefusalIsNotABuy() {
        // The client counts 100 coins; the server's user spends its 40 on 41001 and has none left for 41002.
        dialog(100, 0, 40).getViewHolder().confirmBuy.performClick();
        Run.until(() -> bought != null, 5000);
        bought = null;
        // This dialog has no callback. The refusal shows as the server's toast, and the dialog
        // stays open.
        FullBookBuyDialog again = new FullBookBuyDialog(host, "41002", "Orchard Clock", 20, null);
        again.show();
        again.getViewHolder().confirmBuy.performClick();
        Run.until(() -> "not enough coins".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 5000);
        assertTrue(again.isShowing());
        assertNull(bought);
    }
}
