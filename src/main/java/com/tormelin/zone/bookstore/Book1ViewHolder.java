/*
 * Binds one book item into a view stub that is inflated later, filling its cover, title, intro,
 * author and tag list, and reports its exposure through the click listener. onCreateView looks up
 * the child views and wires the tag adapter. onBindView then fills them for each item and stores
 * the item on the root view for the click handler to read.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.analytics.Exposable;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.netprotocol.ProtocolData;

public class Book1ViewHolder extends AsyncViewStubHolder<ProtocolData.BookInfoViewDto> implements Exposable {
    public StoreBookCoverView coverView;
    public TextView nameView;
    public TextView msgView;
    public TextView authorView;
    public RecyclerView tagsView;
    public StoreTagAdapter tagAdapter;
    public BookInfoViewDtoClickListener clickListener;

    public Book1ViewHolder(AsyncViewStub viewStub) {
        super(viewStub);
        enableAttachWatch();
    }

    @Override
    public void onBindView(View view, ProtocolData.BookInfoViewDto data) {
        coverView.bindData(data);
        nameView.setText(data.title);
        msgView.setText(data.introduce);
        tagAdapter.setDataArray(data.tags);
        authorView.setText(data.author);
        // BookInfoViewDtoClickListener.onClick reads this tag to find which item was tapped;
        // without it the click is ignored.
        view.setTag(R.id.style_click_wrap_data, data);
    }

    public void setClickListener(BookInfoViewDtoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onExposed() {
        if (getData() == null) {
            return;
        }

        // Skips items that are bound but not currently visible, so hidden items are not counted.
        if (!isVisibleNow()) {
            return;
        }

        if (clickListener != null) {
            clickListener.onItemExposed(getView(), getData(), 0);
        }
    }

    @Override
    public void onCreateView(@NonNull View view) {
        final Context context = view.getContext();
        coverView = view.findViewById(R.id.cover);
        authorView = view.findViewById(R.id.author);
        nameView = view.findViewById(R.id.name);
        msgView = view.findViewById(R.id.msg);
        tagsView = view.findViewById(R.id.tags);

        tagAdapter = new StoreTagAdapter(context);
        tagAdapter.bindRecyclerView(tagsView);

        // Uses the listener held at creation time, so setClickListener must be called before the
        // view is created for clicks to reach it.
        view.setOnClickListener(clickListener);
    }
}
