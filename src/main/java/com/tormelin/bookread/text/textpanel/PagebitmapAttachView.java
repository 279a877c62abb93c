package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.text.readfile.BookChapterInfo;

/**
 * The views laid over a page. For a charged chapter not bought it holds the place of the pay
 * panel below the chapter's preview lines and says the chapter is locked; the pay panel itself
 * is bound here (bind) by the pay part of the reader.
 */
public class PagebitmapAttachView extends FrameLayout {
    private PageBitmap page;

    public PagebitmapAttachView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageBitmap getPage() {
        return page;
    }

    public void reset() {
        page = null;
        com.tormelin.bookread.text.readfile.PayInfoParagraph.detach(this);
        TextView lock = findViewById(R.id.attach_lock_text);
        if (lock != null) {
            lock.setText(null);
            lock.setVisibility(View.GONE);
        }
    }

    public void bind(PageBitmap page) {
        this.page = page;
        TextView lock = findViewById(R.id.attach_lock_text);
        BookChapterInfo chapter = page.getChapterInfo();
        if (lock == null || chapter == null) {
            return;
        }
        if (chapter.needsPurchase()) {
            int price = chapter.getAmountNotEnough() == null ? 0 : chapter.getAmountNotEnough().price;
            lock.setText(getContext().getString(R.string.reader_chapter_locked, price));
            lock.setPadding(lock.getPaddingLeft(), (int) page.contentHeight, lock.getPaddingRight(), lock.getPaddingBottom());
            lock.setVisibility(View.VISIBLE);
            com.tormelin.bookread.text.readfile.PayInfoParagraph.attach(this, chapter);
        } else {
            lock.setVisibility(View.GONE);
        }
    }
}
