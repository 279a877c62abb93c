/*
 * Shows a book's chapter names and returns the tapped row's position as the chapter index. With no
 * book id, the book's name is the only row. Otherwise a background task reads chapter-list pages
 * in turn, then the main thread fills the list and scrolls to the chapter being read.
 */
package com.tormelin.zone.novelzone;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormelin.R;
import com.tormelin.bookread.text.ReadingIntents;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.net.utils.ExecutorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A book's chapter list (ReadingIntents.createChaptersIntent with the book's id, name and the
 * chapter being read). Picking a chapter returns its index (chapterIndex) to the reader.
 */
public class ChaptersActivity extends BaseActivity {
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chapters);
        final String bookId = getIntent().getStringExtra(ReadingIntents.EXTRA_BOOK_ID);
        String bookName = getIntent().getStringExtra(ReadingIntents.EXTRA_BOOK_NAME);
        final int current = getIntent().getIntExtra(ReadingIntents.EXTRA_CHAPTER_INDEX, 0);
        ((TextView) findViewById(R.id.chapter_book_name)).setText(bookName);
        final ListView list = findViewById(R.id.chapter_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        // The row position is returned as the index, so rows must stay in chapter order starting
        // from index 0.
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(ReadingIntents.EXTRA_CHAPTER_INDEX, position));
            finish();
        });
        if (StringUtil.isEmpty(bookId)) {
            names.add(bookName);
            adapter.notifyDataSetChanged();
            return;
        }
        final ChapterDownloadUtil util = new ChapterDownloadUtil(bookId, bookName);
        ExecutorUtil.getExecutor().execute(() -> {
            final List<String> loaded = new ArrayList<>();
            // The loop ends when a page request fails; each good page adds up to 100 chapters to
            // the util's list.
            for (int page = 1; util.loadChapterPage(page, null); page++) {
                // Starts from the count already collected, so each pass takes only the chapters
                // the newest page added.
                for (int i = loaded.size(); util.getChapters().getChapter(i) != null; i++) {
                    loaded.add(util.getChapters().getChapter(i).chapterName);
                }
                // Stops once the server's total is reached; for a total of 250 that is after page
                // 3.
                if (loaded.size() >= util.getChapters().total) {
                    break;
                }
            }
            runOnUiThread(() -> {
                names.clear();
                names.addAll(loaded);
                adapter.notifyDataSetChanged();
                // Scrolling is skipped when the current chapter lies past the loaded names.
                if (current < names.size()) {
                    list.setSelection(current);
                }
            });
        });
    }
}
