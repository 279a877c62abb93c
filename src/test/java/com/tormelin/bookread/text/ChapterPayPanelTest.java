/*
 * Robolectric tests that open a chargeable chapter in TextViewerActivity against the test Server
 * and wait for its PayInfoParagraph to be laid over the page. They check the panel's prices,
 * payment tabs, coin bundles and sub-module pages. They also drive purchases, recharge and guest
 * redirects, the video free card, the free-card offer and the ad module. setUp gives each test its
 * own session ID so purchases made on the server stay with that test, and tearDown restores the ID
 * and clears the static session, ad and store state. The helpers panel, module and videoCard
 * return null or false while the UI is still being built, so they can be polled with
 * ReaderTestSupport.until.
 */
package com.tormelin.bookread.text;

import static com.tormelin.bookread.text.ReaderTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdsStandIn;
import com.ralmetix.app.PayActivity;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.NewPayPartViewHolder;
import com.tormelin.bookread.text.readfile.PayCoinBundleAdapter;
import com.tormelin.bookread.text.readfile.PayInfoParagraph;
import com.tormelin.bookread.text.readfile.PayInfoSubModuleAdapter;
import com.tormelin.bookread.text.readfile.PayInfoSubModuleWatchAdHolder;
import com.tormelin.bookread.text.readfile.PayInfoWatchAdView;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.setting.SettingContent;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A charged chapter opened in the reader shows its pay panel (1017's shop); buying goes through the server. */
@RunWith(RobolectricTestRunner.class)
public class ChapterPayPanelTest {
    /**
     * Session ID that was in use before the test; tearDown puts it back.
     */
    private String session;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // Saved before the unique ID on the next line replaces it.
        session = NetWriter.getSessionID();
        // A user of its own: 30 coins and 10 gift coins on the server, nothing bought.
        NetWriter.setSessionID("chapterpay-" + System.nanoTime());
        // The 30 coins plus 10 gift coins add up to the 40 coins that the price line later reports
        // as the balance.
        login(30, 10);
    }

    @After
    public void tearDown() throws Exception {
        NetWriter.setSessionID(session);
        // Otherwise the static session set by login would carry into the next test.
        SessionManage.sessionInfo = null;
        AdsStandIn.reset();
        ReaderTestSupport.resetStores();
    }

    /**
     * Replaces the static session that holds the user's coins and guest flag. Tests call this
     * mid-test to change what the device believes without changing the server's balance.
     */
    private static void login(int money, int gift) {
        UserSessionInfo user = new UserSessionInfo();
        user.money = money;
        user.giftCoins = gift;
        SessionManage.sessionInfo = user;
    }

    /** The reader on 41002's chapter 2 (20 coins), once its pay panel is laid over the page. */
    private static TextViewerActivity openCharged() throws Exception {
        String bookId = "41002";
        // Chapter index 1 is the chapter the comment above calls chapter 2;
        // ChapterDownloadUtil.chapterPath gives its file path for book 41002.
        Intent intent = new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setBookId(bookId)
                .setChapterIndex(1).setAbsolutePath(ChapterDownloadUtil.chapterPath(bookId, 1)).buildDefaultIntent();
        // Turn mode 1 is passed to ReaderTestSupport.open, and get() returns the started activity.
        TextViewerActivity activity = ReaderTestSupport.open(intent, 1).get();
        // panel returns null until the pay panel is attached, so this waits for it with a 5000
        // limit.
        ReaderTestSupport.until(activity.getTextDraw(), () -> panel(activity) != null, 5000);
        return activity;
    }

    private static PayInfoParagraph panel(TextViewerActivity activity) {
        // The panel sits inside one of the views attached over the page rather than at a fixed
        // position, so each child of page_attach_group is searched.
        ViewGroup pages = activity.findViewById(R.id.page_attach_group);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            // Children that are not ViewGroups cannot hold the panel and are skipped.
            PayInfoParagraph panel = child instanceof ViewGroup ? PayInfoParagraph.find((ViewGroup) child) : null;
            if (panel != null) {
                return panel;
            }
        }
        // Null means the panel is not laid out yet; callers poll on this.
        return null;
    }

    @Test
    public void chargedChapterShowsItsShop() throws Exception {
        TextViewerActivity activity = openCharged();
        PayInfoParagraph panel = panel(activity);
        // chapterInfo is the chapter the panel belongs to, and it must still be locked.
        assertTrue(panel.chapterInfo.needsPurchase());
        // The buy button's label is filled in after the panel appears, so it is polled rather than
        // read once.
        ReaderTestSupport.until(activity.getTextDraw(), () -> ((TextView) panel.view.findViewById(R.id.pay_buy_chapter)).getText().toString()
                .equals("Buy now for 20 coins"), 5000);
        assertEquals("This chapter costs 20 coins. Balance: 40 coins",
                ((TextView) panel.view.findViewById(R.id.pay_chapter_price)).getText().toString());
        NewPayPartViewHolder part = panel.payPart;
        // Two ways to pay: tabs shown, the first selected.
        assertEquals(View.VISIBLE, part.newTabsView.getVisibility());
        // There are 2 payment methods in the tab list, and method code 1 is selected by default.
        assertEquals(2, part.thirdPayInfoAdapter.getItemCount());
        assertEquals(1, part.getSelectedThirdPay().code);
        // Page style 2: three bundles in two rows, the shop entry fills the free slot.
        assertEquals(4, part.coinBundleAdapter.getItemCount());
        // Index 3, the last of the 4 items, is MORE_ITEM_SMALL after the 3 coin bundles. With 4
        // items and 2 spans the grid is exactly 2 by 2, so the separate moreChargeView stays GONE.
        assertEquals(PayCoinBundleAdapter.MORE_ITEM_SMALL, part.coinBundleAdapter.getItem(3));
        assertEquals(2, part.coinLayoutManager.getSpanCount());
        assertEquals(View.GONE, part.moreChargeView.getVisibility());
        assertEquals("SVIP month", part.svipViewHolder.getData().title);
        // Sub modules: the video free card, a banner, a VIP item, a free card and an ad banner.
        assertEquals(5, part.payInfoSubModuleAdapter.getItemCount());
        // Item 0, the video free card, has style 5, and item 3, the free card, has style 3;
        // freeCardOfferPaysThroughItsRequestpayLink reaches that free card at position 3.
        assertEquals(5, part.payInfoSubModuleAdapter.getItem(0).style);
        assertEquals(3, part.payInfoSubModuleAdapter.getItem(3).style);

        // Picking the second way to pay re-prices the panel for it.
        View bankCard = part.newTabsView.getLayoutManager().findViewByPosition(1);
        // findViewByPosition(1) is the second tab, and clicking it selects payment code 2.
        bankCard.performClick();
        assertEquals(2, part.getSelectedThirdPay().code);
        // The SVIP row's data follows the selected method, so its toPayInfo code becomes 2 as
        // well.
        assertEquals(2, part.svipViewHolder.getData().toPayInfo.code);

        // The VIP preview row above the price; a tap on it (after the click pause) opens its link (recharge).
        assertTrue(panel.previewRow.vipText.getText().toString().startsWith("VIP members read new chapters"));
        ReaderTestSupport.idle(900);
        panel.previewRow.contentView.performClick();
        // The recharge link starts CoinShopActivity for a result, so it is read from the
        // started-for-result queue.
        assertEquals(CoinShopActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // The module page shown is kept per chapter: the chapter laid out again shows it again.
        part.subModulesPager.setCurrentItem(2, false);
        // Reopening index 1 builds a new panel. The wait checks that payPart is a different
        // instance from the old one and has its 5 modules before the pager position is read.
        activity.jumpToChapter(1);
        ReaderTestSupport.until(activity.getTextDraw(), () -> panel(activity) != null && panel(activity).payPart != part
                && panel(activity).payPart.payInfoSubModuleAdapter.getItemCount() == 5, 5000);
        // Position 2 was set on the old pager, so reading 2 on the new pager shows that the page
        // was restored per chapter and not carried over by the view.
        assertEquals(2, panel(activity).payPart.subModulesPager.getCurrentItem());
    }

    @Test
    public void theNightReaderShowsThePanelInNightMode() throws Exception {
        // Set before opening so the panel is built in night mode from the start.
        SettingContent.getInstance().setDayMode(false);
        TextViewerActivity activity = openCharged();
        NewPayPartViewHolder part = panel(activity).payPart;
        // The SVIP holder's data arrives after the panel does, so dayMode is checked only once
        // that data is bound.
        ReaderTestSupport.until(activity.getTextDraw(), () -> part.svipViewHolder.getData() != null, 5000);
        assertFalse(part.svipViewHolder.dayMode);
    }

    @Test
    public void buyingWithEnoughCoinsUnlocksThroughTheServer() throws Exception {
        TextViewerActivity activity = openCharged();
        // 30 plus 10 coins cover the 20-coin price, so the click buys without opening the shop.
        panel(activity).view.findViewById(R.id.pay_buy_chapter).performClick();
        // The wait ends once the page shown is chapter index 1 and that chapter no longer needs a
        // purchase, with up to 10000 allowed.
        ReaderTestSupport.until(activity.getTextDraw(), () -> page(activity).getChapterInfo().chapterIndex == 1
                && !page(activity).getChapterInfo().needsPurchase(), 10000);
        // The page now holds the chapter's text instead of the panel.
        assertTrue(page(activity).getChapterInfo().getChapterContent().startsWith("The key was hanging"));
    }

    @Test
    public void tooFewCoinsOpensRechargeAndAGuestLogsIn() throws Exception {
        TextViewerActivity activity = openCharged();
        // The button is looked up before login changes the balance, so both clicks go to the same
        // view.
        View buy = panel(activity).view.findViewById(R.id.pay_buy_chapter);
        // 10 plus 5 gives 15 coins, which is below the 20-coin price.
        login(10, 5);
        buy.performClick();
        // With too few coins the reader opens CoinShopActivity for a result instead of buying.
        assertEquals(CoinShopActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Same short balance, now as a guest: the click goes to SwitchAccountActivity, which is
        // started without a result, so the plain started-activity queue is read.
        SessionManage.sessionInfo.isGuest = true;
        buy.performClick();
        assertEquals(SwitchAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Neither click bought the chapter.
        assertTrue(page(activity).getChapterInfo().needsPurchase());
    }

    @Test
    public void serverShortOfCoinsOpensRecharge() throws Exception {
        TextViewerActivity activity = openCharged();
        // The device thinks the user has plenty; the server (40 coins) spends 20 on 41001's chapter 2 first.
        login(500, 0);
        // Fetched first so that the click below goes to the panel already on screen.
        PayInfoParagraph panel = panel(activity);
        // login(500, 0) only changes what the device believes; these two direct purchases draw on
        // the server's balance for this session.
        buyOther("41001", "2");
        buyOther("41001", "3");
        panel.view.findViewById(R.id.pay_buy_chapter).performClick();
        // The server's answer comes back later, so the test polls until an activity has been
        // started for a result. It peeks without consuming so the next line can still read that
        // activity.
        ReaderTestSupport.until(activity.getTextDraw(), () -> shadowOf(activity).peekNextStartedActivityForResult() != null, 5000);
        assertEquals(CoinShopActivity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The server refused the purchase, so the chapter stays locked.
        assertTrue(page(activity).getChapterInfo().needsPurchase());
    }

    private static void buyOther(String bookId, String chapterId) {
        // Sends the panel's buy-chapter request synchronously, outside the reader.
        com.tormelin.extend.HttpHelper.Builder<com.tormelin.netprotocol.ProtocolData.BaseResponse> builder = com.tormelin.extend.HttpHelper.instance.newBuilder();
        builder.responseClass = com.tormelin.netprotocol.ProtocolData.BaseResponse.class;
        builder.requestCode = PayInfoParagraph.PROTOCOL_BUY_CHAPTER;
        builder.setNetWriter(new NetWriter().append("BookId", bookId).append("ChapterId", chapterId));
        // Each purchase must come back with result state 10000, so a failed setup purchase stops
        // the test here.
        assertEquals(10000, builder.executeSync().resultState);
    }

    /** The sub module page at the position once it is laid out. */
    private static PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?> module(TextViewerActivity activity, int position) {
        // A one-slot array, so the polling lambda can hand the holder back.
        PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?>[] holder = new PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?>[1];
        ReaderTestSupport.until(activity.getTextDraw(), () -> {
            NewPayPartViewHolder part = panel(activity) == null ? null : panel(activity).payPart;
            // The pager's adapter may not exist or hold enough modules yet, so polling continues.
            if (part == null || part.payInfoSubModuleAdapter == null || part.payInfoSubModuleAdapter.getItemCount() <= position) {
                return false;
            }
            // A page needs to be current to get a view holder; setCurrentItem with smooth scroll
            // off moves there at once.
            part.subModulesPager.setCurrentItem(position, false);
            // The pager's child 0 is its RecyclerView. findViewHolderForAdapterPosition returns
            // null until the position is bound, which keeps the wait going.
            holder[0] = (PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?>) ((RecyclerView) part.subModulesPager.getChildAt(0))
                    .findViewHolderForAdapterPosition(position);
            return holder[0] != null;
        }, 5000);
        return holder[0];
    }

    /** The video free card's page once it shows the count. */
    private static View videoCard(TextViewerActivity activity, String count) {
        View[] card = new View[1];
        ReaderTestSupport.until(activity.getTextDraw(), () -> {
            // The holder is fetched again on each poll. The card's first child is the text that
            // ends with the watched count, for example "1/2".
            card[0] = module(activity, 0).itemView;
            return ((TextView) ((ViewGroup) card[0]).getChildAt(0)).getText().toString().endsWith(count);
        }, 5000);
        return card[0];
    }

    @Test
    public void videoFreeCardCountsEachVideoAndIsClaimedFromTheServer() throws Exception {
        // A tap on the card plays its video while they are not all watched: after its reward the
        // server counts it (5205) and the panel shows the new count; then a tap claims the card (202).
        com.tormelin.advertise.Ads.freshStart();
        TextViewerActivity activity = openCharged();
        for (int watched = 0; watched < 2; watched++) {
            // On the first pass this waits for "0/2" and on the second for "1/2", so each reward
            // must be counted before the next tap.
            View card = videoCard(activity, watched + "/2");
            assertTrue(((TextView) ((ViewGroup) card).getChildAt(0)).getText().toString().startsWith("Free card: 24 hours"));
            // A fill is placed before the tap so the card has a video to play.
            AdsStandIn.fill("Free card video");
            card.performClick();
            // The reward call is retried until it returns true, with a 5000 limit.
            Run.until(() -> AdsStandIn.reward("card", 1), 5000);
        }
        // At "2/2" a tap claims the card instead of playing another video.
        videoCard(activity, "2/2").performClick();
        ReaderTestSupport.until(activity.getTextDraw(), () -> !page(activity).getChapterInfo().needsPurchase(), 10000);
        // The view model holds the claim's response once it has arrived.
        assertNotNull(activity.getViewModel().response202);
        assertFalse(page(activity).getChapterInfo().getChapterContent().isEmpty());
    }

    @Test
    public void freeCardOfferPaysThroughItsRequestpayLink() throws Exception {
        TextViewerActivity activity = openCharged();
        // Module position 3 is the style 3 item checked in chargedChapterShowsItsShop.
        PayInfoSubModuleAdapter.CardFreeModuleHolder card = (PayInfoSubModuleAdapter.CardFreeModuleHolder) module(activity, 3);
        // The binding is made on the inflating thread, before its button has a listener: the button
        // is ready once the card stands in the page.
        ReaderTestSupport.until(activity.getTextDraw(), () -> card.viewHolder.binding != null && card.viewHolder.binding.action.isShown(), 5000);
        card.viewHolder.binding.action.performClick();
        // The offer opens PayActivity for a result and carries the item ID "gp.card.free".
        Intent pay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("gp.card.free", pay.getStringExtra(PayActivity.EXTRA_ITEM_ID));
    }

    /** The ad module's view (its banner's frame). */
    private static View adModule(TextViewerActivity activity) {
        // Position 4 is the ad module. Its PayInfoWatchAdView creates its view later, so getView
        // is polled.
        PayInfoWatchAdView ad = ((PayInfoSubModuleWatchAdHolder) module(activity, 4)).viewHolder;
        ReaderTestSupport.until(activity.getTextDraw(), () -> ad.getView() != null, 5000);
        return ad.getView();
    }

    @Test
    public void adModuleShowsTheBannerOfItsUnit() throws Exception {
        com.tormelin.advertise.Ads.freshStart();
        // Filled before the reader opens, so the banner has content when the module asks for it.
        AdsStandIn.fill("Chapter banner");
        TextViewerActivity activity = openCharged();
        View ad = adModule(activity);
        java.util.ArrayList<View> banner = new java.util.ArrayList<>();
        ReaderTestSupport.until(activity.getTextDraw(), () -> {
            // findViewsWithText appends to the list, so a non-empty list means the banner's text
            // is inside the module.
            ad.findViewsWithText(banner, "Chapter banner", View.FIND_VIEWS_WITH_TEXT);
            return !banner.isEmpty();
        }, 5000);
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void adModuleWithoutAFillIsHidden() throws Exception {
        com.tormelin.advertise.Ads.freshStart();
        // No fill is placed this time.
        TextViewerActivity activity = openCharged();
        View ad = adModule(activity);
        // The test passes once the module has set itself to GONE.
        ReaderTestSupport.until(activity.getTextDraw(), () -> ad.getVisibility() == View.GONE, 5000);
    }
}
