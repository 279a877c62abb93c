/*
 * Robolectric tests of the settings, account security and QA config screens, run against the local
 * book server. Before each test, setUp gives the app a new session id, moves the clock well
 * forward, drops the stored session and waits for a fresh one. A test opens a screen through its
 * static start method, clicks views, and then checks the launches, dialogs and toasts that
 * Robolectric records. Results that arrive later are polled with Run.until, which also runs the
 * paused main looper. Between repeated clicks on one view the clock is moved a second forward, so
 * each click is handled.
 */
package com.tormelin.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.UserGradeWindow;
import com.tormelin.mainutil.SessionUtils;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.qaconfig.QAConfigDialog;
import com.tormelin.setting.qaconfig.QAConfigHelp;
import com.tormelin.setting.qaconfig.data.QASelConfigBean;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;
import com.tormelin.utils.dialog.CommonDialog;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

import fileconfig.FileSetup;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /** Click throttles remember the clock across tests; each test starts later than the last. */
    private static final AtomicLong minutes = new AtomicLong();
    /**
     * start() and started() read launches from this application's shadow, so they also see
     * activities that a screen starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain activity whose only use is as the context that launches the first screen under test.
     */
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // Server.start creates the server only on its first call, but sets the URL properties on
        // every call.
        Server.start();
        // A nanoTime suffix makes each test talk to the server under a session id that no earlier
        // test used.
        NetWriter.setSessionID("settings-" + System.nanoTime());
        // The jump grows with each test: the first test moves the clock 10 minutes, the second 20
        // more, the third 30 more.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes.incrementAndGet() * 10));
        // Clearing the saved session first makes refreshLoginState fetch a new session rather than
        // reuse one left by the previous test.
        SessionManage.save(null);
        SessionUtils.refreshLoginState();
        // sessionInfo fills in off the main thread, so the later steps wait for it for up to 5 s.
        Run.until(() -> SessionManage.sessionInfo != null, 5000);
        // setup() runs create, start and resume, so the host is in the resumed state before it
        // launches anything.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the next pending launch, checks that it targets the given screen, and builds that
     * screen from the same intent so its extras arrive. If nothing was launched, the intent is
     * null and the call throws.
     */
    private <T> T start(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The raw Class cast satisfies buildActivity's Activity bound for a generic T, and the
        // result is an unchecked cast back to T.
        return (T) Robolectric.buildActivity((Class) screen, intent).setup().get();
    }

    /**
     * Consumes the next pending launch and returns its class name, or null when nothing was
     * launched.
     */
    private String started() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void settingsPageShowsTheVersionAndOpensItsEntries() throws Exception {
        SettingFirstPageActivity.start(host);
        SettingFirstPageActivity page = start(SettingFirstPageActivity.class);
        TextView about = page.findViewById(R.id.about_group).findViewById(R.id.value);
        // The about row gets its version text only after the looper runs, so the test polls for it
        // instead of reading it at once.
        Run.until(() -> "V1.0.0".equals(about.getText().toString()), 5000);

        // With the cache directory emptied, the first click finds nothing to clear and shows only
        // the cache-empty toast.
        for (File f : app.getCacheDir().listFiles()) {
            f.delete();
        }
        page.findViewById(R.id.clear_cache_group).performClick();
        Run.until(() -> app.getString(R.string.tv_cache_empty).equals(ShadowToast.getTextOfLatestToast()), 5000);
        // 2048 zero bytes make the cache non-empty, so the next click opens ClearCacheActivity
        // instead of showing a toast.
        Files.write(new File(app.getCacheDir(), "page.tmp").toPath(), new byte[2048]);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        page.findViewById(R.id.clear_cache_group).performClick();
        // Polled, because the launch comes only after the looper has run.
        Run.until(() -> ClearCacheActivity.class.getName().equals(started()), 5000);

        page.findViewById(R.id.terms_group).performClick();
        TermsActivity terms = start(TermsActivity.class);
        terms.findViewById(R.id.terms_parent_group).performClick();
        // The web view launch is recorded on the application as well, and its URL extra must be
        // the agreement URL string.
        assertEquals(app.getString(R.string.agreement_url), shadowOf(app).getNextStartedActivity().getStringExtra(com.tormelin.zone.CDWebViewActivity.KEY_URL));

        page.findViewById(R.id.about_group).performClick();
        assertEquals("com.tormelin.AboutActivity", started());
        page.findViewById(R.id.read_setting_group).performClick();
        assertEquals(SettingAll.class.getName(), started());
    }

    /**
     * Without a bound email, the switch button first shows a dialog, and only its first button
     * leads to account switching.
     */
    @Test
    public void switchAccountAsksFirstWhenNoContactIsBound() {
        SettingFirstPageActivity.start(host);
        SettingFirstPageActivity page = start(SettingFirstPageActivity.class);
        page.findViewById(R.id.switch_btn).performClick();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_button1).performClick();
        // That screen is started for a result, so it is read from the page's own shadow queue.
        assertEquals(SwitchAccountActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Setting an email on the live session and reloading the user info makes the screen treat
        // a contact as bound.
        SessionManage.sessionInfo.email = "wren@example.com";
        page.loadUserInfo();
        Run.until(() -> page.findViewById(R.id.email_group).<TextView>findViewById(R.id.value).getText().toString().startsWith("wren@"), 5000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        page.findViewById(R.id.switch_btn).performClick();
        // With an email bound, the click launches at once with request code 1100, and no dialog
        // button is pressed.
        assertEquals(1100, shadowOf(page).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void deletingTheAccountNeedsConfirmationAndLeavesANewVisitor() {
        // The current user id is kept so the test can prove that cancelling keeps it and
        // confirming replaces it.
        long userId = SessionManage.sessionInfo.userId;
        AccountSecurityActivity.Companion.start(host);
        AccountSecurityActivity screen = start(AccountSecurityActivity.class);

        screen.findViewById(R.id.delete_account_parent_group).performClick();
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        // The second button cancels: the dialog closes and the session stays the same user.
        confirm.findViewById(R.id.dialog_button2).performClick();
        assertFalse(confirm.isShowing());
        assertEquals(userId, SessionManage.sessionInfo.userId);

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.findViewById(R.id.delete_account_parent_group).performClick();
        ((CommonDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_button1).performClick();
        // After confirming, the server's answer shows a UserGradeWindow, and by then the screen
        // has stopped waiting.
        Run.until(() -> ShadowDialog.getLatestDialog() instanceof UserGradeWindow, 5000);
        assertFalse(screen.isWaiting());
        ShadowDialog.getLatestDialog().findViewById(R.id.user_grade_ok).performClick();
        // Pressing OK ends with a new guest session, so the test polls until isGuest holds.
        Run.until(() -> SessionManage.sessionInfo != null && SessionManage.sessionInfo.isGuest, 5000);
        assertTrue(screen.isFinishing());
        // The new visitor has a different id, no money and a toast saying so, and the screen
        // finishes.
        assertTrue(SessionManage.sessionInfo.userId != userId);
        assertEquals(0, SessionManage.sessionInfo.money);
        assertEquals(app.getString(R.string.after_logoff_new_visitor), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qaConfigDialogShowsTheEnvironmentsOfItsFile() throws Exception {
        // A config with one environment, so the spinner should hold the "no set" entry plus that
        // one name, two items in all.
        Files.write(new File(FileSetup.getDataDir(), "QA_CONFIG.json").toPath(),
                "{\"hosts\":[{\"env\":\"staging\",\"hostList\":[\"api.example.com_127.0.0.1:9\"]}]}".getBytes("UTF-8"));
        // A saved selection with retry on, which the dialog must show as the checked retry switch.
        QASelConfigBean saved = new QASelConfigBean();
        saved.setRetry(true);
        QAConfigHelp.saveSelConfig(saved);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        QAConfigDialog dialog = QAConfigDialog.Companion.show2(activity);
        // The dialog's view exists only after the fragment transaction runs on the looper, so the
        // test polls for both the view and the spinner count.
        Run.until(() -> dialog.getView() != null && ((Spinner) dialog.getView().findViewById(R.id.spinner_env)).getCount() == 2, 5000);
        Spinner spinner = dialog.getView().findViewById(R.id.spinner_env);
        assertEquals("no set", spinner.getItemAtPosition(0));
        assertEquals("staging", spinner.getItemAtPosition(1));
        assertTrue(((SwitchCompat) dialog.getView().findViewById(R.id.switch_retry)).isChecked());
        assertNotNull(QAConfigHelp.getSelConfig());
    }
}
