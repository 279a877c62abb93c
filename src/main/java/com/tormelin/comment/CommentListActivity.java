/*
 * Shows a book's comments as a plain text list. start() opens the screen with the book id in an
 * extra, and onCreate builds the list, its empty view and the write button. Each onResume sends a
 * request with that id and rebuilds the shared rows list from the response's comment blocks. The
 * callback owns the refresh: it clears rows, refills them and notifies the adapter, so every fetch
 * replaces the list instead of adding to it.
 */
package com.tormelin.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookdetail.adapter.BookDetailListAdapter;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.DetailCommentInfoDto;
import com.tormelin.netprotocol.data.DetailListViewDto;
import com.tormelin.netprotocol.netreader.NetWriter;

import java.util.ArrayList;

/**
 * A book's comments, as its detail (148) gives them (the S9/S10 block); the button writes a new
 * comment (CommentActivity). The list is asked for again each time the screen shows.
 */
public class CommentListActivity extends BaseActivity {
    public static final String EXTRA_BOOK_ID = "bookId";

    /**
     * A null activity starts nothing. The book id is passed on as given, null included.
     */
    public static void start(Activity activity, String bookId) {
        if (activity == null) {
            return;
        }
        activity.startActivity(new Intent(activity, CommentListActivity.class).putExtra(EXTRA_BOOK_ID, bookId));
    }

    /**
     * Backing list of the adapter, which reads it directly, so edits show only after
     * notifyDataSetChanged.
     */
    private final ArrayList<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_list_screen);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.comment_list_title);
        ListView list = findViewById(R.id.list_rows);
        // list_empty shows while rows is empty: before the first response, after a failed one, or
        // when no block holds comments.
        list.setEmptyView(findViewById(R.id.list_empty));
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        list.setAdapter(adapter);
        Button write = findViewById(R.id.list_button);
        write.setText(R.string.comment_write);
        write.setVisibility(Button.VISIBLE);
        // The book id is read from the intent at click time, so it is the same id the list was
        // fetched for.
        write.setOnClickListener(v -> CommentActivity.startReply(this, getIntent().getStringExtra(EXTRA_BOOK_ID), null, null, false));
    }

    @Override
    protected void onResume() {
        super.onResume();
        HttpHelper.Builder<ProtocolData.Response148> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response148.class;
        builder.requestCode = 148;
        builder.setNetWriter(new NetWriter().append("bookId", getIntent().getStringExtra(EXTRA_BOOK_ID)));
        builder.callback = new HttpCallback<ProtocolData.Response148>() {
            @Override
            public void onPulled(ProtocolData.Response148 data) {
                // Cleared first because onResume runs on every return to the screen; without it
                // each resume would append the same comments again.
                rows.clear();
                // A null lists is read as empty. Only blocks of type TYPE_COMMENTS that carry a
                // nested comment list add rows, in block order, e.g. blocks of 3 and 2 comments
                // give 5 rows.
                for (DetailListViewDto block : data.lists == null ? new ArrayList<DetailListViewDto>() : data.lists) {
                    if (BookDetailListAdapter.getItemType(block) == BookDetailListAdapter.TYPE_COMMENTS && block.comments != null
                            && block.comments.comments != null) {
                        for (DetailCommentInfoDto comment : block.comments.comments) {
                            // Each row is the comment_row text filled with the sender's name and
                            // the content.
                            rows.add(getString(R.string.comment_row, comment.senderName, comment.content));
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            // A failed request changes nothing, so the rows of the last good response stay shown.
            @Override
            public void onError(int code, Throwable error) {
            }
        };
        builder.request();
    }
}
