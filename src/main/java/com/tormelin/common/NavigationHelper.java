package com.tormelin.common;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.home.Changdu;

/**
 * Goes back to a page of the home screen: the home screen is brought to the front with the page
 * to show in the extra {@link #EXTRA_TAB}.
 */
public class NavigationHelper {
    public static final String EXTRA_TAB = "tab";
    public static final String EXTRA_STORE_CHANNEL = "store_channel";
    public static final String TAB_SHELF = "shelf";
    public static final String TAB_STORE = "store";

    public static void toBookShelf(Activity activity) {
        activity.startActivity(homeIntent(activity, TAB_SHELF));
    }

    /** channel: the store's channel to show, -1 for the one shown last. */
    public static void toBookStore(Activity activity, int channel) {
        activity.startActivity(homeIntent(activity, TAB_STORE).putExtra(EXTRA_STORE_CHANNEL, channel));
    }

    private static Intent homeIntent(Activity activity, String tab) {
        return new Intent(activity, Changdu.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .putExtra(EXTRA_TAB, tab);
    }
}
