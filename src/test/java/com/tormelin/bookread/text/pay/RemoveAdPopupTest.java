/*
 * Exercises the remove-ads popup against the local test Server. The popup helper binds a chapter
 * priced at 20 coins, with a recharge item and one foot link, and shows it on a CDWebViewActivity.
 * The first test spends coins through option_2 across three popups and watches the refresh
 * broadcast count, the stored "show_remove_ad_hint" flag and the dialogs that follow. The second
 * checks that a foot link reaches an attached listener while option_1 opens the coin shop. setUp
 * switches to a fresh session id and tearDown puts the previous one back.
 */
package com.tormelin.bookread.text.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tormelin.R;
import com.tormelin.bookread.text.RemoveAdPopup;
import com.tormelin.bookread.text.TextReaderHelper;
import com.tormelin.bookread.text.advertise.RemoveAdInfo;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.netprotocol.data.Response_20002_FootLink;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The remove-ads popup: a chapter bought with coins through 20002 (10000 closes, 10011 offers recharge), or a link. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdPopupTest {
    private Activity host;
    /**
     * Session id in force before the test, restored in tearDown.
     */
    private String session;
    /**
     * Counts ACTION_REFRESH broadcasts taken by the receiver registered in setUp; the buy test
     * expects one per completed purchase.
     */
    private int refreshes;

    @Before
    public void setUp() throws Exception {
        Server.start();
        session = NetWriter.getSessionID();
        // System.nanoTime makes the id differ on each setUp, so coin spending is tied to this
        // test's session alone.
        NetWriter.setSessionID("removead-" + System.nanoTime());
        host = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
        // Registered on the host's LocalBroadcastManager, which delivers only within this process.
        LocalBroadcastManager.getInstance(host).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshes++;
            }
        }, new IntentFilter(TextReaderHelper.ACTION_REFRESH));
    }

    @After
    public void tearDown() {
        // Later tests use the default session (this one spent its coins on 41001's chapters).
        NetWriter.setSessionID(session);
    }

    private RemoveAdPopup popup(String bookId, String chapterId) {
        // Only the book id and chapter id vary between popups; the other constructor text fields
        // stay empty.
        BookChapterInfo chapter = new BookChapterInfo("", bookId, "", "", 1, "", "");
        chapter.setChapterId(chapterId);
        RemoveAdInfo info = new RemoveAdInfo();
        info.price = 20;
        info.data = new RemoveAdInfo.Data();
        // The charge item and the foot link use different ndactions, which lets the second test
        // tell a dispatched link from one handed to the listener.
        info.data.chargeItem = link("Charge", "ndaction:localrecharge()");
        info.data.footLinks = new ArrayList<>();
        info.data.footLinks.add(link("Rules", "ndaction:unknownaction()"));
        chapter.setRemoveAdInfo(info);
        RemoveAdPopup popup = new RemoveAdPopup(host);
        popup.bindChapter(chapter);
        // The popup comes back bound and already showing, so callers can click its views at once.
        popup.show();
        return popup;
    }

    private static Response_20002_FootLink link(String title, String url) {
        Response_20002_FootLink link = new Response_20002_FootLink();
        link.title = title;
        link.linkUrl = url;
        return link;
    }

    private void click(RemoveAdPopup popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    @Test
    public void chapterBuyClosesOnPaidAndOffersRechargeWhenShort() {
        // First buy asks first; confirming with "don't ask again" buys chapter 2 (20 of the user's 40 coins).
        RemoveAdPopup popup = popup("41001", "2");
        // The option text takes the 20-coin price from the RemoveAdInfo set in the helper.
        assertEquals("Read this chapter without ads: 20 coins", ((TextView) popup.getContentView().findViewById(R.id.option_2)).getText().toString());
        // This first coin-buy click opens a confirmation dialog instead of buying, read through
        // ShadowDialog.getLatestDialog.
        click(popup, R.id.option_2);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals("Spend 20 coins to read this chapter without ads?", ((TextView) hint.findViewById(R.id.message)).getText().toString());
        hint.findViewById(R.id.confirm).performClick();
        // The purchase goes through the server, so the test waits up to 5000 ms for the popup to
        // close.
        Run.until(() -> !popup.isShowing(), 5000);
        assertEquals(1, refreshes);
        // The read defaults to true, so false proves the flag was written.
        assertFalse(KVFactory.getDefault().getBoolean("show_remove_ad_hint", true));

        // No question now; chapter 3 takes the last 20 coins, then 41002's chapter 2 finds none left.
        RemoveAdPopup second = popup("41001", "3");
        click(second, R.id.option_2);
        Run.until(() -> !second.isShowing(), 5000);
        RemoveAdPopup third = popup("41002", "2");
        click(third, R.id.option_2);
        // Here the default is false, so the wait ends only once the flag has been written back to
        // true after the buy fell short. The popup stays open and no refresh is sent, which keeps
        // refreshes at 2.
        Run.until(() -> KVFactory.getDefault().getBoolean("show_remove_ad_hint", false), 5000);
        assertTrue(third.isShowing());
        assertEquals(2, refreshes);
        Dialog noCoins = ShadowDialog.getLatestDialog();
        // Cancel closes the no-coins dialog. Buy on that same view is then expected to start
        // CoinShopActivity for a result.
        noCoins.findViewById(R.id.cancel).performClick();
        assertFalse(noCoins.isShowing());
        noCoins.findViewById(R.id.buy).performClick();
        assertEquals(CoinShopActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void linksGoToTheDispatcherElseTheListener() {
        RemoveAdPopup popup = popup("41001", "2");
        int[] clicked = {-1};
        popup.attachActionListener((index, v) -> clicked[0] = index);
        // Foot link index 0 reaches the attached listener.
        click(popup, R.id.foot_link1);
        assertEquals(0, clicked[0]);
        click(popup, R.id.option_1);
        assertEquals(CoinShopActivity.class.getName(), shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Still 0: the option_1 click went to the coin shop, not to the listener.
        assertEquals(0, clicked[0]);
    }
}
