/*
 * Helper tied to one BookShelfActivity that launches CDWebViewActivity on the add-book URL, using
 * the activity both as the Intent context and as the starter.
 */
package com.tormelin.bookshelf;

import android.content.Intent;

import com.tormelin.SystemConst;
import com.tormelin.zone.CDWebViewActivity;

public class BookShelfAddBookHelper {

	public static final  String LAST_ADD_BOOK_KEY = "last_add_book!@#";
	
	public BookShelfActivity activity;
	
	public BookShelfAddBookHelper(BookShelfActivity activity) {
		this.activity = activity;
	}
	
	public final void reset() {
	}

	public void openAddBookWebPage() {
        Intent i = new Intent(activity, CDWebViewActivity.class);
        i.putExtra("code_visit_url", SystemConst.URL_ADD_BOOK);
        activity.startActivity(i);
	}
}
