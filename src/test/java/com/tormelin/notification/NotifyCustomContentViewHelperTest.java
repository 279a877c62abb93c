/*
 * Checks how NotifyCustomContentViewHelper turns a push payload into a custom notification. A
 * payload of type 0 with a push_style posts a notification. Its small and big RemoteViews are
 * inflated here into a FrameLayout so their texts can be read. Its tap intent opens
 * Guide2Activity, and the message can be read back from that intent's extras. Payloads without
 * push_style, of another type, or not JSON at all make tryPushNotification return false.
 */
package com.tormelin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.guide.Guide2Activity;
import com.tormelin.netprotocol.data.MsgInfo;
import com.tormelin.sdkpush.PushMng;
import com.tormelin.testsupport.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyCustomContentViewHelperTest {
    /**
     * The act URL and title in this payload are what the tap intent must carry back.
     */
    private static final String PUSH = "{\"type\":0,\"push_style\":2,\"title\":\"Salt Street\",\"msg\":\"Chapter 4 is out\","
            + "\"tag\":\"New\",\"btn\":\"Read now\",\"act\":\"ndaction:readonline(bookid=41001)\",\"sensorsdata\":\"{}\"}";

    @Test
    public void customViewPushBuildsTheSmallAndBigViews() {
        Application app = RuntimeEnvironment.getApplication();
        // Android 13 and later need this runtime permission to post notifications.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        assertTrue(NotifyCustomContentViewHelper.INSTANCE.tryPushNotification(new CustomViewData(PUSH)));
        // The notification is posted asynchronously, so the test waits until the manager holds
        // one.
        Run.until(() -> !shadowOf(nm).getAllNotifications().isEmpty(), 5000);
        Notification n = shadowOf(nm).getAllNotifications().get(0);

        // apply inflates the RemoteViews into real views so their texts can be read.
        View small = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Salt Street", ((TextView) small.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("Chapter 4 is out", ((TextView) small.findViewById(R.id.notification_body)).getText().toString());
        // The payload carries no cover, and the small view hides cover_right.
        assertEquals(View.GONE, small.findViewById(R.id.cover_right).getVisibility());
        View big = n.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("Read now", ((TextView) big.findViewById(R.id.notification_btn)).getText().toString());
        assertEquals("New", ((TextView) big.findViewById(R.id.notification_tag)).getText().toString());

        // getSavedIntent gives back the Intent the PendingIntent wraps.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Guide2Activity.class.getName(), tap.getComponent().getClassName());
        // The tap carries no message id; the guide still reads the message from it.
        MsgInfo message = PushMng.msgInfoFromBundle(tap.getExtras());
        assertEquals("ndaction:readonline(bookid=41001)", message.act);
        assertEquals("Salt Street", message.push_title);
    }

    @Test
    public void onlyTypeZeroWithAPushStyleIsACustomPush() {
        // Three refusals: type 0 without push_style, type 1, and text that is not JSON.
        assertFalse(NotifyCustomContentViewHelper.INSTANCE.tryPushNotification(new CustomViewData("{\"type\":0,\"title\":\"t\"}")));
        assertFalse(NotifyCustomContentViewHelper.INSTANCE.tryPushNotification(new CustomViewData("{\"type\":1,\"push_style\":0}")));
        assertFalse(NotifyCustomContentViewHelper.INSTANCE.tryPushNotification(new CustomViewData("not json")));
    }
}
