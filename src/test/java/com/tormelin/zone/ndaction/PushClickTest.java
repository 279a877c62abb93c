/*
 * Checks what the Changdu home screen does with the extras of a push it is opened with. setUp
 * registers a test action named openpushed in ActionDispatcher's static actions map, reached by
 * reflection, and each run of that action adds its ActionEntity to ran. An act link, or
 * changdu_uri when there is no act, is dispatched while the home screen starts, and the stored
 * badge count then drops to 0. A plain uri is instead handed to OpenFileActivity, which starts
 * CDWebViewActivity and finishes.
 */
package com.tormelin.zone.ndaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.tormelin.OpenFileActivity;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.BadgeUtils;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.CDWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A push notification's click, handled by the home screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {
    /**
     * setUp replaces the map entry for each test, so the action always records into the current
     * test instance's list.
     */
    private final List<ActionEntity> ran = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static java.util.Map<String, java.util.function.Supplier<BaseNdAction>> actions() throws Exception {
        java.lang.reflect.Field field = ActionDispatcher.class.getDeclaredField("actions");
        field.setAccessible(true);
        return (java.util.Map<String, java.util.function.Supplier<BaseNdAction>>) field.get(null);
    }

    @Before
    public void setUp() throws Exception {
        Server.start();
        // An action for the pushes to name (the real ones are registered by the nd-action area).
        actions().put("openpushed", () -> new BaseNdAction() {
            public String getActionName() {
                return "openpushed";
            }

            public int execute(WebView webView, ActionEntity entity, ActionHandler handler) {
                return executeWithoutView(entity, handler);
            }

            public int executeWithoutView(ActionEntity entity, ActionHandler handler) {
                ran.add(entity);
                return 0;
            }
        });
    }

    private Activity homeWith(Intent push) {
        // Only the push's extras are copied into a fresh intent, and that intent is what the home
        // screen starts with.
        Intent intent = new Intent().putExtras(push);
        // The home screen runs the push it was opened with.
        return Robolectric.buildActivity(Changdu.class, intent).setup().get();
    }

    @Test
    public void pushClickRunsItsActAndClearsTheBadge() {
        KVFactory.getDefault().putInt(BadgeUtils.BADGE_COUNT_KEY, 4);
        homeWith(new Intent().putExtra("act", "ndaction:openpushed(bookId=77)").putExtra("push_title", "New chapter"));
        // Checked straight after setup, so the act ran exactly once while the home screen started.
        assertEquals(1, ran.size());
        assertEquals("77", ran.get(0).getParam("bookId"));
        // The badge reset can come later, so the count is polled for up to five seconds.
        Run.until(() -> KVFactory.getDefault().getInt(BadgeUtils.BADGE_COUNT_KEY, -1) == 0, 5000);
    }

    @Test
    public void changduUriIsRunWhenThereIsNoAct() {
        homeWith(new Intent().putExtra("changdu_uri", "ndaction:openpushed(bookId=5)"));
        assertEquals("5", ran.get(0).getParam("bookId"));
    }

    @Test
    public void aPlainUriIsOpenedThroughOpenFileActivity() {
        // A plain https link runs no action; the home screen starts OpenFileActivity with it
        // instead.
        Activity home = homeWith(new Intent().putExtra("uri", "https://localhost/news"));
        assertTrue(ran.isEmpty());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(OpenFileActivity.class.getName(), open.getComponent().getClassName());

        Activity opener = Robolectric.buildActivity(OpenFileActivity.class, open).setup().get();
        // OpenFileActivity is already finishing after its own setup, having started the web page
        // screen.
        assertTrue(opener.isFinishing());
        assertEquals(CDWebViewActivity.class.getName(), shadowOf(opener).getNextStartedActivity().getComponent().getClassName());
    }
}
