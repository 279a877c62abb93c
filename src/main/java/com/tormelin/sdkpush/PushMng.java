/*
 * Receives push and polled messages and decides, for each one, whether to store it, tell in-app
 * listeners, show a system notification or start chapter downloads, and reports failures to
 * analytics. Two entry points feed processMessage. dispatchMessage handles pushes with fromPush
 * true. fetchMessages runs on a main-thread Handler 300 ms after scheduleRefreshDelayed, and
 * polling repeats it every 20 seconds between startPolling and stopPolling. processMessage runs on
 * the shared executor, hands stored messages to handleReceivedMessage on the DB thread and queues
 * reportPushError there too. Messages travel between MsgInfo and Bundle as JSON, so a
 * notification's intent carries the whole message to Guide2Activity, and the polling flag silences
 * several notification branches while set.
 */
package com.tormelin.sdkpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.tormelin.ApplicationInit;
import com.tormelin.PackCompatConfig;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.analytics.PathStack;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.cdl.CdlInfo;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.URLHelper;
import com.tormelin.common.guide.Guide2Activity;
import com.tormelin.db.AppDBHelper;
import com.tormelin.db.entity.MessageInfo;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.kotlin.KotlinUtils;
import com.tormelin.frameutil.BundleUtils;
import com.tormelin.mainutil.BadgeUtils;
import com.tormelin.mainutil.DateConst;
import com.tormelin.mainutil.mutil.MathUtils;
import com.tormelin.mainutil.mutil.NotificationUtils;
import com.tormelin.net.utils.ExecutorUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.MsgInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.ActionEntity;
import com.tormelin.zone.novelzone.ROChapterLoader;
import com.tormelin.zone.novelzone.RoChapterDownloadFactory;
import com.tormelin.zone.personal.MessageMetaDBHelper;
import com.tormelin.zone.personal.PrivateMessageObservable;
import com.tormelin.zone.push.ChapterPushBroadcastReceiver;
import com.tormelin.zone.push.ChapterPushHelper;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMng {
    /**
     * Actions are matched with startsWith, so an act string may carry parameters after one of
     * these prefixes; ActionEntity.parse and Utils.parseActParams read them from the full string.
     */
    public static final String ACT_READ_BYTE = "ndaction:readbyte";
    public static final String ACT_READ_MSG = "ndaction:readmsg";
    public static final String ACT_READ_ONLINE = "ndaction:readonline";
    public static final String ACT_TO_VOICE_PLAYER = "ndaction:tovoiceplayer";
    public static final String ACT_PREFIX = "ndaction:";
    /**
     * Values of MsgInfo.type: 0 is a system message routed by its act, 1 is always stored through
     * handleReceivedMessage, and 9 from a push only triggers a fetch.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_ACTION = 1;

    public static final int TYPE_REFRESH_ALL = 9;

    public static final String TAG = "PushMng";

    /**
     * An id holds one notification at a time: every system message shares NOTIFY_ID_PUSH and every
     * private one NOTIFY_ID_PRIVATE, so a newer notification replaces the older one of its kind.
     */
    public static final int NOTIFY_ID_PRIVATE = PackCompatConfig.privateNotifyId;
    public static final int NOTIFY_ID_PUSH = PackCompatConfig.pushNotifyId;

    /**
     * Set lazily by getInstance and kept afterwards.
     */
    public static PushMng instance;

    /**
     * 拉消息接口间隔时间
     */
    public static final int POLL_INTERVAL_MS = 20000;
    /**
     * True while a 3011 request is in flight, so overlapping fetches are dropped rather than
     * queued; both callbacks clear it.
     */
    public boolean requesting = false;
    /**
     * Guarded by its own monitor in add, remove and notifyListeners, because notifyListeners is
     * reached from the DB thread through handleReceivedMessage.
     */
    public ArrayList<RefreshMessageListener> listeners = new ArrayList<>();

    public Context context;
    /**
     * Created once by scheduleRefresh and reused, so cancelScheduledRefresh can remove the posted
     * tick by identity.
     */
    public Runnable pollRunnable;
    /**
     * Besides gating the 20 second loop, a true value suppresses the notifications for read-online
     * pushes and for private messages, which are then only stored and passed to listeners.
     */
    public boolean polling = false;
    public Handler handler;
    public static final int MSG_REFRESH = 321;

    public PushMng(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        // Bound to the main looper so fetchMessages, marked main-thread, runs there even when
        // scheduleRefreshDelayed is called from the executor, as processMessage does for refresh
        // pushes.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_REFRESH) {
                    fetchMessages();
                }
            }
        };
    }

    @NonNull
    public static final Bundle toBundle(@Nullable MsgInfo msgInfo) {
        // Goes through fastjson's JSON text, and BundleUtils turns that text into Bundle entries;
        // msgInfoFromBundle reverses the trip.
        String jsonString = JSON.toJSONString(msgInfo);
        return BundleUtils.fromJson(jsonString);
    }

    @Nullable
    public static MsgInfo msgInfoFromBundle(@Nullable Bundle bundle) {
        // parseMsgInfo reads only its listed keys, so fields such as headFrameUrl do not survive
        // the Bundle round trip.
        MsgInfo msgInfo = parseMsgInfo(BundleUtils.toJson(bundle));
        // A message id of 0 with no act is treated as no message. A push without an id (the
        // custom-view push) still carries its act.
        if (msgInfo == null || (msgInfo.msgid == 0 && TextUtils.isEmpty(msgInfo.act))) {
            return null;
        }
        return msgInfo;
    }

    public static MsgInfo parseMsgInfo(String data) {
        if (data == null) {
            return null;
        }

        try {
            // Missing keys give 0 for numbers and an empty string for text, so act is never null
            // on a parsed message.
            JSONObject obj = new JSONObject(data);

            MsgInfo info = new MsgInfo();
            info.msgid = obj.optLong("msgid");
            info.uid = obj.optLong("uid");
            info.touid = obj.optLong("touid");

            info.nick = obj.optString("nick");
            info.head = obj.optString("head");
            info.msg = obj.optString("msg");
            info.newMsg = obj.optString("newMsg");

            info.ts = obj.optString("ts");
            info.type = obj.optInt("type");
            info.act = obj.optString("act");
            info.sensorsdata = obj.optString("sensorsdata");

            info.ts2 = obj.optLong("ts2");
            info.source = obj.optInt("source");
            info.isvip = obj.optInt("isvip");

            info.badge = obj.optString("badge", "");
            info.push_title = obj.optString("push_title", "");
            info.push_text = obj.optString("push_text", "");

            return info;
        } catch (JSONException e) {
            // Malformed JSON returns null, the same as null input.
            e.printStackTrace();
        }
        return null;
    }

    public static int parseBadgeCount(MsgInfo msgInfo) {
        if (msgInfo == null) {
            return 0;
        }

        try {
            // Examples: badge "5" gives 5, a string MathUtils.isNumeric rejects gives 0, and a
            // numeric string beyond int range makes parseInt throw, which is caught and also gives
            // 0.
            if (MathUtils.isNumeric(msgInfo.badge)) {
                return Integer.parseInt(msgInfo.badge);
            }
        } catch (NumberFormatException e) {
        }

        return 0;
    }

    public static PushMng getInstance(Context context) {
        // Created without locking on the first call; the context passed on later calls is ignored.
        PushMng result = instance;
        if (result == null) {
            result = instance = new PushMng(context);
        }
        return result;
    }

    @MainThread
    public void startPolling() {
        // Cancelling first keeps a repeated start from posting the same tick twice; a fetch
        // follows in 300 ms and the first loop tick after 20 seconds.
        cancelScheduledRefresh();
        polling = true;
        scheduleRefreshDelayed();
        scheduleRefresh();
    }

    @MainThread
    public void stopPolling() {
        // Clearing the flag also stops a tick that is already running from reposting itself,
        // because scheduleRefresh checks it.
        polling = false;
        cancelScheduledRefresh();
    }

    public final void reportPushError(Throwable err, MsgInfo msgInfo, boolean fromPush) {
        boolean filter = err != null;

        // 该消息是否已经入库过了
        if (!filter)
            filter = AppDBHelper.getMessageDao().countByMsgId(msgInfo.msgid) <= 0;

        long uid = 0;
        try {
            uid = SessionManage.sessionInfo.getUserId();
        } catch (Throwable ex) {
        }
        // 是非已经登录
        if (!filter) {
            filter = uid == 0;
        }
        if (!filter && !FrameConst.DEBUG)
            return;

        HashMap<String, Object> data = new HashMap<>();

        UserSessionInfo sessionInfo = SessionManage.sessionInfo;
        data.put("user_session", sessionInfo == null ? "" : JSON.toJSONString(sessionInfo));
        data.put("db_info", AppDBHelper.getDbInfo(AppDBHelper.getDatabaseName(ApplicationInit.appContext)));
        data.put("msgInfo", JSON.toJSONString(msgInfo));
        MessageInfo record = AppDBHelper.getMessageDao().findByMsgId(msgInfo.msgid);
        data.put("recordInDB", record != null ? JSON.toJSONString(record) : "");
        data.put("ispush", fromPush);

        AnalyticsSa.reportError("PushMessageError", Log.getStackTraceString(err), PathStack.getPath(), null, data);
    }

    /**
     * @param listener the listener to add
     */
    public void addRefreshListener(RefreshMessageListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * @param listener the listener to remove
     */
    public void removeRefreshListener(RefreshMessageListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 取消定时拉消息
     */
    public final void cancelScheduledRefresh() {
        // Removes only the loop tick; a MSG_REFRESH already queued on the handler still runs one
        // fetch.
        if (pollRunnable != null)
            FrameConst.removeCallbacks(pollRunnable);
    }

    public final void scheduleRefresh() {
        if (!polling)
            return;

        if (pollRunnable == null) {
            // The runnable holds the manager weakly, so once the manager is collected a posted
            // tick does nothing and the loop ends.
            final WeakReference<PushMng> ref = new WeakReference<>(this);
            pollRunnable = new Runnable() {
                @Override
                public void run() {
                    PushMng mng = ref.get();
                    if (mng == null)
                        return;

                    // Each tick asks for a fetch in 300 ms and reposts itself in 20 seconds while
                    // polling holds: starting at time 0 gives fetches near 0.3 s, 20.3 s and 40.3
                    // s.
                    mng.scheduleRefreshDelayed();
                    mng.scheduleRefresh();
                }
            };
        }
        FrameConst.postDelayed(pollRunnable, POLL_INTERVAL_MS);
    }

    public void scheduleRefreshDelayed() {
        // Removing first collapses bursts: five calls within 300 ms still give one fetch, 300 ms
        // after the last call.
        handler.removeMessages(MSG_REFRESH);
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 300);
    }

    // 作为心跳，定时去服务器拉取消息。
    @MainThread
    public final void fetchMessages() {
        // A call arriving while a request is out is dropped, not retried; the next tick or refresh
        // push asks again.
        if (requesting)
            return;
        requesting = true;

        NetWriter writer = new NetWriter();
        HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_3011.class;
        builder = builder.setNetWriter(writer);
        builder.requestCode = 3011;
        builder.silent = true;
        // onPulled clears requesting before the executor works through the list, so the next fetch
        // may overlap processing of the previous batch.
        builder.callback = new HttpCallback<ProtocolData.Response_3011>(0) {
            @Override
            public void onPulled(
                    @Nullable final ProtocolData.Response_3011 response_3011) {
                if (response_3011 != null) {
                    if (response_3011.msgList != null) {
                        if (response_3011.msgList.size() > 0) {
                            // Polled messages go through processMessage with fromPush false and no
                            // title text, so branches that need a push skip their notifications.
                            ExecutorUtil.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (MsgInfo msg : response_3011.msgList) {
                                        processMessage(msg, false, "");
                                    }
                                }
                            });
                        }
                    }
                }
                requesting = false;
            }

            @Override
            public void onError(int errorCode, @Nullable Throwable err_) {
                requesting = false;
            }
        };
        builder.request();
    }

    public final String stripLinkTags(String text) {
        // Only the first link is rewritten, keeping its text after ")>": "Go <a
        // href=(x)>here</a>!" becomes "Go here!". A link without ")>" stays as is, and an
        // exception from substring is caught, returning the text unchanged.
        if (!TextUtils.isEmpty(text)) {
            int index = text.indexOf("<a href=");
            if (index < 0)
                return text;

            try {
                // Adding 4, the length of "</a>", makes the cut include the closing tag; replace
                // then swaps every identical copy of that link.
                String link = text.substring(index, text.indexOf("</a>", index) + 4);
                index = link.indexOf(")>");
                if (index > 0) {
                    index += 2;
                    String replace = link.substring(index);
                    replace = replace.replace("</a>", "");
                    text = text.replace(link, replace);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }

    /**
     * @param msgInfo       推送消息内容
     * @param sensorsParams 通知标题文本，为空时使用默认标题
     */
    public void dispatchMessage(MsgInfo msgInfo, String sensorsParams) {
        // Push entry point: marks the message as coming from a push and moves the work off the
        // caller's thread.
        dispatchMessageAsync(msgInfo, true, sensorsParams);
    }

    public void dispatchMessageAsync(MsgInfo msgInfo,
            boolean fromPush, String sensorsParams) {
        ExecutorUtil.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                processMessage(msgInfo, fromPush, sensorsParams);
            }
        });
    }

    // 服务器请回的消息分发，系统消息都是放在该逻辑分发的
    @WorkerThread
    public void processMessage(
            final MsgInfo msgInfo, final boolean fromPush, final String sensorsParams) {
        // Routing: a refresh push only schedules a fetch, type 1 and readmsg acts are stored on
        // the DB thread, and type 0 messages pick a notification by act prefix. Any other type
        // with another act does nothing, and a polled type 9 message is no refresh trigger, so it
        // goes through this same routing.
        int type = msgInfo.type;
        String act = msgInfo.act;

        // 促使系统更新服务器信息
        if (fromPush && TYPE_REFRESH_ALL == type) {
            // 触发刷新界面信息
            scheduleRefreshDelayed();
            // Returns before the try, so refresh pushes are never reported.
            return;
        }

        // Every failure from here on, such as a message without an act, is reported below.
        Throwable pushError = null;
        // Assigned inside the try; if an exception comes before the assignment it stays false and
        // only the error triggers a report.
        boolean tableToDb = false;
        try {
        String messageText;
        // Read-online and voice-player texts keep their markup, while every other message has its
        // first link reduced to its text; a non-empty newMsg wins in both cases and is never
        // stripped.
        if (type == TYPE_NORMAL && (act.startsWith(ACT_READ_ONLINE) || act.startsWith(ACT_TO_VOICE_PLAYER))) {
            messageText = TextUtils.isEmpty(msgInfo.newMsg) ? msgInfo.msg : msgInfo.newMsg;
        } else {
            messageText = TextUtils.isEmpty(msgInfo.newMsg) ? stripLinkTags(msgInfo.msg) : msgInfo.newMsg;
        }

        final String body = messageText;

        tableToDb = TYPE_ACTION == type
                || (!StringUtil.isEmpty(act) && act.startsWith(ACT_READ_MSG));

            if (tableToDb) { // 是否需要入库
                // The stored-message path ends here; whether it notifies is decided in
                // handleReceivedMessage.
                AppDBHelper.runOnDbThread(new Runnable() {
                    @Override
                    public void run() {
                        handleReceivedMessage(msgInfo, fromPush, body);
                    }
                });
            } else if (type == TYPE_NORMAL) { // 系统消息分发逻辑
                int badge = parseBadgeCount(msgInfo);

                // buildGuideIntent returns null for an empty act, so this branch builds the
                // Guide2Activity intent itself; showNotification needs a non-null intent.
                if (TextUtils.isEmpty(act)) {
                    if (fromPush) {
                        Intent intent = new Intent(context, Guide2Activity.class);
                        intent.putExtras(toBundle(msgInfo));
                        showNotification(NOTIFY_ID_PUSH, context,
                                context.getString(R.string.app_name),
                                context.getResources().getString(R.string.note_have_a_msg),
                                body, 0, R.drawable.icon, intent, badge);
                    }
                } else {
                    // Read-byte and read-online notifications need fromPush, and read-online also
                    // needs polling off; voice-player and other acts notify even for polled
                    // messages.
                    if (act.startsWith(ACT_READ_BYTE)) {
                        if (fromPush) {
                            Intent intent = buildGuideIntent(msgInfo);
                            showNotification(NOTIFY_ID_PUSH, context,
                                    context.getString(R.string.app_name),
                                    context.getResources().getString(R.string.note_have_a_msg),
                                    body, 0, R.drawable.icon, intent, badge);
                        }
                    } else if (act.startsWith(ACT_READ_ONLINE)) {
                        // The book comes from the act's URL; a null result shows up as the caught
                        // NullPointerException inside the DB task, which then returns.
                        final Book book = URLHelper
                                .parseBook(ActionEntity.parse(act, null).getUrl());

                        if (!polling && fromPush) { // 需要显示通知消息
                            Intent intent = buildGuideIntent(msgInfo);
                            showNotification(NOTIFY_ID_PUSH, context,
                                    context.getString(R.string.app_name),
                                    TextUtils.isEmpty(sensorsParams) ?
                                            context.getResources().getString(R.string.note_have_a_msg) :
                                            sensorsParams, body, 0,
                                    R.drawable.icon, intent, badge);
                        }

                        if (fromPush) {
                            // With the DB unavailable the chapter work is skipped; the return
                            // leaves the try normally, so nothing is reported.
                            if (!AppDBHelper.isAvailable())
                                return;

                            AppDBHelper.runOnDbThread(new Runnable() {
                                @Override
                                public void run() {

                                    CdlInfo bookChapterInfo = null;
                                    try {
                                        bookChapterInfo = ChapterPushHelper.getChapterInfo(book.getId());
                                    } catch (NullPointerException npe) {
                                        npe.printStackTrace();
                                    }
                                    if (bookChapterInfo == null) {
                                        return;
                                    }

                                    int noticePageNum = ChapterPushBroadcastReceiver.getNoticePageNum(book.getId());

                                    // endChapter is the chapter before the new ones: chapterNum
                                    // 120 with newChapterCount 5 gives 114. pushIndex stays -1
                                    // unless the book's notice value has reached endChapter and
                                    // that chapter is ready; a not-ready chapter also sets
                                    // pushFailed.
                                    int endChapter = bookChapterInfo.chapterNum
                                            - bookChapterInfo.newChapterCount - 1;
                                    if (noticePageNum < endChapter) {
                                        bookChapterInfo.pushIndex = -1;
                                    } else if (ChapterPushBroadcastReceiver.isChapterReady(book,
                                            endChapter)) {
                                        bookChapterInfo.pushIndex = endChapter;
                                    } else {
                                        bookChapterInfo.pushIndex = -1;
                                        bookChapterInfo.pushFailed = true;
                                    }
                                    final CdlInfo chapterInfo = bookChapterInfo;

                                    // Chapters are loaded in pages of 100: endChapter 114 gives
                                    // page 2, and 99 gives page 1.
                                    final int pageNum = endChapter / 100 + 1;
                                    if (pageNum != -1) {
                                        // The download runs on the IO path, not the DB thread, and
                                        // the chapter info update below does not wait for it.
                                        KotlinUtils.INSTANCE.runOnIoSafely(null, new Runnable() {
                                            @Override
                                            public void run() {
                                                // 推送章节消息
                                                String bookId = chapterInfo.bookId;
                                                String source = "PUSH";
                                                ROChapterLoader loader = RoChapterDownloadFactory.getLoader(bookId);
                                                loader.loadChapters(chapterInfo.bookId, chapterInfo.purchaseUrl, book == null ? "" : book.getName(), pageNum, 100,
                                                        com.tormelin.mainutil.tutil.Utils.parseActParams(msgInfo == null ? "" : msgInfo.act), source);
                                                // When the book's last chapter falls on a later page
                                                // than pageNum, loadChapters runs a second time with
                                                // the same page and no act params: chapterNum 250
                                                // with newChapterCount 60 gives endChapter 189 and
                                                // page 2, against a last page of 3.
                                                if ((chapterInfo.chapterNum - 1) / 100 + 1 > pageNum) {
                                                    loader.loadChapters(chapterInfo.bookId, chapterInfo.purchaseUrl, book == null ? "" : book.getName(), pageNum, 100, null, source);
                                                }
                                            }
                                        });
                                        // 更新章节信息
                                        ChapterPushHelper.updateChapterInfo(bookChapterInfo.bookId, bookChapterInfo.chapterNum - 1);
                                    }
                                }
                            });
                        }
                    } else if (act.startsWith(ACT_TO_VOICE_PLAYER)) {
                        Intent intent = buildGuideIntent(msgInfo);
                        showNotification(NOTIFY_ID_PUSH, context,
                                context.getString(R.string.app_name),
                                TextUtils.isEmpty(sensorsParams) ?
                                        context.getResources().getString(R.string.note_have_a_msg) :
                                        sensorsParams, body, 0,
                                R.drawable.icon, intent, badge);
                    } else {
                        Intent intent = buildGuideIntent(msgInfo);
                        showNotification(NOTIFY_ID_PUSH, context,
                                context.getString(R.string.app_name),
                                context.getResources().getString(R.string.note_have_a_msg),
                                body, 0, R.drawable.icon, intent, badge);
                    }
                }
            }
        } catch (Throwable ex) {
            // Catching Throwable also covers a NullPointerException from a null act or context, so
            // each failure raised directly in this try ends in a report.
            pushError = ex;
        }

        // Every stored message is checked by reportPushError, which decides whether the row made
        // it; the check is posted to the DB thread after the store task.
        if (tableToDb || pushError != null) {
            final Throwable error = pushError;
            AppDBHelper.runOnDbThread(new Runnable() {
                @Override
                public void run() {
                    reportPushError(error, msgInfo, fromPush);
                }
            });
        }
    }

    public final void handleReceivedMessage(MsgInfo msgInfo, boolean fromPush, String messageText) {
        // Runs on the DB thread outside processMessage's try, so an exception here is not
        // reported. The "+" to "%20" rewrite touches the stored msg, while messageText keeps the
        // text prepared in processMessage.
        msgInfo.msg = msgInfo.msg.replace("+", "%20");

        long uid = 0;
        // A null session makes getUserId throw, and the catch leaves uid at 0.
        try {
            uid = SessionManage.sessionInfo.getUserId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 消息是否发给自己
        boolean toSelf = msgInfo.touid == uid;
        boolean filter = toSelf;
        // touid 为 0 时同样按发给自己的消息处理
        if (!filter)
            filter = msgInfo.touid == 0;

        if (!filter) {
            if (TextUtils.isEmpty(msgInfo.act)
                    || msgInfo.act.startsWith(ACT_READ_MSG)) {
                MessageMetaDBHelper.addRecvMessage(msgInfo, fromPush);
                notifyListeners(msgInfo, fromPush);
            }
            return;
        }

        // Own messages are always stored and passed to listeners before any notification choice.
        MessageMetaDBHelper.addRecvMessage(msgInfo, fromPush);
        notifyListeners(msgInfo, fromPush);
        int badge = parseBadgeCount(msgInfo);

        // Read-byte messages notify only from a push with polling off, even in the foreground.
        // Other acts go to PrivateMessageObservable while the app is in the foreground and
        // otherwise notify under the same push and polling rule.
        if (!TextUtils.isEmpty(msgInfo.act)
                && msgInfo.act.startsWith(ACT_READ_BYTE)) {
            if (!polling && fromPush) {// 需要显示通知消息
                Intent intent = buildGuideIntent(msgInfo);
                // The title joins the "message from" string, the sender's nick and the
                // private-message string with no separators.
                showNotification(NOTIFY_ID_PRIVATE, context,
                        context.getString(R.string.app_name),
                        context.getResources().getString(R.string.note_have_a_msg_from)
                                + msgInfo.nick
                                + context.getResources().getString(
                                R.string.note_private_msg),
                        messageText, 0, R.drawable.icon, intent, badge);
            }
        } else {
            if (ApplicationInit.isAppForeground()) {
                PrivateMessageObservable observer = PrivateMessageObservable
                        .getInstance();
                observer.notifyReadMsg(msgInfo.act);
            } else {
                if (!polling && fromPush) {// 需要显示通知消息
                    Intent intent = buildGuideIntent(msgInfo);
                    showNotification(NOTIFY_ID_PRIVATE, context,
                            context.getString(R.string.app_name),
                            context.getResources().getString(R.string.note_have_a_msg_from)
                                    + msgInfo.nick
                                    + context.getResources().getString(
                                    R.string.note_private_msg),
                            messageText, 0, R.drawable.icon, intent, badge);
                }
            }
        }
    }

    public final ContentValues toContentValues(MsgInfo msgInfo) {
        // Maps MsgInfo onto the message table's column names; a new row is marked sent, not a
        // reply and unread.
        ContentValues values = new ContentValues();
        values.put("uid", msgInfo.uid);
        values.put("nick_name", msgInfo.nick);
        values.put("head_url", msgInfo.head);
        values.put("msg", msgInfo.msg);
        values.put("ts", msgInfo.ts);
        values.put("msg_id", msgInfo.msgid);
        values.put("type", msgInfo.type);
        values.put("act", msgInfo.act);

        values.put("send_success", true);
        values.put("is_reply", false);

        // 控制是否显示 time流
        values.put("show_time", false);
        values.put("is_read", false);
        // type and act are written a second time with the same values, so the earlier puts are
        // simply overwritten.
        values.put("type", msgInfo.type);
        values.put("act", msgInfo.act);

        // ts_long is the text timestamp parsed with DateConst.DATE_TIME_FORMAT.
        long ts = com.tormelin.mainutil.tutil.Utils.parseTime(msgInfo.ts, DateConst.DATE_TIME_FORMAT);
        values.put("ts_long", ts);

        // ts1 takes ts2, and headframeurl comes from headFrameUrl, which parseMsgInfo does not
        // fill.
        values.put("ts1", msgInfo.ts2);
        values.put("isVip", msgInfo.isvip);
        values.put("headframeurl", msgInfo.headFrameUrl);
        return values;
    }

    public Intent buildGuideIntent(MsgInfo msgInfo) {
        // Returns null without an act, and showNotification dereferences its intent, so a caller
        // needs a non-empty act.
        if (msgInfo == null)
            return null;

        if (StringUtil.isEmpty(msgInfo.act))
            return null;

        Intent intent = new Intent(context, Guide2Activity.class);
        intent.putExtras(toBundle(msgInfo));
        return intent;
    }

    public final void notifyListeners(MsgInfo msgInfo, boolean fromPush) {
        synchronized (listeners) {
            // Callbacks run on the calling thread while the lock is held; a listener that adds or
            // removes listeners inside its callback changes the list during iteration and gets a
            // ConcurrentModificationException.
            for (RefreshMessageListener l : listeners) {
                if (l != null)
                    l.onNewMessageReceive(msgInfo, fromPush);
            }
        }
    }

    public void updateBadge(int badge, Context context) {
        // Passes no notification, unlike the badge update in showNotification.
        BadgeUtils.applyBadge(badge, context, null);
    }

    @SuppressWarnings("deprecation")
    public final void showNotification(int notificationId, Context context, String ticker, String title,
            String desc, int badge, int smallIcon, Intent intent, int badgeNumber) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;

        NotificationCompat.Builder builder = NotificationUtils.createBuilder(context);
        builder.setSmallIcon(smallIcon);
        builder.setTicker(ticker);

        builder.setShowWhen(true).setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(desc);
        // CLEAR_TOP with SINGLE_TOP brings an existing Guide2Activity forward, closing activities
        // above it, rather than stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The request code is the current time cut to int, which keeps each notification's
        // PendingIntent apart, so FLAG_UPDATE_CURRENT does not overwrite the extras of an earlier
        // notification still shown.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(contentIntent);

        // A zero or negative badgeNumber leaves both the notification count and the launcher badge
        // untouched.
        if (badgeNumber > 0) {
            builder.setNumber(badgeNumber).setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
        }
        notification = builder.build();

        // 点击通知后自动清除
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 设置声音
        notification.defaults = Notification.DEFAULT_SOUND;

        // 更新桌面角标
        if (badgeNumber > 0) {
            BadgeUtils.applyBadge(badgeNumber, context, notification);
        }

        // Posting with an id that is already shown replaces that notification.
        notificationManager.notify(notificationId, notification);
    }
}
