/*
 * Robolectric test of VipBoolListActivity, run as one ordered sequence against the local server.
 * The title comes from the TITLE_KEY extra, and the first tab loads 10 books. loadMoreData on the
 * activity's VipBookListViewModel raises the count to 13 and turns the load-more switch off.
 * Tapping the second tab replaces the list with 1 book. The search button starts a search intent
 * flagged as the VIP area. Each count check relies on the load before it, so the steps cannot be
 * reordered.
 */
package com.tormelin.vip.booklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.frameutil.PageLauncher;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VipBoolListActivityTest {
    @Before
    public void setUp() throws Exception {
        Server.start();
        NetWriter.setSessionID("vip-books");
    }

    @Test
    public void tabsBooksPagesAndSearch() {
        Intent intent = new Intent().putExtra(VipBoolListActivity.TITLE_KEY, "VIP books");
        VipBoolListActivity activity = Robolectric.buildActivity(VipBoolListActivity.class, intent).setup().get();
        // The book list view is waited for first, because the list and tab RecyclerViews are
        // looked up right after this.
        Run.until(() -> activity.findViewById(R.id.book_list) != null, 10000);
        RecyclerView tabs = activity.findViewById(R.id.tab_list);
        RecyclerView books = activity.findViewById(R.id.book_list);
        Run.until(() -> books.getAdapter().getItemCount() == 10, 10000);
        assertEquals("VIP books", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(2, tabs.getAdapter().getItemCount());

        // Asking a ViewModelProvider owned by the activity returns that owner's existing instance
        // of this class, which lets the test's loadMoreData reach the list on screen.
        VipBookListViewModel viewModel = new ViewModelProvider(activity).get(VipBookListViewModel.class);
        viewModel.loadMoreData();
        Run.until(() -> books.getAdapter().getItemCount() == 13, 10000);
        // After the second page the switch reads false, so no further page is offered.
        assertFalse(viewModel.getLoadMoreSwitch().getValue());

        // The tab's view holder may not be laid out yet, and clicking through a null holder would
        // throw.
        Run.until(() -> tabs.findViewHolderForAdapterPosition(1) != null, 5000);
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        Run.until(() -> books.getAdapter().getItemCount() == 1, 10000);
        Run.until(() -> !activity.isWaiting(), 5000);

        activity.findViewById(R.id.search).performClick();
        // Robolectric records started activities instead of launching them, so the search intent
        // is read back from the shadow.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageLauncher.ACTION_SEARCH, search.getAction());
        // The extra defaults to 0 when absent, so reading 1 proves the VIP-area flag was set.
        assertEquals(1, search.getIntExtra("isviparea", 0));
    }
}
