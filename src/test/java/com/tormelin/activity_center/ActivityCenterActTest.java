/*
 * Drives the activity center screen against the test server. The test waits for the list to fill,
 * pages through it with the view model, and clicks rows and the top-right icon. Run.until polls
 * each condition while views update from background loads. The activity's shadow records the
 * intent each click starts, so the target class and extras are checked without launching the
 * target.
 */
package com.tormelin.activity_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.SamsDetailActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class ActivityCenterActTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        NetWriter.setSessionID("activity-center");
    }

    @Test
    public void listsPagesAndOpensAnItem() {
        ActivityCenterAct activity = Robolectric.buildActivity(ActivityCenterAct.class).setup().get();
        Run.until(() -> activity.findViewById(R.id.activity_list) != null, 10000);
        RecyclerView list = activity.findViewById(R.id.activity_list);
        // The first page holds 20 items, and the load-more switch is still on after it.
        Run.until(() -> list.getAdapter().getItemCount() == 20, 10000);
        // ViewModelProvider keyed on the activity returns the same view model the screen uses, so
        // loadNextPage below drives the screen's own list.
        ActivityCenterViewModel viewModel = new ViewModelProvider(activity).get(ActivityCenterViewModel.class);
        assertTrue(viewModel.getLoadMoreSwitch().getValue());

        // The second page is the last (5 of 20): loading more is switched off.
        viewModel.loadNextPage();
        Run.until(() -> list.getAdapter().getItemCount() == 25, 10000);
        assertFalse(viewModel.getLoadMoreSwitch().getValue());
        // With items in the list, the empty view stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());

        // The view holder exists only once the RecyclerView has laid out row 0, so the click waits
        // for that.
        Run.until(() -> list.findViewHolderForAdapterPosition(0) != null, 5000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CDWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The first item opens the web view with that item's URL, passed under KEY_URL.
        assertEquals("https://localhost/activity/1", next.getStringExtra(CDWebViewActivity.KEY_URL));
    }

    @Test
    public void theTopRightIconOpensTheOfficialAccount() {
        ActivityCenterAct activity = Robolectric.buildActivity(ActivityCenterAct.class).setup().get();
        Run.until(() -> activity.findViewById(R.id.iv_xiaoan) != null, 10000);
        activity.findViewById(R.id.iv_xiaoan).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SamsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The official account reaches SamsDetailActivity as a serialized UserInfo, and its
        // nickName identifies which account was opened.
        assertEquals("Tormelin", ((UserInfo) next.getSerializableExtra(SamsDetailActivity.EXTRA_USER)).nickName);
    }
}
