/*
 * Robolectric tests of the app-score dialog fragment shown through DialogFragmentHelper over a
 * FileBrowser. newDialog fills a view holder with a title and content, then hands that holder to a
 * new AppScoreDialog. One test checks the bound title, that a touch outside does not cancel it,
 * and that the close button removes it. The other shows two dialogs under one tag and expects a
 * single fragment.
 */
package com.tormelin.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.frame.dialogfragment.DialogFragmentHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.testsupport.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppScoreDialogTest {

    private static AppScoreDialog newDialog(FragmentActivity activity, String title) {
        // The holder receives its data before it is attached to the dialog.
        AppScoreDialogViewHolder holder = new AppScoreDialogViewHolder(activity);
        ProtocolData.AppEvaluate_Response data = new ProtocolData.AppEvaluate_Response();
        data.title = title;
        data.content = "How do you like reading here?";
        holder.setData(data);
        AppScoreDialog dialog = new AppScoreDialog();
        dialog.setViewHolder(holder);
        return dialog;
    }

    @Test
    public void scoreDialogOpensAndIgnoresTouchOutside() {
        FragmentActivity activity = Robolectric.buildActivity(FileBrowser.class).setup().get();
        AppScoreDialog dialog = newDialog(activity, "Enjoying the app?");
        // The factory ignores its activity argument and returns the dialog built above, so the
        // test keeps a reference to it.
        DialogFragmentHelper.show(activity, a -> dialog, "app_score");
        Run.until(() -> dialog.getDialog() != null && dialog.getDialog().isShowing(), 5000);

        TextView title = dialog.getDialog().findViewById(R.id.score_title);
        assertEquals("Enjoying the app?", title.getText().toString());
        assertFalse(shadowOf(dialog.getDialog()).isCancelableOnTouchOutside());

        dialog.getDialog().findViewById(R.id.score_close).performClick();
        // Closing removes the fragment, so the "app_score" tag no longer finds anything.
        Run.until(() -> activity.getSupportFragmentManager().findFragmentByTag("app_score") == null, 5000);
    }

    @Test
    public void dialogShownTwiceWithOneTagLeavesOne() {
        FragmentActivity activity = Robolectric.buildActivity(FileBrowser.class).setup().get();
        java.util.concurrent.atomic.AtomicInteger built = new java.util.concurrent.atomic.AtomicInteger();
        // The counter records factory calls. Both shows are expected to build a dialog (built ==
        // 2), yet only one fragment stays.
        DialogFragmentHelper.show(activity, a -> { built.incrementAndGet(); return newDialog(activity, "first"); }, "app_score");
        DialogFragmentHelper.show(activity, a -> { built.incrementAndGet(); return newDialog(activity, "second"); }, "app_score");
        Run.until(() -> built.get() == 2 && !tagged(activity).isEmpty()
                && ((AppScoreDialog) tagged(activity).get(0)).getDialog() != null, 5000);
        // One more second of looper time lets a late add show up before the fragments are counted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        assertEquals(1, tagged(activity).size());
        assertTrue(((AppScoreDialog) tagged(activity).get(0)).getDialog().isShowing());
    }

    /**
     * findFragmentByTag returns just one fragment, so the test walks every fragment to count
     * duplicates under the "app_score" tag.
     */
    private static java.util.List<Fragment> tagged(FragmentActivity activity) {
        java.util.List<Fragment> list = new java.util.ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if ("app_score".equals(f.getTag())) {
                list.add(f);
            }
        }
        return list;
    }
}
