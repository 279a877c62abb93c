/*
 * Runs action links through ActionDispatcher on a CDWebViewActivity built fresh for each test.
 * Each test checks the return code and the visible effect through Robolectric shadows: the next
 * started screen with its extras or request code, the latest toast or dialog, WebView loads and
 * reloads, or handler messages. Most links go through run(); tests that need a WebView, a handler
 * or listeners make their own dispatch call. Effects posted to the main thread are drained by
 * idling the main looper, and effects that wait on the test server are polled with Run.until.
 */
package com.tormelin.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.ralmetix.app.PayActivity;
import com.tormelin.AboutActivity;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.BindAccountActivity;
import com.tormelin.bookshelf.usergrade.CodeCheckActivity;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.LastReadHelper;
import com.tormelin.common.NavigationHelper;
import com.tormelin.favorite.FavoritesActivity;
import com.tormelin.home.Changdu;
import com.tormelin.net.app.NetInit;
import com.tormelin.pay.shop.CoinShopActivity;
import com.tormelin.setting.SettingAll;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.personal.ChapterAddMoreActivity;
import com.tormelin.zone.personal.MessageMetaData;
import com.tormelin.zone.personal.MyCommentActivity;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Each action run from its link through the dispatcher, on the app's web page screen. */
@RunWith(RobolectricTestRunner.class)
public class NdActionsTest {
    /**
     * Rebuilt in setUp, so intents recorded by its shadow never carry over from one test to the
     * next.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Started before the screen is built; the tests for __dynamic, add, refreshuserinfo and
        // tocheckincard fetch from it.
        Server.start();
        activity = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
    }

    /**
     * Dispatches the link on the test screen with no WebView or handler and returns the
     * dispatcher's code.
     */
    private int run(String url) {
        return ActionDispatcher.forActivity(activity).dispatch(null, url, null, null);
    }

    /** The screen the action opened (the intent's class). */
    private Intent opened(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls check
        // successive launches. If nothing was started, intent is null and the next line throws
        // NullPointerException.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private ShadowActivity.IntentForResult openedForResult(Class<?> screen) {
        // Same as opened, but for startActivityForResult, and it hands back the request code for
        // the caller to check.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private static String toast() {
        // Toasts can be shown from posted tasks, so the looper is drained first; otherwise the
        // latest toast may still be an older one or null.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theAppsLinksReachTheActions() {
        // Enters through the application's openUrl rather than through the dispatcher directly.
        ApplicationInit.openUrl((ApplicationInit) RuntimeEnvironment.getApplication(), activity, "ndaction:about()", null);
        opened(AboutActivity.class);
    }

    @Test
    public void screensOpenWithTheirExtras() {
        // bookmark and history both open FavoritesActivity and differ only in show_view: 1 for
        // bookmark, 0 for history.
        assertEquals(0, run("ndaction:bookmark()"));
        assertEquals(1, opened(FavoritesActivity.class).getIntExtra("show_view", -1));
        assertEquals(0, run(HistoryNdAction.HISTORY_ACTION_URL));
        assertEquals(0, opened(FavoritesActivity.class).getIntExtra("show_view", -1));
        // gethistory's history_amount=5 arrives as an int extra, not a string.
        assertEquals(0, run("ndaction:gethistory(history_amount=5)"));
        assertEquals(5, opened(FavoritesActivity.class).getIntExtra("history_amount", 0));
        assertEquals(0, run("ndaction:favorite()"));
        assertEquals("favorite", opened(FavoritesActivity.class).getStringExtra("meta"));
        assertEquals(0, run("ndaction:locallib()"));
        opened(FileBrowser.class);
        assertEquals(0, run("ndaction:bindthirdaccount()"));
        opened(BindAccountActivity.class);
        assertEquals(0, run("ndaction:bookaddupdate(bookId=12)"));
        assertEquals("12", opened(ChapterAddMoreActivity.class).getStringExtra("bookId"));
        assertEquals(0, run("ndaction:setting()"));
        opened(SettingAll.class);
        // The spaces in " 2 " are trimmed before the value is read as the int 2.
        assertEquals(0, run("ndaction:tocomment(index= 2 )"));
        assertEquals(2, opened(MyCommentActivity.class).getIntExtra("TAB_INDEX_KEY", 0));
    }

    @Test
    public void screensOpenForTheirResults() {
        // Each for-result screen has its own request code: 645 for coin recharge and 4081 for code
        // check.
        assertEquals(0, run("ndaction:localrecharge()"));
        assertEquals(645, openedForResult(CoinShopActivity.class).requestCode);
        assertEquals(0, run("ndaction:tocodecheck(from=me)"));
        ShadowActivity.IntentForResult code = openedForResult(CodeCheckActivity.class);
        assertEquals(4081, code.requestCode);
        // With no code in the link, the code extra is "" rather than null.
        assertEquals("", code.intent.getStringExtra("code"));
    }

    @Test
    public void messagesOpenTheConversation() {
        // The given headurl does not fill headFrameUrl, which stays "".
        assertEquals(0, run("ndaction:readmsg(userid=7&nick=Ann&headurl=h.png)"));
        MessageMetaData.Entry user = (MessageMetaData.Entry) opened(SamsDetailActivity.class).getSerializableExtra("message_user");
        assertEquals("7", user.uid);
        assertEquals("Ann", user.nickName);
        assertEquals("", user.headFrameUrl);
        // without a head picture there is nobody to talk to
        assertEquals(0, run("ndaction:readmsg(userid=7&nick=Ann)"));
        // The dispatch still returns 0 although no screen was opened.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // talk passes source=3 through as an int, and the entry starts with noRead 0.
        assertEquals(0, run("ndaction:talk(userid=8&nick=Bo&headurl=b.png&source=3)"));
        MessageMetaData.Entry talk = (MessageMetaData.Entry) opened(SamsDetailActivity.class).getSerializableExtra("message_user");
        assertEquals(3, talk.source);
        assertEquals(0, talk.noRead);
    }

    @Test
    public void shelfAndStoreAreHomeTabs() {
        // Both links open the Changdu home screen and choose the tab through EXTRA_TAB.
        assertEquals(0, run("ndaction:tobookshelf()"));
        assertEquals(NavigationHelper.TAB_SHELF, opened(Changdu.class).getStringExtra(NavigationHelper.EXTRA_TAB));
        assertEquals(0, run("ndaction:tobookstore()"));
        Intent store = opened(Changdu.class);
        assertEquals(NavigationHelper.TAB_STORE, store.getStringExtra(NavigationHelper.EXTRA_TAB));
        // With no channel in the link, the store channel extra is -1.
        assertEquals(-1, store.getIntExtra(NavigationHelper.EXTRA_STORE_CHANNEL, 0));
    }

    @Test
    public void lastReadRunsTheSavedLink() {
        // Storing null clears the saved link; lastread then only shows the no_last_read toast, and
        // it still returns 0.
        KVFactory.getDefault().putString(LastReadHelper.KEY_LAST_READ, null);
        assertEquals(0, run("ndaction:lastread()"));
        assertEquals(activity.getString(R.string.no_last_read), toast());
        // A saved link is dispatched in turn, so lastread here ends with bookaddupdate opening
        // book 3.
        KVFactory.getDefault().putString(LastReadHelper.KEY_LAST_READ, "ndaction:bookaddupdate(bookId=3)");
        assertEquals(0, run("ndaction:lastread()"));
        assertEquals("3", opened(ChapterAddMoreActivity.class).getStringExtra("bookId"));
    }

    @Test
    public void goLoadsOnlyWebLinks() {
        // A WebView made here and never shown is enough for go, which loads into the view it is
        // given.
        WebView webView = new WebView(activity);
        ActionDispatcher dispatcher = ActionDispatcher.forActivity(activity);
        assertEquals(0, dispatcher.dispatch(webView, "ndaction:go(https://example.org/a?b=1)", null, null));
        assertEquals("https://example.org/a?b=1", shadowOf(webView).getLastLoadedUrl());
        // An ftp link is refused with the url_wrong toast but still returns 0, and the view keeps
        // its last URL.
        assertEquals(0, dispatcher.dispatch(webView, "ndaction:go(ftp://example.org/a)", null, null));
        assertEquals(activity.getString(R.string.url_wrong), toast());
        assertEquals("https://example.org/a?b=1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aPagesActionLinksRunInItsViewAndOtherLinksLoad() {
        // The screen's page is the first child of its content view.
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The page's client claims ndaction links (returns true) and runs them in that page, so go
        // loads its URL there. Any other link returns false, and the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(page, "ndaction:go(https://example.org/help)"));
        assertEquals("https://example.org/help", shadowOf(page).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(page, "https://example.org/other"));
    }

    @Test
    public void reloadReloadsOrAsksAnExpandPage() {
        WebView webView = new WebView(activity);
        List<Integer> messages = new ArrayList<>();
        ActionHandler handler = new ActionHandler(this) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        ActionDispatcher dispatcher = ActionDispatcher.forActivity(activity);
        assertEquals(0, dispatcher.dispatch(webView, "ndaction:reload()", null, handler));
        // A plain page is reloaded once.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // With the expand tag set, reload posts message 3101 to the handler instead of reloading.
        // The looper is idled because the message is posted, not delivered at once.
        webView.setTag(ReloadNdAction.TAG_KEY, ReloadNdAction.RELOAD_EXPAND_TAG);
        assertEquals(0, dispatcher.dispatch(webView, "ndaction:reload()", null, handler));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(List.of(3101), messages);
    }

    @Test
    public void dynamicConfirmsThenRunsTheChainedAction() {
        // __dynamic fetches a text from the server and asks first: the dialog shows and nothing
        // starts until its positive button is pressed. After that press, the fetched action opens
        // the shelf tab.
        assertEquals(0, run("ndaction:__dynamic(" + NetInit.getBaseUrl() + "text/shelf_added)"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NavigationHelper.TAB_SHELF, opened(Changdu.class).getStringExtra(NavigationHelper.EXTRA_TAB));
    }

    @Test
    public void addRunsTheDownloadedActionAtOnce() {
        // add runs the fetched action at once, with no dialog; here that action opens the bookmark
        // screen.
        assertEquals(0, run("ndaction:add(" + NetInit.getBaseUrl() + "text/open_bookmarks)"));
        assertEquals(1, opened(FavoritesActivity.class).getIntExtra("show_view", -1));
        // nothing downloads: refused
        assertEquals(-1, run("ndaction:add(" + NetInit.getBaseUrl() + "text/none)"));
    }

    @Test
    public void listenersHearTheirActions() {
        List<String> heard = new ArrayList<>();
        // One local class takes all three listener roles, and each dispatch registers it through
        // listener() on a new dispatcher.
        class All implements SearchBookNdAction.KeywordListener, ReadAjaxNdAction.ByteReadListener, ReadCommentNdAction.ByteReadCallback {
            public void onKeyword(String keyword) {
                heard.add("keyword " + keyword);
            }

            public boolean onByteReading(int pullTag, ActionEntity entity) {
                heard.add(entity.getName() + " " + pullTag);
                return true;
            }
        }
        All all = new All();
        assertEquals(0, ActionDispatcher.forActivity(activity).listener(all).dispatch(null, "ndaction:searchbook(keyword=sea)", null, null));
        assertEquals(0, ActionDispatcher.forActivity(activity).listener(all).dispatch(null, "ndaction:readbyte(pull_tag=3)", null, null));
        assertEquals(0, ActionDispatcher.forActivity(activity).listener(all).dispatch(null, "ndaction:readcomment(pull_tag=4)", null, null));
        // pull_tag=x is not a number, so no callback is heard although the dispatch returns 0; the
        // list therefore has three entries, not four.
        assertEquals(0, ActionDispatcher.forActivity(activity).listener(all).dispatch(null, "ndaction:readbyte(pull_tag=x)", null, null));
        assertEquals(List.of("keyword sea", "readbyte 3", "readcomment 4"), heard);
    }

    @Test
    public void refreshUserInfoAsksTheServer() {
        // Cleared so the wait below ends only after refreshuserinfo has stored the server's
        // answer, user 20001.
        SessionManage.sessionInfo = null;
        assertEquals(0, run("ndaction:refreshuserinfo()"));
        Run.until(() -> SessionManage.sessionInfo != null, 5000);
        assertEquals(20001, SessionManage.sessionInfo.userId);
    }

    @Test
    public void loadRewardAdRewardsNothing() {
        // The ad action returns 0 and, with no reward given, starts nothing.
        assertEquals(0, run("ndaction:loadrewardad(unitid=ca-reward)"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openRunsActionsAndOpensOtherLinks() {
        // open needs only a View. ndaction links are dispatched, and any other link opens
        // CDWebViewActivity with the link in KEY_URL.
        android.view.View view = new android.view.View(activity);
        assertEquals(0, ActionDispatcher.open(view, "ndaction:about()", null));
        opened(AboutActivity.class);
        assertEquals(0, ActionDispatcher.open(view, "https://example.org/p", null));
        assertEquals("https://example.org/p", opened(CDWebViewActivity.class).getStringExtra(CDWebViewActivity.KEY_URL));
    }

    @Test
    public void refusedActions() {
        // -1 comes back for this action, for an unknown name and for a link that is not an action;
        // read() with no parameters still returns 0.
        assertEquals(-1, run("ndaction:shareinvitation()"));
        assertEquals(-1, run("ndaction:nosuchaction(a=1)"));
        assertEquals(-1, run("http://example.org/"));
        assertEquals(0, run("ndaction:read()"));
    }

    @Test
    public void checkInCardNeedsALogin() {
        // With no session, tocheckincard returns -1 and opens SwitchAccountActivity for result 10
        // instead of paying.
        SessionManage.sessionInfo = null;
        assertEquals(-1, run("ndaction:tocheckincard(itemId=coins60&money=0.99)"));
        ShadowActivity.IntentForResult login = openedForResult(SwitchAccountActivity.class);
        assertEquals(10, login.requestCode);
        // the sign-in it opens signs in (1001) and returns RESULT_OK
        SwitchAccountActivity screen = Robolectric.buildActivity(SwitchAccountActivity.class, login.intent).setup().get();
        ((EditText) screen.findViewById(R.id.switch_account_input)).setText("wren");
        ((EditText) screen.findViewById(R.id.switch_password_input)).setText("secret");
        // Signing in finishes asynchronously, so the test waits for the screen to finish before
        // reading its result and the new session.
        screen.findViewById(R.id.switch_sign_in).performClick();
        Run.until(screen::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(20001, SessionManage.sessionInfo.getUserId());
    }

    @Test
    public void checkInCardPaysOnlyThroughThePayScreenWhichEndsUnpaid() {
        // A signed-in user is set directly, so the login step is skipped.
        UserSessionInfo user = new UserSessionInfo();
        user.userId = 20001;
        user.nickName = "Wren";
        SessionManage.sessionInfo = user;
        // The item id is read from lower-case itemid, and paysource is passed on as an extra; the
        // pay screen opens for request 99.
        assertEquals(0, run("ndaction:tocheckincard(itemid=coins60&money=0.99&title=Coins&paysource=store)"));
        ShadowActivity.IntentForResult pay = openedForResult(PayActivity.class);
        assertEquals(99, pay.requestCode);
        assertEquals("coins60", pay.intent.getStringExtra(PayActivity.EXTRA_ITEM_ID));
        assertEquals("store", pay.intent.getStringExtra("paysource"));

        // Built from that intent, PayActivity finishes with RESULT_CANCELED and shows the
        // pay_unavailable toast.
        PayActivity payActivity = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().get();
        Run.until(payActivity::isFinishing, 5000);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payActivity).getResultCode());
        assertEquals(activity.getString(R.string.pay_unavailable), toast());
    }

    @Test
    public void checkInCardWithoutAChannelOrItemFallsBackToRecharge() {
        UserSessionInfo user = new UserSessionInfo();
        user.userId = 20001;
        SessionManage.sessionInfo = user;
        assertEquals(0, run("ndaction:tocheckincard(itemid=coins60&money=0.99&pickchannel=1)"));
        // the recharge dialog with the server's offer (3721)
        Run.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        // Dismissed so that the next wait sees a newly shown dialog and not this one.
        ShadowDialog.getLatestDialog().dismiss();
        // A link with no item id also ends in the recharge dialog and starts no screen for a
        // result.
        assertEquals(0, run("ndaction:tocheckincard(code=1)"));
        Run.until(() -> ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
