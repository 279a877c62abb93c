/*
 * Checks a later start: with privacy already agreed and the open count at 1, Guide2Activity shows
 * the server's splash ad with a countdown, and then opens the home screen. The test raises the
 * open count to at least 2 on the way.
 */
package com.tormelin.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.guide.Guide2Activity;
import com.tormelin.home.Changdu;
import com.tormelin.storage.KVFactory;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A later start shows the splash, with the server's splash ad counting down. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void laterStartShowsTheSplashAdCountingDown() throws Exception {
        Server.start();
        // These flags are set before onPrivacyAgreed, so the app starts as it would for a
        // returning user who has agreed.
        KVFactory.getDefault().putBoolean("hasAgreePrivacyOnDialog", true);
        KVFactory.getByName("setting").putInt(Guide2Activity.APP_OPEN_COUNT_KEY, 1);
        ApplicationInit.onPrivacyAgreed((ApplicationInit) RuntimeEnvironment.getApplication());

        Guide2Activity guide = Robolectric.buildActivity(Guide2Activity.class).setup().get();
        // The splash asks 10021 as it opens; its clock stands still until the answer is in.
        long end = System.currentTimeMillis() + 10000;
        // idle() runs only tasks that are already due and leaves the shadow clock alone, so the
        // countdown cannot move before the ad is seen. Run.until would move the clock 50 ms on
        // each pass.
        while (guide.findViewById(R.id.splash_countdown) == null
                || guide.findViewById(R.id.splash_countdown).getVisibility() != View.VISIBLE) {
            // The test fails after 10 s of real time if the countdown never becomes visible.
            assertTrue("no splash ad", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(View.VISIBLE, guide.findViewById(R.id.splash_ad).getVisibility());
        List<String> shown = new ArrayList<>();
        TextView countdown = guide.findViewById(R.id.splash_countdown);
        // Records each new countdown text once, until some launch is pending; peek leaves that
        // launch in place for the check below.
        Run.until(() -> {
            String text = countdown.getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text)) shown.add(text);
            return shadowOf(guide).peekNextStartedActivity() != null;
        }, 10000);
        // 3 s, 2 s, 1 s (and 0 s while the guide finishes), then the home screen.
        assertEquals("[3 s, 2 s, 1 s]", shown.subList(0, 3).toString());
        assertEquals(Changdu.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The open count started at 1, so this start must have raised it.
        assertTrue(ApplicationInit.appOpenCount >= 2);
    }
}
