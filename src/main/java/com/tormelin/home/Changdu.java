package com.tormelin.home;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.NavigationHelper;
import com.tormelin.common.guide.NotificationIntentHandler;
import com.tormelin.mainutil.DateFormatHolder;
import com.tormelin.storage.KVFactory;
import com.tormelin.welfare.WelfareActivity;
import com.tormelin.zone.BookStoreActivity;

/**
 * The home screen: its tab bar opens the main pages; at start it runs the home dialogs (update
 * check, notification permission), the push a notification tap brought, and the reminder.
 */
public class Changdu extends ActivityGroup {
    public static final String TAB_WELFARE = "welfare";

    /** The pages of the tab bar: the tab name NavigationHelper uses, its label and its screen. */
    static final String[] TABS = {NavigationHelper.TAB_STORE, NavigationHelper.TAB_SHELF, TAB_WELFARE};
    static final int[] TAB_LABELS = {R.string.home_tab_store, R.string.home_tab_shelf, R.string.home_tab_welfare};
    static final Class<?>[] TAB_PAGES = {BookStoreActivity.class, com.tormelin.bookshelf.BookShelfActivity.class, WelfareActivity.class};

    private GoogleAppUpdateHandler updateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
        LinearLayout tabs = findViewById(R.id.home_tabs);
        for (int i = 0; i < TABS.length; i++) {
            final String tab = TABS[i];
            TextView button = new TextView(this);
            button.setText(TAB_LABELS[i]);
            button.setGravity(android.view.Gravity.CENTER);
            button.setTag(tab);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTab(tab, null);
                }
            });
            View cell = button;
            if (TAB_WELFARE.equals(tab)) {
                // The welfare tab carries the sign-in tip over its label.
                cell = getLayoutInflater().inflate(R.layout.home_tab_welfare, tabs, false);
                ((ViewGroup) cell).addView(button, 0);
            }
            tabs.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        // The tip shows on a day the welfare page has not been seen (WelfareActivity.recordSignTipDate).
        setSignTipVisible(!DateFormatHolder.getInstance().getDayFormat().format(new java.util.Date())
                .equals(KVFactory.getByName("CIRCLE").getString("KEY_TAB_SIGN_TIP_DATE", "")));

        new DialogQueue(this)
                .add(GoogleAppUpdateHandler.class, new DialogQueue.Step() {
                    @Override
                    public void run(android.app.Activity activity, DialogQueue queue) {
                        updateHandler = new GoogleAppUpdateHandler(activity, queue);
                        updateHandler.checkUpdateDaily();
                    }
                })
                .add(PermissionNotificationDialog.class, new DialogQueue.Step() {
                    @Override
                    public void run(android.app.Activity activity, DialogQueue queue) {
                        PermissionNotificationDialog.showIfNeeded(activity);
                    }
                })
                .start();
        LocalNotification.scheduleRepeatNotification();
        if (getIntent().getStringExtra(NavigationHelper.EXTRA_TAB) == null) {
            // Without a tab asked for, the first page shows.
            openTab(TABS[0], null);
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** A push tapped, or a page asked for by NavigationHelper. */
    private void handleIntent(Intent intent) {
        NotificationIntentHandler.handleNotificationIntent(this, intent);
        String tab = intent.getStringExtra(NavigationHelper.EXTRA_TAB);
        if (tab != null) {
            openTab(tab, intent.getExtras());
        }
    }

    /** Opens the page of the tab; extras (such as the store channel) go with it. */
    public void openTab(String tab, Bundle extras) {
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].equals(tab)) {
                Intent page = new Intent(this, TAB_PAGES[i]);
                if (extras != null) {
                    page.putExtras(extras);
                }
                // The page shows in home_content under the tab bar, one page per tab.
                ViewGroup content = findViewById(R.id.home_content);
                content.removeAllViews();
                content.addView(getLocalActivityManager().startActivity(tab, page).getDecorView(),
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAppUpdateHandler.checkDownloadedUpdate(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (updateHandler != null) {
            updateHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        if (updateHandler != null) {
            updateHandler.release();
        }
        super.onDestroy();
    }

    /** Local broadcast: a page started scrolling, so the home screen's floating views hide. */
    public static final String HIDE_ACTION = "com.tormelin.home.HIDE";

    /** Shows or hides the sign-in tip on the welfare tab (@id/home_sign_tip). */
    public void setSignTipVisible(boolean visible) {
        android.view.View tip = findViewById(R.id.home_sign_tip);
        if (tip != null) {
            tip.setVisibility(visible ? android.view.View.VISIBLE : android.view.View.GONE);
        }
    }

    /** The shelf's add menu asks for a book to add: the shelf page's add-book page opens. */
    public void onAddLocalBook() {
        android.app.Activity page = getCurrentActivity();
        if (page instanceof com.tormelin.bookshelf.BookShelfActivity) {
            ((com.tormelin.bookshelf.BookShelfActivity) page).addBookHelper.openAddBookWebPage();
        }
    }
}
