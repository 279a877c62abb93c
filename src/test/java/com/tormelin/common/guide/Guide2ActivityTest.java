/*
 * Tests a first launch through Guide2Activity against the shared test Server. It shows a privacy
 * dialog; declining finishes the activity, and agreeing opens the Changdu home screen, creates a
 * session and reports the choice and launch events to the server. It also checks that
 * PrivacyAlertDialog.reportPrivacyChoice holds the choice until a user session exists. Server-side
 * results arrive asynchronously, so tests poll Server.profile and Server.events through Run.until.
 */
package com.tormelin.common.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.home.Changdu;
import com.tormelin.home.PrivacyAlertDialog;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.UserSessionInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Guide2ActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app starts: it gives the analytics SDK the server's address then.
        Server.start();
    }

    @Before
    public void setUp() {
        // Each test starts with no session, so a session that appears can only come from this
        // test's own agree flow.
        NetWriter.setSessionID(null);
        // A new analytics user per test keeps one test's reported events out of another's counts.
        Server.newAnalyticsUser();
    }

    private PopupWindow privacyDialog(Guide2Activity activity) {
        // Waits up to 5 s for a popup or for the activity to finish. The returned popup may be
        // null if the activity finished first.
        Run.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null || activity.isFinishing(), 5000);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void appStartsAndWaitsForConsent() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationInit);
        assertNotNull(ApplicationInit.appContext);
        // Nothing user-related is set up before the privacy terms are agreed.
        assertNull(ApplicationInit.getSessionId());
    }

    @Test
    public void disagreeingFinishes() {
        ActivityController<Guide2Activity> controller = Robolectric.buildActivity(Guide2Activity.class).setup();
        Guide2Activity activity = controller.get();
        PopupWindow dialog = privacyDialog(activity);
        assertTrue(dialog.isShowing());
        // button1 declines: the activity finishes and the agreement flag stays false in the
        // default store.
        dialog.getContentView().findViewById(R.id.button1).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(KVFactory.getDefault().getBoolean("hasAgreePrivacyOnDialog", false));
    }

    @Test
    public void agreeingReachesTheHomeScreenAndIsReported() {
        ActivityController<Guide2Activity> controller = Robolectric.buildActivity(Guide2Activity.class).setup();
        Guide2Activity activity = controller.get();
        PopupWindow dialog = privacyDialog(activity);
        TextView message = dialog.getContentView().findViewById(R.id.content);
        // The dialog's message must name the app.
        assertTrue(message.getText().toString().contains(activity.getString(R.string.app_name)));
        dialog.getContentView().findViewById(R.id.button2).performClick();

        // The next activity starts only after asynchronous work, so this waits up to 10 s for it.
        Run.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Changdu.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("cold_launch", false));
        assertTrue(activity.isFinishing());
        assertNotNull(ApplicationInit.getSessionId());
        // The app open is counted exactly once for this start.
        assertEquals(1, ApplicationInit.appOpenCount);
        // Auto-login made the session; the choice (40078, OperateType 2) followed.
        Run.until(() -> {
            try {
                return Server.profile().getBooleanValue("privacyAgreed");
            } catch (Exception e) {
                return false;
            }
        }, 10000);
        // The start's events reached the analytics server.
        Run.until(() -> !Server.events("open_app").isEmpty() && !Server.events("AppLaunch").isEmpty(), 10000);
        // Exactly one AppLaunch event is sent per start.
        assertEquals(1, Server.events("AppLaunch").size());
        assertEquals(ApplicationInit.deviceId, Server.events("AppInfo").get(0).getString("deviceId"));
        // The IdentityLink value must carry the new session id between commas.
        assertTrue(Server.events("IdentityLink").get(0).getString("value").contains("," + ApplicationInit.getSessionId() + ","));
    }

    @Test
    public void theChoiceWaitsForASessionRetryingEvery3s() throws Exception {
        // A unique session id, but no user session info, so the choice has nothing to attach to
        // yet. Sleeping 3.5 s outlasts one retry period, and the server must still hold no choice.
        NetWriter.setSessionID("privacy-wait-" + System.nanoTime());
        SessionManage.sessionInfo = null;
        PrivacyAlertDialog.reportPrivacyChoice(false);
        Thread.sleep(3500);
        Run.until(() -> true, 100);
        assertFalse(Server.profile().containsKey("privacyAgreed"));

        // Supplying a user with the server's userId lets a following retry go through. The
        // reported value must be the false choice made above.
        UserSessionInfo user = new UserSessionInfo();
        user.userId = Server.profile().getLongValue("userId");
        SessionManage.sessionInfo = user;
        Run.until(() -> {
            try {
                return Server.profile().containsKey("privacyAgreed");
            } catch (Exception e) {
                return false;
            }
        }, 8000);
        assertFalse(Server.profile().getBooleanValue("privacyAgreed"));
        // Cleared so later tests do not inherit this user.
        SessionManage.sessionInfo = null;
    }
}
