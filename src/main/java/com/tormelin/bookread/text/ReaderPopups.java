package com.tormelin.bookread.text;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tormelin.BookShelf;
import com.tormelin.R;
import com.tormelin.bookread.text.pop.ExitReadDialogNewViewHolder;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * The reader's popups: the reading banner (3907, once per opened online book; its button does the
 * 3903 task) and, on leaving an online book that is not on the shelf, the exit cards (400262).
 */
public class ReaderPopups {
    /** Set on the reader's intent by ReadingIntents.putDisableExitExtra when no exit cards are wanted. */
    public static final String EXTRA_DISABLE_EXIT = "KEY_DISABLE_EXIT_READ_COMMEND";

    private final FragmentActivity activity;
    private final ViewGroup root;
    private ReadingBannerHolder banner;
    private String bannerBookId;
    private boolean exitShown;
    private Dialog exitDialog;

    public ReaderPopups(FragmentActivity activity, ViewGroup root) {
        this.activity = activity;
        this.root = root;
    }

    /** The first chapter shown of an online book asks 3907 for the banner. */
    public void onChapterShown(BookChapterInfo chapter) {
        if (chapter == null || StringUtil.isEmpty(chapter.bookId) || chapter.bookId.equals(bannerBookId)) {
            return;
        }
        bannerBookId = chapter.bookId;
        HttpHelper.Builder<ProtocolData.Response_3907> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_3907.class;
        builder.requestCode = 3907;
        builder.url = new NetWriter().append("BookId", chapter.bookId).url(3907);
        builder.silent = true;
        builder.callback = new HttpCallback<ProtocolData.Response_3907>(0) {
            @Override
            public void onPulled(@Nullable ProtocolData.Response_3907 data) {
                if (data != null && data.resultState == 10000 && !activity.isFinishing()) {
                    getBanner().showResponse(data, true);
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable error) {
            }
        };
        builder.request();
    }

    /** The banner (its stub stands below the menu, above the pages). */
    public ReadingBannerHolder getBanner() {
        if (banner == null) {
            AsyncViewStub stub = new AsyncViewStub(activity, R.layout.layout_reading_banner_active);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            lp.bottomMargin = com.tormelin.frame.Utils.dpToPx(activity, 20);
            root.addView(stub, root.indexOfChild(root.findViewById(R.id.reader_menu)), lp);
            banner = new ReadingBannerHolder(stub, v -> v.setVisibility(android.view.View.GONE));
        }
        return banner;
    }

    /**
     * Back: once per reader, an online book that is not on the shelf gets the exit cards first
     * (unless the intent turned them off). True when the cards took the back press.
     */
    public boolean onBackPress(BookChapterInfo chapter) {
        if (exitShown || chapter == null || StringUtil.isEmpty(chapter.bookId)
                || activity.getIntent().getBooleanExtra(EXTRA_DISABLE_EXIT, false) || BookShelf.isInShelf(chapter.bookId)) {
            return false;
        }
        exitShown = true;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        ExitReadDialogNewViewHolder holder = new ExitReadDialogNewViewHolder(activity, chapter, new ExitReadingPopupWindow.Listener() {
            @Override
            public void onCancel() {
                leave(dialog);
            }

            @Override
            public void onReadBook(ProtocolData.Response_400262_BookInfo book) {
                // The card's link opens the book; a read link closes this reader once it opens it.
                dialog.dismiss();
            }
        });
        dialog.setContentView(holder.createView(null));
        dialog.setOnCancelListener(d -> activity.finish());
        dialog.show();
        exitDialog = dialog;
        return true;
    }

    public Dialog getExitDialog() {
        return exitDialog;
    }

    private void leave(Dialog dialog) {
        dialog.dismiss();
        activity.finish();
    }
}
