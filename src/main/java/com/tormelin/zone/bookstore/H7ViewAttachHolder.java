/*
 * Shows, for an end-of-chapter book, an add-to-shelf button that is hidden while the book is on
 * the shelf, and a continue button that hands the bound data to an H7ItemListener. onBindView
 * checks shelf membership synchronously at bind time. Later shelf changes arrive through
 * onMapChange, which re-queries the shelf database on the DB thread and posts the visibility
 * change back to the main thread. Adding to the shelf is not done here directly: a
 * PushToShelfNdAction URL is built and dispatched.
 */
package com.tormelin.zone.bookstore;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.BookShelf;
import com.tormelin.R;
import com.tormelin.analytics.SaConst;
import com.tormelin.bookshelf.BookShelfItem;
import com.tormelin.bookshelf.ViewStubHolder;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.AppDBHelper;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.GradientDrawableFactory;
import com.tormelin.zone.ndaction.ActionEntity;
import com.tormelin.zone.ndaction.PushToShelfNdAction;

import java.lang.ref.WeakReference;
import java.util.List;

public class H7ViewAttachHolder extends ViewStubHolder<ProtocolData.EndChapterBookInfoDto> implements View.OnClickListener, BookShelf.BookShelfListener {
    public ImageView addShelfButton;
    public View backgroundView;

    public H7ItemListener listener;

    public TextView continueButton;


    public H7ViewAttachHolder(ViewStub stub, H7ItemListener listener) {
        super(stub);
        this.listener = listener;
        // Registers with the shelf's listeners. The list keeps a strong reference, so
        // onDestroy must run to release this holder.
        BookShelf.addListener(this);
    }

    @Override
    public void onDestroy() {
        BookShelf.removeListener(this);
    }

    @Override
    public void onBindView(final View view, ProtocolData.EndChapterBookInfoDto data) {
        // Shelf lookups are keyed by the book id as a string, so the numeric bookId is converted
        // first.
        boolean exists = BookShelf.isInShelf(String.valueOf(data.bookId));
        addShelfButton.setVisibility(exists ? View.GONE : View.VISIBLE);
    }

    /**
     * Does nothing before the view has been inflated, because view is still null then.
     */
    public void setViewAlpha(float alpha) {
        if (view == null) {
            return;
        }
        view.setAlpha(alpha);
    }

    @Override
    public void onClick(View view) {
        if (!Utils.isClickAllowed(view.hashCode(), 1000)) {
            return;
        }
        // Taps before the first bind are ignored.
        if (data == null) {
            return;
        }

        Context context = view.getContext();

        int id = view.getId();
        if (id == R.id.add_shelf) {

            // For bookId 42 the parameters read "bookid=42&sa_element_id=" followed by
            // ADD_TO_SHELF's element id. The button is not hidden here; it only changes when the
            // shelf notifies onMapChange.
            String url = ActionEntity.build(PushToShelfNdAction.NAME, "bookid=" + data.bookId + "&sa_element_id=" + SaConst.ADD_TO_SHELF.elementId);

            ActionDispatcher.open(view, url, null);

        } else if (id == R.id.tv_continue) {

            if (listener != null) {
                listener.onContinue(data);
            }
        }
    }

    @Override
    public void onCreateView(View view) {
        backgroundView = view.findViewById(R.id.bg);

        addShelfButton = view.findViewById(R.id.add_shelf);
        continueButton = view.findViewById(R.id.tv_continue);
        continueButton.setOnClickListener(this);

        Context context = view.getContext();
        // Gives the continue button a background built once at creation from the
        // uniform_button_normal colour and a 28dp value.
        continueButton.setBackground(GradientDrawableFactory.createDrawable(context, ResourceUtils.getColor(R.color.uniform_button_normal), 0, 0
                , com.tormelin.frame.Utils.dpToPx(28.0F)));
        addShelfButton.setOnClickListener(this);
    }


    @Override
    public void onMapChange() {
        {
            // The queued tasks hold only a weak reference, so a holder that is discarded before
            // they run can be collected; each task re-reads the reference.
            final WeakReference<H7ViewAttachHolder> ref = new WeakReference<>(this);
            AppDBHelper.runOnDbThread(new Runnable() {
                @Override
                public void run() {
                    H7ViewAttachHolder holder = ref.get();
                    if (holder == null) {
                        return;
                    }

                    if (holder.data == null || holder.view == null) {
                        return;
                    }
                    // The bound EndChapterBookInfoDto is read through its BookInfoViewDto type,
                    // which is all the query needs.
                    final ProtocolData.BookInfoViewDto bookInfoViewDto = holder.data;

                    if (bookInfoViewDto == null) {
                        return;
                    }
                    // The shelf database is queried on the DB thread. A null or empty result
                    // counts as not on the shelf.
                    List<BookShelfItem> shelfItemList = DatabaseManager.getShelfDB().queryByBookId(String.valueOf(bookInfoViewDto.bookId));
                    final boolean exists = shelfItemList != null && shelfItemList.size() > 0;


                    // View changes must happen on the main thread. exists reflects the book that
                    // was bound when the query ran, and addShelfButton stays null if onCreateView
                    // never ran.
                    holder.postToMainThread(new Runnable() {
                        @Override
                        public void run() {
                            final H7ViewAttachHolder holder = ref.get();

                            if (holder != null && holder.data != null) {
                                if (null != holder.addShelfButton) {
                                    holder.addShelfButton.setVisibility(exists ? View.GONE : View.VISIBLE);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Receives the bound dto when continue is tapped. With no listener set, the tap is ignored.
     */
    public interface H7ItemListener {
        void onContinue(ProtocolData.EndChapterBookInfoDto endChapterBookInfoDto);
    }
}
