/*
 * Robolectric tests of PushMng. The server starts once per class. Each test uses a fresh server
 * session and a newly created manager, and every message the manager announces is collected in
 * told. The tests cover polling, which fills the message table and the conversation screen. They
 * also check how each message type is handled: a notification, a stored private message, a
 * refresh, or a chapter pre-download through a recording loader. The last tests cover error
 * reporting and the parse rules. tearDown stops polling and clears the loader.
 */
package com.tormelin.sdkpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tormelin.R;
import com.tormelin.bookread.cdl.CdlInfo;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.common.guide.Guide2Activity;
import com.tormelin.db.AppDBHelper;
import com.tormelin.frameutil.BundleUtils;
import com.tormelin.netprotocol.data.MsgInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.novelzone.ROChapterLoader;
import com.tormelin.zone.novelzone.RoChapterDownloadFactory;
import com.tormelin.zone.push.ChapterPushBroadcastReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushMngTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The listener may run on other threads while hasTold iterates, which is why a copy-on-write
     * list is used.
     */
    private final List<MsgInfo> told = new CopyOnWriteArrayList<>();
    private PushMng mng;

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Before
    public void setUp() throws Exception {
        // A fresh server session: the stand-in gives each session its messages once.
        NetWriter.setSessionID("push-" + System.nanoTime());
        // Clearing the static instance makes getInstance create a new manager, so each test's
        // listener is registered on a fresh one.
        PushMng.instance = null;
        mng = PushMng.getInstance(app);
        mng.addRefreshListener((msgInfo, fromPush) -> told.add(msgInfo));
    }

    @After
    public void tearDown() {
        mng.stopPolling();
        // Clears the recording loader so it does not reach later tests.
        RoChapterDownloadFactory.setLoader(null);
    }

    @Test
    public void pollingAsksTheServerAndStoresItsPrivateMessage() {
        mng.startPolling();
        // The listener may hear of message 5002 before the row is written, so the table is polled
        // separately.
        Run.until(() -> hasTold(5002), 10000);
        Run.until(() -> AppDBHelper.getMessageDao().findByMsgId(5002) != null, 5000);
        assertEquals("Have you reached the fog chapter yet?", AppDBHelper.getMessageDao().findByMsgId(5002).msg);
    }

    @Test
    public void aPrivateMessageIsShownInTheConversationWithItsSender() {
        mng.startPolling();
        Run.until(() -> AppDBHelper.getMessageDao().findByMsgId(5002) != null, 10000);
        CDWebViewActivity page = Robolectric.buildActivity(CDWebViewActivity.class).setup().get();
        // The readmsg action for user 30007 starts the conversation screen, which is built from
        // that started intent.
        ActionDispatcher.forActivity(page).dispatch(null, "ndaction:readmsg(userid=30007&nick=Juniper&headurl=h.png)", null, null);
        SamsDetailActivity talk = Robolectric.buildActivity(SamsDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = talk.findViewById(R.id.list_rows);
        assertEquals("Juniper", ((TextView) talk.findViewById(R.id.screen_title)).getText().toString());
        // Each row reads as the send time, a newline, then the text. ArrayAdapter.getPosition
        // returns -1 when the row is absent.
        assertTrue(((ArrayAdapter<String>) list.getAdapter()).getPosition("2024-05-01 10:05:00\nHave you reached the fog chapter yet?") >= 0);
    }

    @Test
    public void typeZeroMessageRaisesANotificationThatOpensTheGuide() throws Exception {
        // A type 0 message raises the push notification, and its badge string "2" becomes the
        // notification number 2.
        mng.dispatchMessage(parse("{\"msgid\":6001,\"type\":0,\"act\":\"ndaction:readbyte(bookid=41001)\","
                + "\"msg\":\"Chapter 4 is out\",\"badge\":\"2\",\"push_title\":\"Salt Street\"}"), "");
        Notification n = awaitNotification(PushMng.NOTIFY_ID_PUSH);
        assertEquals(app.getString(R.string.note_have_a_msg), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Chapter 4 is out", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.number);

        // The tap's saved intent opens the guide and carries the message in its extras, which
        // msgInfoFromBundle reads back.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Guide2Activity.class.getName(), tap.getComponent().getClassName());
        MsgInfo opened = PushMng.msgInfoFromBundle(tap.getExtras());
        assertEquals(6001, opened.msgid);
        assertEquals("ndaction:readbyte(bookid=41001)", opened.act);
        assertEquals("Salt Street", tap.getStringExtra("push_title"));
    }

    @Test
    public void privateMessageFromAnotherUserIsStoredOnceAndTold() {
        // The same message is dispatched twice: the listener hears both, but only one row is
        // stored. The "See+you" text is kept as "See%20you".
        String json = "{\"msgid\":6101,\"uid\":30007,\"touid\":777,\"nick\":\"Juniper\",\"type\":1,\"msg\":\"See+you\"}";
        mng.dispatchMessage(parse(json), "");
        mng.dispatchMessage(parse(json), "");
        Run.until(() -> told.size() == 2, 5000);
        assertEquals(1, AppDBHelper.getMessageDao().countByMsgId(6101));
        assertEquals("See%20you", AppDBHelper.getMessageDao().findByMsgId(6101).msg);
    }

    @Test
    public void privateMessageToMeRaisesANotificationNamingTheSender() {
        // A private message to touid 0 uses the private notification id, and its title names the
        // sender's nick.
        mng.dispatchMessage(parse("{\"msgid\":6102,\"uid\":30007,\"touid\":0,\"nick\":\"Juniper\",\"type\":1,"
                + "\"act\":\"ndaction:readbyte(bookid=41001)\",\"msg\":\"Hello\"}"), "");
        assertEquals("Message from Juniper (private)", awaitNotification(PushMng.NOTIFY_ID_PRIVATE).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void refreshPushFetchesTheMessages() {
        // A type 9 message makes the manager fetch messages, and the test waits until 5002 is
        // heard.
        mng.dispatchMessage(parse("{\"msgid\":6201,\"type\":9}"), "");
        Run.until(() -> hasTold(5002), 10000);
    }

    @Test
    public void readOnlinePushPreDownloadsTheBooksChapterPage() throws Exception {
        // The book record is inserted only when missing. Its 250 and 3 are the chapter count and
        // the new-chapter count used in the page sum below.
        CdlInfo info = AppDBHelper.getCdlInfoDao().find("49001");
        if (info == null) {
            AppDBHelper.getCdlInfoDao().insert(new CdlInfo(null, "49001", "Harbour Lights", 5, 0,
                    "ndaction:readonline(bookid=49001)", true, 250, 3, "Chapter 250"));
        }
        List<String> loads = new CopyOnWriteArrayList<>();
        // The recording loader joins the call's arguments into one string and reports no chapter
        // as ready.
        RoChapterDownloadFactory.setLoader(new ROChapterLoader() {
            @Override
            public void loadChapters(String bookId, String url, String bookName, int pageNum, int pageSize,
                                     Map<String, String> actParams, String source) {
                loads.add(bookId + " " + url + " " + bookName + " " + pageNum + " " + pageSize + " " + source
                        + " " + (actParams == null ? null : actParams.get("bookid")));
            }

            @Override
            public boolean isChapterReady(String bookId, int chapterIndex) {
                return false;
            }
        });

        // The second argument becomes the notification's title.
        mng.dispatchMessage(parse("{\"msgid\":6401,\"type\":0,\"msg\":\"3 new chapters\","
                + "\"act\":\"ndaction:readonline(bookid=49001&bookname=Harbour%20Lights)\"}"), "Harbour Lights: 3 new chapters");
        Run.until(() -> !loads.isEmpty(), 5000);
        // 250 chapters, 3 new: the last before them is index 246, on page 3 of 100.
        assertEquals("49001 ndaction:readonline(bookid=49001) Harbour Lights 3 100 PUSH 49001", loads.get(0));
        Run.until(() -> ChapterPushBroadcastReceiver.getNoticePageNum("49001") == 249, 5000);
        Notification n = awaitNotification(PushMng.NOTIFY_ID_PUSH);
        assertEquals("Harbour Lights: 3 new chapters", n.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void malformedMessageIsReportedNotThrown() {
        // As 3011's reply parses it: no act at all.
        Server.newAnalyticsUser();
        // Parsed straight from JSON rather than through a Bundle, so act stays null. The manager
        // reports a PushMessageError event carrying the NullPointerException instead of throwing.
        mng.dispatchMessage(JSON.parseObject("{\"msgid\":6301,\"type\":0,\"msg\":\"hi\"}", MsgInfo.class), "");
        Run.until(() -> !Server.events("PushMessageError").isEmpty(), 5000);
        assertTrue(Server.events("PushMessageError").get(0).getString("message").contains("NullPointerException"));
    }

    @Test
    public void messageRules() throws Exception {
        // Text that is not JSON and an empty Bundle both give null. A badge that is not a number
        // counts as 0.
        assertEquals(null, PushMng.parseMsgInfo("{not json"));
        assertEquals(null, PushMng.msgInfoFromBundle(new Bundle()));
        assertEquals(0, PushMng.parseBadgeCount(PushMng.parseMsgInfo("{\"badge\":\"many\"}")));
        // stripLinkTags keeps a link's text and drops its tag.
        assertEquals("see here now", mng.stripLinkTags("see <a href=(ndaction:readbyte(1))>here</a> now"));
        // Unlike the direct parse above, parseMsgInfo fills a missing act with "" and a missing
        // touid with 0.
        MsgInfo absent = PushMng.parseMsgInfo("{\"msgid\":3}");
        assertEquals("", absent.act);
        assertEquals(0, absent.touid);
    }

    private boolean hasTold(long msgid) {
        for (MsgInfo m : told) {
            if (m.msgid == msgid) return true;
        }
        return false;
    }

    /** As the push service hands a message over: its data as a Bundle. */
    private static MsgInfo parse(String json) {
        // The JSON goes through a Bundle first, as a push service would hand it over.
        return PushMng.msgInfoFromBundle(BundleUtils.fromJson(json));
    }

    /**
     * Waits up to 5000 ms for the notification with this id and requires it to have a content
     * intent.
     */
    private Notification awaitNotification(int id) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Run.until(() -> shadowOf(nm).getNotification(id) != null, 5000);
        Notification n = shadowOf(nm).getNotification(id);
        assertNotNull(n);
        assertTrue(n.contentIntent != null);
        return n;
    }
}
