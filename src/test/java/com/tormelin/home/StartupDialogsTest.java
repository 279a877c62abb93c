/*
 * Tests the Changdu home screen, its tabs and sign tip, and the startup steps that DialogQueue
 * runs one after another: a notification permission dialog, a Google Play in-app update check
 * driven by FakeAppUpdateManager, and a repeating local reminder. `queue` puts the step under test
 * first and a marker step second. The size of `ran` therefore shows how many times the queue got
 * past the step. `notifications` sets whether notifications are enabled and when the dialog last
 * showed, and `updateHandler` swaps a fake store that offers an update into a new handler. The
 * shared Server is started and a fresh home screen is built for each test.
 */
package com.tormelin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.PopupWindow;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.tormelin.R;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupDialogsTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;
    private Activity home;
    private final List<String> ran = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Server.start();
        home = Robolectric.buildActivity(Changdu.class).setup().get();
    }

    /** The home screen's queue: the step under test, then a marker step. */
    private DialogQueue queue(Class<?> key, DialogQueue.Step step) {
        // The marker is keyed by String.class, so it never collides with the step's key. It
        // appends "next" each time the queue reaches it.
        DialogQueue queue = new DialogQueue(home).add(key, step).add(String.class, (a, q) -> ran.add("next"));
        queue.start();
        return queue;
    }

    private void notifications(boolean enabled, long lastShown) {
        // Sets the system's notification switch and the stored time of the last dialog, the two
        // inputs PermissionNotificationDialog.showIfNeeded is tested on.
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(enabled);
        KVFactory.getByName("setting").putLong("notification_pop_time", lastShown);
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The welfare page's load has ended: its answer, left pending, would reach the next test's start. */
    private static void welfareLoaded(Changdu changdu) {
        com.tormelin.welfare.WelfareActivity welfare = (com.tormelin.welfare.WelfareActivity) changdu.getCurrentActivity();
        // Waits up to 10 s for the welfare view model's loading value to become false.
        Run.until(() -> Boolean.FALSE.equals(welfare.getViewModel().getLoading().getValue()), 10000);
    }

    @Test
    public void tabsShowTheirPagesUnderTheTabBar() {
        Changdu changdu = (Changdu) home;
        android.view.ViewGroup tabs = home.findViewById(R.id.home_tabs);
        android.view.ViewGroup content = home.findViewById(R.id.home_content);
        Activity store = changdu.getCurrentActivity();
        assertTrue(store instanceof com.tormelin.zone.BookStoreActivity);
        tabs.findViewWithTag(com.tormelin.common.NavigationHelper.TAB_SHELF).performClick();
        Activity shelf = changdu.getCurrentActivity();
        assertTrue(shelf instanceof com.tormelin.bookshelf.BookShelfActivity);
        // Each tab page is an activity whose parent is home, and its decor view is the only child
        // of the content area.
        assertEquals(home, shelf.getParent());
        assertEquals(shelf.getWindow().getDecorView(), content.getChildAt(0));
        assertEquals(1, content.getChildCount());
        assertTrue(tabs.isShown());
        tabs.findViewWithTag(Changdu.TAB_WELFARE).performClick();
        assertTrue(changdu.getCurrentActivity() instanceof com.tormelin.welfare.WelfareActivity);
        welfareLoaded(changdu);
        tabs.findViewWithTag(com.tormelin.common.NavigationHelper.TAB_STORE).performClick();
        // Returning to the store tab shows the same activity instance, not a new one.
        assertEquals(store, changdu.getCurrentActivity());
    }

    @Test
    public void theSignTipShowsOnTheWelfareTabUntilTheWelfarePageIsSeenThatDay() {
        android.view.View tip = home.findViewById(R.id.home_sign_tip);
        assertTrue(tip.isShown());
        ((android.view.ViewGroup) home.findViewById(R.id.home_tabs)).findViewWithTag(Changdu.TAB_WELFARE).performClick();
        Run.until(() -> !tip.isShown(), 5000);
        welfareLoaded((Changdu) home);
        // A new home screen built the same day still hides the tip, so seeing the welfare page is
        // remembered beyond this activity.
        assertFalse(Robolectric.buildActivity(Changdu.class).setup().get().findViewById(R.id.home_sign_tip).isShown());
    }

    @Test
    public void notificationDialogShowsWhenOffAnd30DaysPassed() {
        // Notifications off and the last dialog 31 days ago, past the 30-day gap: the dialog shows
        // and holds the queue. Showing it resets the stamp to now.
        notifications(false, System.currentTimeMillis() - 31 * DAY);
        queue(PermissionNotificationDialog.class, (a, q) -> PermissionNotificationDialog.showIfNeeded(a));
        assertTrue(popup() instanceof PermissionNotificationDialog && popup().isShowing());
        assertTrue(ran.isEmpty());
        long stamp = KVFactory.getByName("setting").getLong("notification_pop_time", 0);
        assertTrue(System.currentTimeMillis() - stamp < DAY);

        // Closing the dialog lets the queue go on to the marker.
        popup().getContentView().findViewById(R.id.close).performClick();
        assertFalse(popup().isShowing());
        assertEquals(1, ran.size());
    }

    @Test
    public void notificationDialogSkippedWhenOnOrShownRecently() {
        // Enabled notifications skip the dialog, and so do disabled ones last shown 29 days ago.
        // The queue goes straight on both times, and no popup is ever shown.
        notifications(true, 0);
        queue(PermissionNotificationDialog.class, (a, q) -> PermissionNotificationDialog.showIfNeeded(a));
        notifications(false, System.currentTimeMillis() - 29 * DAY);
        queue(PermissionNotificationDialog.class, (a, q) -> PermissionNotificationDialog.showIfNeeded(a));
        assertNull(popup());
        assertEquals(2, ran.size());
    }

    @Test
    public void openingSettingsAlsoContinuesTheQueue() {
        notifications(false, 0);
        queue(PermissionNotificationDialog.class, (a, q) -> PermissionNotificationDialog.showIfNeeded(a));
        // The open-settings button starts an activity and also continues the queue.
        popup().getContentView().findViewById(R.id.to_open).performClick();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(1, ran.size());
    }

    private FakeAppUpdateManager store;

    private GoogleAppUpdateHandler updateHandler(DialogQueue queue) {
        GoogleAppUpdateHandler handler = new GoogleAppUpdateHandler(home, queue);
        store = new FakeAppUpdateManager(home);
        // The fake store reports an update with available version code 2; it replaces the
        // handler's real manager.
        store.setUpdateAvailable(2);
        handler.appUpdateManager = store;
        return handler;
    }

    @Test
    public void dailyUpdateCheckFollowsTheServerOnceADay() {
        // Clears the stored check day so the daily check runs now.
        KVFactory.getDefault().putString(GoogleAppUpdateHandler.UPDATE_CHECK_DAY_KEY, null);
        GoogleAppUpdateHandler[] handler = new GoogleAppUpdateHandler[1];
        queue(GoogleAppUpdateHandler.class, (a, q) -> (handler[0] = updateHandler(q)).checkUpdateDaily());
        // data/update.json offers an immediate update.
        Run.until(() -> store.isImmediateFlowVisible(), 5000);
        assertTrue(ran.isEmpty());
        // An OK result for the update request code ends the immediate flow: the queue goes on and
        // the update is marked downloaded.
        handler[0].onActivityResult(GoogleAppUpdateHandler.UPDATE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(1, ran.size());
        assertTrue(GoogleAppUpdateHandler.updateDownloaded);
        handler[0].release();

        // Later the same day: no request, no store query, the queue goes on at once.
        queue(GoogleAppUpdateHandler.class, (a, q) -> updateHandler(q).checkUpdateDaily());
        assertEquals(2, ran.size());
        assertFalse(store.isImmediateFlowVisible());
    }

    @Test
    public void flexibleUpdateShowsTheInstallBannerWhenDownloaded() {
        GoogleAppUpdateHandler[] handler = new GoogleAppUpdateHandler[1];
        queue(GoogleAppUpdateHandler.class, (a, q) -> (handler[0] = updateHandler(q)).queryUpdateInfo(3));
        // A flexible flow shows the fake's confirmation dialog first. Accepting it and finishing
        // the download makes the queue go on and adds the install banner view to home.
        Run.until(() -> store.isConfirmationDialogVisible(), 5000);
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        Run.until(() -> !ran.isEmpty(), 5000);
        assertNotNull(home.findViewById(GoogleAppUpdateHandler.UPDATE_BANNER_ID));
    }

    @Test
    public void queueGoesOnWithoutAnUpdateOrWhenTheCheckFails() {
        queue(GoogleAppUpdateHandler.class, (a, q) -> {
            GoogleAppUpdateHandler h = updateHandler(q);
            // With no update available the query still ends and the queue goes on.
            store.setUpdateNotAvailable();
            h.queryUpdateInfo(2);
        });
        Run.until(() -> ran.size() == 1, 5000);
        // The home screen's own daily check stamps the day when its answer comes: wait for it.
        Run.until(() -> KVFactory.getDefault().getString(GoogleAppUpdateHandler.UPDATE_CHECK_DAY_KEY, null) != null, 5000);

        // Clears the day and points the server URL at loopback port 1, where nothing is expected
        // to listen, so the check fails. The finally block restores the property for later tests.
        KVFactory.getDefault().putString(GoogleAppUpdateHandler.UPDATE_CHECK_DAY_KEY, null);
        String server = System.getProperty("tormelin.server.url");
        System.setProperty("tormelin.server.url", "http://127.0.0.1:1/");
        try {
            queue(GoogleAppUpdateHandler.class, (a, q) -> updateHandler(q).checkUpdateDaily());
            Run.until(() -> ran.size() == 2, 5000);
        } finally {
            System.setProperty("tormelin.server.url", server);
        }
        // A failed check goes on with the queue but leaves the day unstamped.
        assertNull(KVFactory.getDefault().getString(GoogleAppUpdateHandler.UPDATE_CHECK_DAY_KEY, null));
    }

    @Test
    public void localReminderSchedulesAndCancelsItsAlarm() throws Exception {
        // Cleared so the schedule call below starts from no recorded schedule.
        LocalNotification.repeatScheduled = null;
        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        LocalNotification.scheduleRepeatNotification();
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // Repeats every 3 days, and first fires no sooner than 3 days from now, allowing a minute
        // of slack.
        assertEquals(3 * DAY, alarm.getIntervalMs());
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 3 * DAY - 60000);

        // The process dies (its runtime receiver with it) before the alarm goes off: the manifest's
        // receiver posts the reminder.
        app.unregisterReceiver(LocalNotification.repeatReceiver);
        LocalNotification.repeatReceiver = null;
        // Sending the alarm's pending intent and idling the looper delivers it without a runtime
        // receiver; a reminder notification must then be posted.
        PendingIntent operation = alarm.operation;
        operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(nm).getNotification(LocalNotification.REPEAT_NOTIFICATION_ID));

        // Cancelling removes both the scheduled alarm and the posted reminder.
        LocalNotification.cancelRepeatNotification();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertNull(shadowOf(nm).getNotification(LocalNotification.REPEAT_NOTIFICATION_ID));
    }
}
