/*
 * Robolectric tests of WelfareActivity, each run under a session named after the test method so
 * every test starts from its own session. The helpers find rows by task id and scroll the
 * RecyclerView until a holder is bound. They wait for tagged DialogFragments to have views, and
 * they read the gift count by clearing and then refetching the header LiveData. Across the
 * sequence the gift count starts at 10 and rises by each reward: +5 for signing in or watching an
 * ad, +20 for task 102 and +15 for task 105. The tests cover the page layout, a failed load and
 * retry, signing in, claims, the timed browse task, the rule and exchange dialogs, and the
 * reward-ad claim with its cool-down.
 */
package com.tormelin.welfare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tormelin.R;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.welfare.adapter.WelfareAdapter;
import com.tormelin.welfare.adapter.WelfareItem;
import com.tormelin.welfare.adapter.WelfareTaskViewHolder;
import com.tormelin.welfare.dialog.BrowseThirdPageTipDialog;
import com.tormelin.welfare.dialog.SignDialog;
import com.tormelin.welfare.viewmodel.WelfareViewModel;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The welfare centre against the book server stand-in, one user (session) per test. */
@RunWith(RobolectricTestRunner.class)
public class WelfareActivityTest {
    /**
     * Supplies the running method's name, which setUp uses to build a per-test session ID.
     */
    @Rule
    public TestName name = new TestName();
    /**
     * Kept from open() so the browse test can pause and resume the activity while time passes on
     * the opened page.
     */
    private ActivityController<WelfareActivity> controller;

    @Before
    public void setUp() throws Exception {
        Server.start();
        NetWriter.setSessionID("welfare-" + name.getMethodName());
        // Each test's clock starts again; forget the click guard's times from earlier tests.
        Field clicks = com.tormelin.mainutil.tutil.Utils.class.getDeclaredField("lastClicks");
        // setAccessible lets the field be read even if it is not public, and get(null) reads it as
        // a static field.
        clicks.setAccessible(true);
        ((android.util.SparseArray<?>) clicks.get(null)).clear();
    }

    /**
     * Builds and sets up the activity, stores its controller, and waits until the adapter exists
     * and holds at least one item, since both are filled only after the first load.
     */
    private WelfareActivity open() {
        controller = Robolectric.buildActivity(WelfareActivity.class).setup();
        WelfareActivity activity = controller.get();
        Run.until(() -> activity.getAdapter() != null && activity.getAdapter().getItemCount() > 0, 15000);
        return activity;
    }

    /**
     * Returns null when no fragment carries the tag; the cast assumes any fragment under these
     * tags is a DialogFragment.
     */
    private static DialogFragment dialog(WelfareActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * A fragment can be found by tag before its view is created, so the wait also requires a view;
     * callers read child views immediately afterwards.
     */
    private static DialogFragment waitForDialog(WelfareActivity activity, String tag) {
        Run.until(() -> dialog(activity, tag) != null && dialog(activity, tag).getView() != null, 10000);
        return dialog(activity, tag);
    }

    /**
     * Linear search over the adapter items that skips rows without a task, such as the sign,
     * show-more and book rows, and returns the first index whose task id matches. It throws
     * AssertionError so that a missing task fails the test with its id.
     */
    private static int position(WelfareActivity activity, int taskId) {
        WelfareAdapter adapter = activity.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            WelfareItem item = adapter.getItem(i);
            if (item.getTask() != null && item.getTask().taskId == taskId) return i;
        }
        throw new AssertionError("no task " + taskId);
    }

    private static WelfareTaskViewHolder taskRow(WelfareActivity activity, int taskId) {
        int at = position(activity, taskId);
        // RecyclerView binds holders only for laid-out positions, so the row is scrolled to first;
        // otherwise findViewHolderForAdapterPosition returns null.
        activity.getBinding().welfareList.scrollToPosition(at);
        Run.until(() -> activity.getBinding().welfareList.findViewHolderForAdapterPosition(at) != null, 5000);
        return (WelfareTaskViewHolder) activity.getBinding().welfareList.findViewHolderForAdapterPosition(at);
    }

    /** The gifts the header shows once it is fetched again (5305). */
    private static String gifts(WelfareActivity activity) {
        // Clearing to null first lets the wait below tell the fresh reply from the old value;
        // without it the condition would hold at once.
        activity.getViewModel().getHeaderLiveData().setValue(null);
        activity.getViewModel().refreshHeaderData();
        Run.until(() -> activity.getViewModel().getHeaderLiveData().getValue() != null, 5000);
        // Idling the main looper lets the header observer write the new value into giftTv before
        // the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getBinding().giftTv.getText().toString();
    }

    @Test
    public void loadsThePage() {
        WelfareActivity activity = open();
        int sign = 0, tasks = 0, more = 0, books = 0;
        for (WelfareItem item : activity.getAdapter().getItems()) {
            // Sign rows are counted by type 2, show-more rows by type 5, and book rows by any type
            // with BOOK_FLAG set, while task rows are counted by having a task.
            if (item.getType() == 2) sign++;
            if (item.getTask() != null) tasks++;
            if (item.getType() == 5) more++;
            if ((item.getType() & WelfareAdapter.BOOK_FLAG) != 0) books++;
        }
        // Expected first load: one sign row, five tasks shown (eight exist, as the unfolded count
        // below shows), one show-more row and three book rows.
        assertEquals(1, sign);
        assertEquals(5, tasks);
        assertEquals(1, more);
        assertEquals(3, books);
        assertEquals("30", activity.getBinding().coinTv.getText().toString());
        assertEquals(3, activity.getBinding().tabList.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.getBinding().welfareList.getVisibility());
        assertEquals(View.VISIBLE, activity.getBinding().cdvViewGroup.getVisibility());
        assertTrue(activity.getBottomFloatHolder().getShowing());

        // "Show more" unfolds the other tasks, and later loads keep them unfolded.
        int at = activity.getAdapter().getItemCount() - 1;
        while (activity.getAdapter().getItem(at).getType() != 5) at--;
        // The loop walks back from the last item to the type 5 row. The copy is needed because the
        // lambda below can capture only effectively final locals.
        final int row = at;
        activity.getBinding().welfareList.scrollToPosition(row);
        Run.until(() -> activity.getBinding().welfareList.findViewHolderForAdapterPosition(row) != null, 5000);
        activity.getBinding().welfareList.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Idling lets the work posted by the click finish before the flag and the task count are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getViewModel().getTasksLimited());
        // The task count rises from 5 to 8 once the list is unfolded.
        assertEquals(8, activity.getAdapter().getItems().stream().filter(i -> i.getTask() != null).count());
    }

    @Test
    public void failedLoadShowsRetry() {
        String url = System.getProperty("tormelin.server.url");
        // Port 1 on loopback has nothing listening, so the first load fails. The original URL is
        // restored in finally so later tests reach the server even if the wait times out.
        System.setProperty("tormelin.server.url", "http://127.0.0.1:1/");
        WelfareActivity activity;
        try {
            activity = Robolectric.buildActivity(WelfareActivity.class).setup().get();
            Run.until(() -> activity.findViewById(R.id.reloadbtn) != null, 15000);
        } finally {
            System.setProperty("tormelin.server.url", url);
        }
        // The failed load leaves the adapter empty. After a successful retry, the reload button's
        // parent view is expected to be hidden and the list visible.
        assertEquals(0, activity.getAdapter().getItemCount());
        activity.findViewById(R.id.reloadbtn).performClick();
        Run.until(() -> activity.getAdapter().getItemCount() > 0, 10000);
        assertEquals(View.VISIBLE, activity.getBinding().welfareList.getVisibility());
        assertEquals(View.GONE, ((View) activity.findViewById(R.id.reloadbtn).getParent()).getVisibility());
    }

    @Test
    public void signDialogSignsInOnce() {
        WelfareActivity activity = open();
        // The sign dialog appears by itself after the page loads, without any tap.
        DialogFragment dialog = waitForDialog(activity, WelfareActivity.SIGN_DIALOG_TAG);
        assertTrue(dialog instanceof SignDialog);
        assertEquals("Sign in today for 5 gifts", ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString());
        // The title switching to check_in_title is the sign that the sign-in reply has arrived.
        dialog.getView().findViewById(R.id.btn_group).performClick();
        Run.until(() -> ((TextView) dialog.getView().findViewById(R.id.title)).getText().toString()
                .equals(activity.getString(R.string.check_in_title)), 10000);
        // 10 gifts plus the 5 the dialog offered gives 15.
        assertEquals("15", gifts(activity));

        // The stand-in refuses a second sign-in the same day.
        HttpHelper.Builder<ProtocolData.Response_5302> again = HttpHelper.instance.newBuilder();
        again.responseClass = ProtocolData.Response_5302.class;
        again.url = new NetWriter().append("signId", 30017).append("checkType", 0).url(5302);
        assertEquals(10001, again.executeSync().resultState);
        assertEquals("15", gifts(activity));
    }

    @Test
    public void signModuleShowsTheResult() {
        WelfareActivity activity = open();
        // The automatic sign dialog is dismissed first so the tap below reaches row 0, the sign
        // module.
        waitForDialog(activity, WelfareActivity.SIGN_DIALOG_TAG).dismissAllowingStateLoss();
        activity.getBinding().welfareList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_group).performClick();
        DialogFragment result = waitForDialog(activity, WelfareActivity.SIGN_RESULT_DIALOG_TAG);
        assertEquals("+5 gifts", ((TextView) result.getView().findViewById(R.id.num1).findViewById(R.id.title)).getText().toString());
        // Nothing dismisses the result dialog here, so the wait checks that it closes by itself.
        Run.until(() -> dialog(activity, WelfareActivity.SIGN_RESULT_DIALOG_TAG) == null, 6000);
        assertEquals("15", gifts(activity));
    }

    @Test
    public void claimsAFinishedTaskOnce() {
        WelfareActivity activity = open();
        // Task 102 is already finished, so tapping its action claims it: 10 + 20 gives 30 gifts.
        taskRow(activity, 102).getBinding().action.performClick();
        DialogFragment result = waitForDialog(activity, WelfareActivity.TASK_RESULT_DIALOG_TAG);
        assertEquals("+20 gifts", ((TextView) result.getView().findViewById(R.id.num1).findViewById(R.id.title)).getText().toString());
        assertEquals("30", gifts(activity));

        // A second claim is refused by the stand-in; a done task (status 2) ignores the tap.
        Run.until(() -> dialog(activity, WelfareActivity.TASK_RESULT_DIALOG_TAG) == null, 6000);
        // The extra second separates the next taps from the earlier claim's tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        taskRow(activity, 102).getBinding().action.performClick();
        taskRow(activity, 103).getBinding().action.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Neither tap brings a result dialog, and the count stays at 30.
        assertNull(dialog(activity, WelfareActivity.TASK_RESULT_DIALOG_TAG));
        assertEquals("30", gifts(activity));
    }

    @Test
    public void browseTaskCountsOnlyAfterItsSeconds() {
        WelfareActivity activity = open();
        // Task 105's action opens the browse guide dialog, whose button text ends with the
        // required 15 s.
        taskRow(activity, 105).getBinding().action.performClick();
        TextView browse = waitForDialog(activity, BrowseThirdPageTipDialog.BrowseThirdPageTipLauncher.getTag()).getView().findViewById(R.id.btn_browse);
        Run.until(() -> browse.getText().toString().endsWith(" Stay 15 s on the page"), 5000);
        // The guide counts down, then opens the page.
        Run.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CDWebViewActivity.class.getName(), page.getComponent().getClassName());

        controller.pause();
        // Pausing, advancing the main looper 5 s and resuming models a short stay on the opened
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.resume();
        // 5 s of 15: not counted, the guide shows again, now without a countdown.
        waitForDialog(activity, BrowseThirdPageTipDialog.BrowseThirdPageTipLauncher.getTag())
                .getView().findViewById(R.id.btn_browse).performClick();
        Run.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        shadowOf(activity).getNextStartedActivity();
        // After 5 s the status stays 0; after the 16 s stay below it becomes 1, and only then does
        // the tap claim.
        assertEquals(0, activity.getAdapter().getItem(position(activity, 105)).getTask().taskStatus);

        controller.pause();
        // 16 s is more than the 15 s required, so on resume the stay counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        controller.resume();
        Run.until(() -> activity.getAdapter().getItem(position(activity, 105)).getTask().taskStatus == 1, 10000);
        // Now "Claim" takes the reward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        taskRow(activity, 105).getBinding().action.performClick();
        waitForDialog(activity, WelfareActivity.TASK_RESULT_DIALOG_TAG);
        // 10 + 15 gives 25 gifts.
        assertEquals("25", gifts(activity));
    }

    @Test
    public void rulesAndAutoExchangeDialogsOpenAndClose() {
        WelfareActivity activity = open();
        // The rules dialog opens from the top question image and closes from its close view; the
        // exchange dialog opens from cdvBgView and its OK button closes it.
        activity.getBinding().questionImgTop.performClick();
        DialogFragment rules = waitForDialog(activity, WelfareActivity.RULE_DIALOG_TAG);
        assertTrue(((TextView) rules.getView().findViewById(R.id.content)).getText().toString().startsWith("Sign in every day"));
        rules.getView().findViewById(R.id.close).performClick();
        Run.until(() -> dialog(activity, WelfareActivity.RULE_DIALOG_TAG) == null, 5000);

        activity.getBinding().cdvBgView.performClick();
        DialogFragment exchange = waitForDialog(activity, WelfareActivity.GIFT_COUNT_DIALOG_TAG);
        assertEquals("OK", ((TextView) exchange.getView().findViewById(R.id.btn_exchange)).getText().toString());
        exchange.getView().findViewById(R.id.btn_exchange).performClick();
        Run.until(() -> dialog(activity, WelfareActivity.GIFT_COUNT_DIALOG_TAG) == null, 5000);
    }

    @Test
    public void adClaimOnlyFromTheRewardMessageThenCoolDown() throws Exception {
        WelfareActivity activity = open();
        WelfareViewModel viewModel = activity.getViewModel();
        // The ad stand-in never rewards: no 9088, no claim.
        viewModel.handleTaskAction(activity.getBinding().welfareList, "ndaction:loadrewardad(scene=welfare_task)", 104, 1, 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(dialog(activity, WelfareActivity.TASK_RESULT_DIALOG_TAG));
        assertEquals("10", gifts(activity));

        // As the ad flow does after a reward: message 9088 runs the pending claim (5307).
        Field handler = WelfareViewModel.class.getDeclaredField("adHandler");
        // The test has no other reference to the private adHandler; sendEmptyMessage queues 9088
        // on that Handler's looper.
        handler.setAccessible(true);
        ((Handler) handler.get(viewModel)).sendEmptyMessage(9088);
        waitForDialog(activity, WelfareActivity.TASK_RESULT_DIALOG_TAG);
        // 10 + 5 gives 15 gifts after the claim.
        assertEquals("15", gifts(activity));

        // The reloaded task is cooling down: a tap only says so.
        Run.until(() -> activity.getAdapter().getItem(position(activity, 104)).getTask().countDown > 0, 10000);
        taskRow(activity, 104).getBinding().action.performClick();
        assertEquals(activity.getString(R.string.watch_freezing_toast), ShadowToast.getTextOfLatestToast());
        // No activity is started; the tap only shows the watch_freezing_toast text.
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }
}
