/*
 * Reads the book's chapter update row by the id in the intent, turns the range of new chapters
 * into plain text rows, and lists them. A tap maps the row's position back to a chapter index by
 * adding the first index, and dispatches a read-online link for that chapter. All of this happens
 * once in onCreate; nothing reloads the list later.
 */
package com.tormelin.zone.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.cdl.CdlInfo;
import com.tormelin.common.BookLoader;
import com.tormelin.db.AppDBHelper;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionHandler;
import com.tormelin.zone.ndaction.ReadOnlineNdAction;

import java.util.ArrayList;
import java.util.List;

/**
 * The new chapters of one book (extra "bookId") as the chapter update check recorded them
 * (ChapterUpdateHelper's row of the book): the newChapterCount last ones, or else those after the
 * chapter its reading link names. A tapped chapter opens in the reader.
 */
public class ChapterAddMoreActivity extends BaseActivity {
    public static final String EXTRA_BOOK_ID = "bookId";

    public static void start(Activity activity, String bookId) {
        activity.startActivity(new Intent(activity, ChapterAddMoreActivity.class).putExtra(EXTRA_BOOK_ID, bookId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_screen);
        String bookId = getIntent().getStringExtra(EXTRA_BOOK_ID);
        CdlInfo info = AppDBHelper.getCdlInfoDao().find(bookId);
        List<String> rows = new ArrayList<>();
        int first = 0;
        if (info != null) {
            // With newChapterCount above 0 the range is the last that many chapters: chapterNum 50
            // and newChapterCount 3 give first 47. Otherwise it starts one past the chapter index
            // of the book built from purchaseUrl, so an index of 44 gives first 45.
            first = info.newChapterCount > 0 ? info.chapterNum - info.newChapterCount : BookLoader.createBook(info.purchaseUrl).getChapterIndex() + 1;
            for (int i = first; i < info.chapterNum; i++) {
                // Rows are numbered from 1, so index 47 shows as chapter 48. The final chapter
                // uses lastChapterName when it is set. When first is not below chapterNum, no rows
                // are added and the empty view shows.
                rows.add(i == info.chapterNum - 1 && info.lastChapterName != null ? info.lastChapterName : getString(R.string.chapter_number, i + 1));
            }
        }
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.chapter_update_title);
        ListView list = findViewById(R.id.list_rows);
        list.setEmptyView(findViewById(R.id.list_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The listener needs a final copy of first; position 0 maps back to chapter index from.
        final int from = first;
        // info is only read on a tap, and rows exist only when info was found.
        list.setOnItemClickListener((parent, view, position, id) -> ActionDispatcher.forActivity(this).dispatch(null,
                ReadOnlineNdAction.buildReadUrl(bookId, info.bookName, from + position), null, new ActionHandler(this)));
    }
}
