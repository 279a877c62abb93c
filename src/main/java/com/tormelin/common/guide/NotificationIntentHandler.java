/*
 * Handles an intent opened from a push notification: it refreshes the badge in the background,
 * reports a push click to analytics, then routes the intent. Routing takes the first match among
 * an "act" action, a "changdu_uri" that parses as an action, and any remaining uri extra, which is
 * forwarded to OpenFileActivity with all extras.
 */
package com.tormelin.common.guide;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.OpenFileActivity;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.analytics.SaConst;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.mainutil.BadgeUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.tracking.TrackPositionHelper2;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionEntity;
import com.tormelin.zone.ndaction.ActionHandler;

import java.lang.ref.WeakReference;

public class NotificationIntentHandler {
    /**
     * Sends a silent request with code 70007 to the URL NetWriter builds for it, then applies
     * badge value 0 locally right after issuing the request.
     */
    public static void refreshBadgeCount(Activity activity) {
        String url = new NetWriter().url(70007);
        HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.BaseResponse.class;
        builder.requestCode = 70007;
        builder.url = url;
        builder.silent = true;
        builder.request();

        BadgeUtils.applyBadge(0, activity, null);
    }

    /**
     * Same as handleNotificationIntent.
     */
    public static void dispatchNotificationIntent(Activity activity, Intent intent) {
        handleNotificationIntent(activity, intent);
    }

    public static void handleNotificationIntent(Activity activity, Intent intent) {
        // A null intent does nothing, not even the badge refresh.
        if (intent == null) {
            return;
        }

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        // Badge work runs through FrameConst.execute with a weak reference, so it is skipped if
        // the activity has been destroyed by then.
        FrameConst.execute(new Runnable() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                if (Utils.isDestroyed(activity)) {
                    return;
                }
                refreshBadgeCount(activity);
            }
        });

        String pushMsgTitle = intent.getStringExtra("push_title");
        String pushMsgText = intent.getStringExtra("push_text");
        String sensordata = intent.getStringExtra("sensorsdata");
        // A pushClick event is sent when any of title, text or sensors data is present; the text
        // is sent as content_name.
        if (!StringUtil.isEmpty(pushMsgTitle) || !StringUtil.isEmpty(pushMsgText) || !StringUtil.isEmpty(sensordata)) {
            JSONObject sendData = ObjectPoolCenter.getInstance(JSONObject.class).create();
            if (!StringUtil.isEmpty(pushMsgTitle)) {
                sendData.put("push_title", pushMsgTitle);
            }
            if (!StringUtil.isEmpty(pushMsgText)) {
                sendData.put("content_name", pushMsgText);
            }
            TrackPositionHelper2.appendSensorsData(sensordata, sendData);
            AnalyticsSa.track("pushClick", sendData);
            // The pooled JSONObject is released only after tracking has used it.
            ObjectPoolCenter.getInstance(JSONObject.class).release(sendData);
        }

        String act = intent.getStringExtra("act");
        // An act extra wins over every other route. It is tracked as a push click only when it
        // parses to an entity with a URL, but it is dispatched either way.
        if (!StringUtil.isEmpty(act)) {
            ActionEntity entity = ActionEntity.parse(act, ActionDispatcher.PREFIX);
            String uri = entity == null ? null : entity.getUrl();
            if (!StringUtil.isEmpty(uri)) {
                TrackPositionHelper2.trackClick(activity, uri, SaConst.PUSH_CLICK.path);
            }

            ActionDispatcher.forActivity(activity).dispatch(null, act, null, new ActionHandler(activity));
            return;
        }

        String changdu_uri = intent.getStringExtra("changdu_uri");
        // changdu_uri is dispatched only when it parses as an action with the dispatcher prefix.
        if (ActionEntity.parse(changdu_uri, ActionDispatcher.PREFIX) != null) {
            ActionDispatcher.forActivity(activity).dispatch(null, changdu_uri, null, new ActionHandler(activity));
            return;
        }

        // 带有 uri 时交给 OpenFileActivity 处理
        if (!(TextUtils.isEmpty(intent.getStringExtra("uri")) && TextUtils.isEmpty(changdu_uri))) {
            Intent i = new Intent(activity, OpenFileActivity.class);
            i.putExtras(intent.getExtras());
            activity.startActivity(i);
        }
    }
}
