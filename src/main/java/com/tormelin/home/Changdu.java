package com.tormelin.home;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.tormelin.R;

/**
 * The home screen: hosts the main pages as child activities.
 */
public class Changdu extends ActivityGroup {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_home);
    }

    /** Local broadcast: a page started scrolling, so the home screen's floating views hide. */
    public static final String HIDE_ACTION = "com.tormelin.home.HIDE";

    /** The shelf's add menu asks for a book to add: the shelf page's add-book page opens. */
    public void onAddLocalBook() {
        android.app.Activity page = getCurrentActivity();
        if (page instanceof com.tormelin.bookshelf.BookShelfActivity) {
            ((com.tormelin.bookshelf.BookShelfActivity) page).addBookHelper.openAddBookWebPage();
        }
    }
}
