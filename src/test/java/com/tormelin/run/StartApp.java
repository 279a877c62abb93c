/*
 * A single run with no assertions that walks start-up to the home page and prints each screen's
 * visible texts and the analytics events received.
 */
package com.tormelin.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.guide.Guide2Activity;
import com.tormelin.testsupport.Run;
import com.tormelin.testsupport.Server;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test suite): starts the book server stand-in, the
 * app from its manifest (ApplicationInit) and launcher (Guide2Activity), agrees to the privacy
 * terms and follows the app to the home screen, printing what each screen shows and the start's
 * analytics events as the server received them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        Server.start();
    }

    @Test
    public void start() throws Exception {
        // This is called before the launcher is built, so the events read at the end come from
        // this start.
        Server.newAnalyticsUser();
        System.out.println("== Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity guide = Robolectric.buildActivity(Guide2Activity.class).setup().get();
        // The privacy terms show as a popup window after the launcher is set up; the launcher is
        // printed only once the popup exists.
        Run.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000);
        print("Launcher: " + guide.getClass().getSimpleName(), guide.getWindow().getDecorView());
        PopupWindow privacy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        print("Privacy dialog", privacy.getContentView());
        System.out.println("-> tap Agree");
        // button2 is the popup's Agree button.
        privacy.getContentView().findViewById(R.id.button2).performClick();
        // Peeking leaves the started intent in the queue, so getNextStartedActivity on the next
        // line can take it.
        Run.until(() -> shadowOf(guide).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(guide).getNextStartedActivity();
        // The activity class is loaded from the intent's component by name. asSubclass throws
        // ClassCastException if that class is not an Activity.
        Activity home = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        Run.until(() -> true, 0);
        print("Home screen: " + home.getClass().getSimpleName(), home.getWindow().getDecorView());
        // The home activity is cast to ActivityGroup, and its current child activity is the page
        // printed below.
        Activity page = ((ActivityGroup) home).getCurrentActivity();
        // Polls until 3 seconds of wall-clock time have passed, giving the page time to load
        // before it is printed.
        long end = System.currentTimeMillis() + 3000;
        Run.until(() -> System.currentTimeMillis() > end, 10000);
        print("Home page: " + page.getClass().getSimpleName(), page.getWindow().getDecorView());
        // The run waits for open_app to reach the server, then prints four event kinds in a fixed
        // order, with every event of each kind.
        Run.until(() -> !Server.events("open_app").isEmpty(), 10000);
        System.out.println("== Analytics events the server received");
        for (String event : new String[]{"AppLaunch", "AppInfo", "IdentityLink", "open_app"}) {
            for (com.alibaba.fastjson.JSONObject properties : Server.events(event)) {
                System.out.println("   " + event + " " + properties);
            }
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root, "   ");
    }

    /**
     * Views that are not VISIBLE are skipped along with their whole subtree. Non-empty TextView
     * texts print depth-first, all at the same indent.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
