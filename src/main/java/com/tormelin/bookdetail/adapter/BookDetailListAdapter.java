/*
 * Builds and renders the rows of one book's detail page. refresh clears items and adds a header
 * row, then one row per entry of the book's detail lists, typed by getItemType; replace swaps a
 * single row by identity. The header holder shows the loaded detail's book or else the book's
 * default info, and hands fans and market data to section holders built with the page's
 * BookDetailViewCallBack. Book blocks list their books as plain text rows, comment blocks inflate
 * one row per comment, and every tap is passed to Actions.
 */
package com.tormelin.bookdetail.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookdetail.BookDetailViewCallBack;
import com.tormelin.bookdetail.data.BookDetailData;
import com.tormelin.bookdetail.holder.FansHolder;
import com.tormelin.bookdetail.holder.LimitTimeHolder;
import com.tormelin.bookdetail.holder.VipHolder;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.CommentReplyItem;
import com.tormelin.netprotocol.data.DetailCommentDto;
import com.tormelin.netprotocol.data.DetailCommentInfoDto;
import com.tormelin.netprotocol.data.DetailListViewDto;

import java.util.ArrayList;

/**
 * The rows of one book's detail page: the header (cover, title, intro, fans, market card), then
 * one row per block of the detail: a book list with "change", or the comments.
 */
public class BookDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are both itemType and the RecyclerView view type; onCreateViewHolder maps any
     * type other than header and comments to the book list holder.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_BOOKS = 1;
    public static final int TYPE_COMMENTS = 2;

    /** What a tap in a row asks of the screen. */
    public interface Actions {
        void onChangeList(BookDetailAdapterItem item);

        void onOpen(View view, String url);

        void onSupport(DetailCommentInfoDto comment);

        void onDelete(DetailCommentInfoDto comment);

        /** The comments' title: all the book's comments. */
        void onOpenComments();

        /** A comment: reply to it. */
        void onReply(DetailCommentInfoDto comment);
    }

    /** Blocks with header style S9 or S10 hold the comments; the others hold books. */
    public static int getItemType(DetailListViewDto list) {
        // A null block or header gives a null style and so a book list; the match is exact, e.g.
        // "S9" is comments but "s9" is books.
        String style = list == null || list.header == null ? null : list.header.style;
        return "S9".equals(style) || "S10".equals(style) ? TYPE_COMMENTS : TYPE_BOOKS;
    }

    private final BookDetailData book;
    private final BookDetailViewCallBack callBack;
    private final Actions actions;
    /**
     * Position 0 is the header after each refresh; the rest follow the order of the detail's
     * lists.
     */
    private final ArrayList<BookDetailAdapterItem> items = new ArrayList<>();

    public BookDetailListAdapter(BookDetailData book, BookDetailViewCallBack callBack, Actions actions) {
        this.book = book;
        this.callBack = callBack;
        this.actions = actions;
        // Rows are built at construction, so a page has its header before the detail is loaded;
        // the notify call has no observers yet.
        refresh();
    }

    /** Rebuilds the rows from the book's detail. */
    public void refresh() {
        items.clear();
        BookDetailAdapterItem header = new BookDetailAdapterItem();
        header.itemType = TYPE_HEADER;
        items.add(header);
        // With no detail or no lists only the header row remains; a detail with three lists gives
        // four rows at positions 0 to 3.
        ProtocolData.Response148 detail = book.getDetailInfo();
        if (detail != null && detail.lists != null) {
            for (DetailListViewDto list : detail.lists) {
                BookDetailAdapterItem item = new BookDetailAdapterItem();
                item.itemType = getItemType(list);
                item.listData = list;
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /** Puts newItem in oldItem's place; nothing when oldItem is no longer shown. */
    public void replace(BookDetailAdapterItem oldItem, BookDetailAdapterItem newItem) {
        // BookDetailAdapterItem does not override equals, so indexOf finds only the same instance;
        // items built by an earlier refresh are new objects and no longer match.
        int index = items.indexOf(oldItem);
        if (index < 0) {
            return;
        }
        items.set(index, newItem);
        // Only the replaced position is rebound; if newItem has another type, the RecyclerView
        // creates a matching holder for it.
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_book_detail_header, parent, false));
        }
        if (viewType == TYPE_COMMENTS) {
            return new CommentsHolder(inflater.inflate(R.layout.item_book_detail_comments, parent, false));
        }
        return new BooksHolder(inflater.inflate(R.layout.item_book_detail_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookDetailAdapterItem item = items.get(position);
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        } else if (holder instanceof CommentsHolder) {
            ((CommentsHolder) holder).bind(item.listData);
        } else {
            ((BooksHolder) holder).bind(item);
        }
    }

    private class HeaderHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView author;
        final TextView tags;
        final TextView intro;
        final FansHolder fans;
        final LimitTimeHolder limitTime;
        final VipHolder vip;

        HeaderHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.detail_cover);
            title = view.findViewById(R.id.detail_title);
            author = view.findViewById(R.id.detail_author);
            tags = view.findViewById(R.id.detail_tags);
            intro = view.findViewById(R.id.detail_intro);
            // The three section holders get their stubs and the page callback, through which they
            // can report clicks, exposures and a countdown's end.
            fans = new FansHolder((AsyncViewStub) view.findViewById(R.id.detail_fans_stub), callBack);
            limitTime = new LimitTimeHolder((AsyncViewStub) view.findViewById(R.id.detail_limited_stub), callBack);
            vip = new VipHolder((AsyncViewStub) view.findViewById(R.id.detail_svip_stub), callBack);
        }

        /** The detail's book once loaded, else what the list knew of it. */
        void bind() {
            ProtocolData.Response148 detail = book.getDetailInfo();
            // The loaded detail's book info wins; before it loads, or when it lacks bookDetail,
            // the list's bookDefault fills the header, and with neither every text field is
            // cleared.
            ProtocolData.BookInfoViewDto info = detail != null && detail.bookDetail != null ? detail.bookDetail : book.bookDefault;
            title.setMaxLines(book.nameMaxLines);
            title.setText(info == null ? null : info.title);
            // The author line is cleared when the author is empty, else formatted through
            // detail_author.
            author.setText(info == null || TextUtils.isEmpty(info.author) ? null
                    : itemView.getContext().getString(R.string.detail_author, info.author));
            // Tags are joined with a middle dot, e.g. ["Fantasy", "Serial"] becomes "Fantasy ·
            // Serial".
            tags.setText(info == null || info.tags == null ? null : TextUtils.join(" · ", info.tags));
            intro.setText(info == null ? null : info.introduce);
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(info == null ? null : info.img, R.drawable.book_detail_cover, cover);
            fans.setData(detail == null ? null : detail.fans);
            // The limited-time and VIP holders both read the detail's market data, each given null
            // until the detail loads.
            limitTime.setData(detail == null ? null : detail.market);
            vip.setData(detail == null ? null : detail.market);
            // expose runs after setData on every bind, so each refresh or rebind of the header
            // calls it again.
            fans.expose();
            limitTime.expose();
            vip.expose();
        }
    }

    private class BooksHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView change;
        final LinearLayout books;

        BooksHolder(View view) {
            super(view);
            title = view.findViewById(R.id.detail_list_title);
            change = view.findViewById(R.id.detail_list_change);
            books = view.findViewById(R.id.detail_list_books);
        }

        void bind(final BookDetailAdapterItem item) {
            DetailListViewDto list = item.listData;
            title.setText(list == null || list.header == null ? null : list.header.title);
            // The listener passes this exact item, the instance replace later needs in order to
            // find it by identity.
            change.setOnClickListener(v -> actions.onChangeList(item));
            // Holders are recycled, so the previous block's book rows are removed before new ones
            // are added.
            books.removeAllViews();
            if (list == null || list.books == null) {
                return;
            }
            for (final ProtocolData.BookInfoViewDto b : list.books) {
                TextView row = new TextView(itemView.getContext());
                row.setPadding(0, 16, 0, 16);
                // Each row reads "Title - Author", or only the title when the author is empty.
                row.setText(TextUtils.isEmpty(b.author) ? b.title : b.title + " - " + b.author);
                // A tap opens the book's href through Actions.onOpen with the tapped row as the
                // view.
                row.setOnClickListener(v -> actions.onOpen(v, b.href));
                books.addView(row);
            }
        }
    }

    private class CommentsHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout list;

        CommentsHolder(View view) {
            super(view);
            title = view.findViewById(R.id.detail_comments_title);
            list = view.findViewById(R.id.detail_comments_list);
        }

        void bind(DetailListViewDto block) {
            DetailCommentDto comments = block == null ? null : block.comments;
            // The count is cast to int and is 0 when the block has no comment data; the title
            // opens all comments either way.
            title.setText(itemView.getContext().getString(R.string.detail_comments, comments == null ? 0 : (int) comments.commentCount));
            title.setOnClickListener(v -> actions.onOpenComments());
            list.removeAllViews();
            if (comments == null || comments.comments == null) {
                return;
            }
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (final DetailCommentInfoDto c : comments.comments) {
                View row = inflater.inflate(R.layout.item_book_detail_comment, list, false);
                ((TextView) row.findViewById(R.id.comment_sender)).setText(c.senderName);
                ((TextView) row.findViewById(R.id.comment_content)).setText(c.content);
                TextView replyCount = row.findViewById(R.id.comment_reply_count);
                replyCount.setText(itemView.getContext().getString(R.string.detail_replies, c.commentNum));
                // The reply count is shown only when it is above zero.
                replyCount.setVisibility(c.commentNum > 0 ? View.VISIBLE : View.GONE);
                // The comment's replies, newest first: sender, the name replied to, text.
                LinearLayout replies = row.findViewById(R.id.comment_replies);
                // A null replyList is treated as empty, so the comment shows no reply lines.
                for (CommentReplyItem r : c.replyList == null ? new ArrayList<CommentReplyItem>() : c.replyList) {
                    TextView line = new TextView(itemView.getContext());
                    line.setText(itemView.getContext().getString(R.string.detail_reply_line, r.senderName, r.toName, r.content));
                    replies.addView(line);
                }
                TextView like = row.findViewById(R.id.comment_like);
                // hasSupport picks the liked or like string, both formatted with supportNum.
                like.setText(itemView.getContext().getString(c.hasSupport ? R.string.detail_liked : R.string.detail_like, c.supportNum));
                like.setOnClickListener(v -> actions.onSupport(c));
                View delete = row.findViewById(R.id.comment_delete);
                // Delete is visible only when canDelete is true, while its listener is set either
                // way.
                delete.setVisibility(c.canDelete ? View.VISIBLE : View.GONE);
                delete.setOnClickListener(v -> actions.onDelete(c));
                // Like and delete have their own click listeners, so taps on them are consumed
                // there and do not reach this reply listener.
                row.setOnClickListener(v -> actions.onReply(c));
                list.addView(row);
            }
        }
    }
}
