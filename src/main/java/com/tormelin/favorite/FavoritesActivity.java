/*
 * Fills two parallel lists in onCreate: one label and one action per row, at the same index. The
 * intent picks one of three sources. The favorite database is used when the meta extra names
 * favorite, the notes when show_view is 1, and the history database otherwise. Both lists are
 * filled before the ArrayAdapter is built over rows, and a row click runs the action at the
 * clicked position.
 */
package com.tormelin.favorite;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.BookNoteHelper;
import com.tormelin.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.ReadingIntents;
import com.tormelin.common.BookLoader;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.entity.History;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.favorite.data.OnlineFavorite;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionHandler;
import com.tormelin.zone.ndaction.ReadOnlineNdAction;
import com.tormelin.zone.novelzone.ChapterDownloadUtil;
import com.tormelin.zone.personal.MetaDetail;
import com.tormelin.zone.personal.MetaDetailHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's reading history (show_view 0; history_amount, when above 0, is how many books it
 * shows), bookmarks and notes (show_view 1) or favorites, the saved reading places (meta
 * "favorite"). A tapped row opens its book in the reader at its place.
 */
public class FavoritesActivity extends BaseActivity {
    public static final String EXTRA_SHOW_VIEW = "show_view";
    public static final String EXTRA_HISTORY_AMOUNT = "history_amount";

    /**
     * rows and opens must grow together, since a click takes its position in rows as an index into
     * opens; an entry in one without the other would run another row's action or go out of range.
     */
    private final List<String> rows = new ArrayList<>();
    private final List<Runnable> opens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_screen);
        int title;
        // The meta check comes first, so a favorite meta wins over any show_view value.
        if (MetaDetail.Meta.favorite.name().equals(getIntent().getStringExtra(MetaDetailHelper.EXTRA_META))) {
            title = R.string.favorite_title;
            for (OnlineFavorite place : DatabaseManager.getFavoriteDatabase().loadAll()) {
                addBook(place.bookId, place.actionUrl);
            }
        } else if (getIntent().getIntExtra(EXTRA_SHOW_VIEW, 0) == 1) {
            title = R.string.bookmark_title;
            for (BookNoteBean note : BookNoteHelper.loadAllNotes()) {
                // Chapter indexes are zero-based and the row shows them one-based, so chapterIndex
                // 0 displays as chapter 1.
                rows.add(getString(R.string.note_row, note.chapterIndex + 1, note.text));
                // The lambda captures this note and opens its chapter file in the reader at the
                // note's start position.
                opens.add(() -> startActivity(new ReadingIntents.ReadingIntentBuilder(this).setBookId(note.bookId)
                        .setChapterIndex(note.chapterIndex).setAbsolutePath(ChapterDownloadUtil.chapterPath(note.bookId, note.chapterIndex))
                        .setActualOffset((int) note.getNoteBeginLocation()).buildDefaultIntent()));
            }
        } else {
            title = R.string.history_title;
            // A missing extra reads as 0, which means no limit.
            int amount = getIntent().getIntExtra(EXTRA_HISTORY_AMOUNT, 0);
            for (History history : DatabaseManager.getHistoryDB().loadAll()) {
                // Checked before each add, so with amount 3 the loop stops once three rows exist;
                // rows starts empty because only one branch runs.
                if (amount > 0 && rows.size() == amount) {
                    break;
                }
                addBook(history.bookID, history.chapterURL);
            }
        }
        ((TextView) findViewById(R.id.screen_title)).setText(title);
        ListView list = findViewById(R.id.list_rows);
        // The empty view shows when the chosen source gave no row.
        list.setEmptyView(findViewById(R.id.list_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener((parent, view, position, id) -> opens.get(position).run());
    }

    /** A book read: its name and chapter from the link the reader saved; a tap resumes its reading place. */
    private void addBook(String bookId, String readUrl) {
        Book book = BookLoader.createBook(readUrl);
        // A book whose link carries no name is listed under its id.
        String name = book.getName() == null ? bookId : book.getName();
        rows.add(getString(R.string.book_place_row, name, book.getChapterIndex() + 1));
        // A tap reopens the book through a read-online link built from its id and name, not
        // through the saved link.
        opens.add(() -> ActionDispatcher.forActivity(this).dispatch(null, ReadOnlineNdAction.buildReadUrl(bookId, name), null, new ActionHandler(this)));
    }
}
