/*
 * Drives the language-picker screen through Robolectric against the test server. Setup launches
 * the picker from a plain activity using the intent that start records, then waits for three
 * language rows and for the network probe to report the server reachable. The tests cover four
 * cases. The current language (id 1, first row) is preselected and the confirm button is dimmed.
 * Confirming it does nothing. Choosing another row saves the new id, switches the locale and opens
 * the shelf tab. A failed switch removes the spinner and keeps the old id.
 */
package com.tormelin.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.Constants;
import com.tormelin.changdulib.LanguageUtils;
import com.tormelin.home.Changdu;
import com.tormelin.mvp.changelanguage.ChangeLanguageActivity;
import com.tormelin.net.utils.NetUtil;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageActivityTest {
    private ChangeLanguageActivity screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // Language id 1 makes the first row the current one, which the selection and refusal tests
        // rely on.
        ApplicationInit.languageId = 1;
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ChangeLanguageActivity.start(home);
        // The picker is built from the intent the home activity recorded, so whatever extras start
        // put on it are kept.
        screen = Robolectric.buildActivity(ChangeLanguageActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        list = screen.findViewById(R.id.language_list);
        Run.until(() -> list.getChildCount() == 3, 5000);
        // The network probe (the server's address) may still hold another test's answer.
        Run.until(NetUtil::isNetworkAvailable, 5000);
    }

    private View sure() {
        return screen.findViewById(R.id.sure);
    }

    @Test
    public void listsTheLanguagesWithTheCurrentOneChosen() {
        assertTrue(list.getChildAt(0).isSelected());
        // Alpha 0.5 marks the button as inactive while the chosen row is still the current
        // language.
        assertEquals(0.5f, sure().getAlpha(), 0.01f);
    }

    @Test
    public void theCurrentLanguageIsRefused() {
        sure().performClick();
        assertNull(screen.findViewById(R.id.waiting));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // 0 is the default given to getInt, so reading 0 shows the language key was not written.
        assertEquals(0, KVFactory.getDefault().getInt(Constants.LANGUAGE_KEY, 0));
    }

    @Test
    public void switchingToAnotherLanguageSavesItAndGoesToTheShelf() {
        list.getChildAt(1).performClick();
        assertEquals(1f, sure().getAlpha(), 0.01f);
        sure().performClick();
        assertNotNull(screen.findViewById(R.id.waiting));

        Run.until(() -> shadowOf(screen).peekNextStartedActivity() != null, 5000);
        Intent shelf = shadowOf(screen).getNextStartedActivity();
        assertEquals(Changdu.class.getName(), shelf.getComponent().getClassName());
        assertEquals(com.tormelin.common.NavigationHelper.TAB_SHELF, shelf.getStringExtra(com.tormelin.common.NavigationHelper.EXTRA_TAB));
        // The second row maps to language id 2 and locale "es"; the global id, the stored key and
        // the locale must all agree.
        assertEquals(2, ApplicationInit.languageId);
        assertEquals(2, KVFactory.getDefault().getInt(Constants.LANGUAGE_KEY, 0));
        assertEquals("es", LanguageUtils.getLanguage(screen));
        assertNull(screen.findViewById(R.id.waiting));
        assertEquals(screen.getString(R.string.switch_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedSwitchTakesTheSpinnerDown() {
        list.getChildAt(2).performClick();
        String server = System.getProperty("tormelin.server.url");
        // Nothing listens on port 1 of the loopback address, so the switch request fails to
        // connect. The finally block restores the real URL so later code reaches the server again.
        System.setProperty("tormelin.server.url", "http://127.0.0.1:1/");
        try {
            sure().performClick();
            Run.until(() -> screen.findViewById(R.id.waiting) == null, 5000);
        } finally {
            System.setProperty("tormelin.server.url", server);
        }
        // The id is still 1, the value setUp chose, so the failure left the language unchanged.
        assertEquals(1, ApplicationInit.languageId);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
