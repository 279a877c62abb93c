package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.analytics.SensorsPayload;

/**
 * A paragraph of a chapter's page that shows a view (an ad, a card) in place of text lines. The
 * page that lays it out tells it its chapter and place (setChapter), attaches its view into the
 * page's view group when the page is shown (attach → bindView, onAttach), exposes it when it is on
 * screen, and detaches it when the page goes. A subclass makes the view (createView) and fills it.
 */
public abstract class ParagraphView<V extends View> {
    /** The paragraph's view, made once and shared with copies. */
    protected final V contentView;
    /** The chapter text the paragraph stands in. */
    protected final StringBuffer chapterContent;
    /** What the paragraph's reports carry (set by the page). */
    protected SensorsPayload trackInfo;

    private final Context context;
    private final int viewWidth;
    private final ViewUpdateListener updateListener;
    private BookChapterInfo chapterInfo;
    private int chapterOffset;

    /** Told when the paragraph's size changed, so its page lays out again. */
    public interface ViewUpdateListener {
        void onViewChanged();
    }

    protected ParagraphView(Context context, StringBuffer chapterContent, int viewWidth, ViewUpdateListener updateListener) {
        this.context = context;
        this.chapterContent = chapterContent;
        this.viewWidth = viewWidth;
        this.updateListener = updateListener;
        this.contentView = createView(context);
    }

    /** Another paragraph over the same view, chapter and place. */
    protected ParagraphView(ParagraphView<V> source) {
        this.context = source.context;
        this.chapterContent = source.chapterContent;
        this.viewWidth = source.viewWidth;
        this.updateListener = source.updateListener;
        this.contentView = source.contentView;
        this.chapterInfo = source.chapterInfo;
        this.chapterOffset = source.chapterOffset;
        this.trackInfo = source.trackInfo;
    }

    public abstract V createView(Context context);

    public abstract void bindView(V view);

    /** The chapter it is in and its offset there (0 or less: inserted between pages). */
    public void setChapter(BookChapterInfo chapterInfo, int chapterOffset) {
        this.chapterInfo = chapterInfo;
        this.chapterOffset = chapterOffset;
    }

    public BookChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public int getChapterOffset() {
        return chapterOffset;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public Context getViewContext() {
        return contentView != null ? contentView.getContext() : context;
    }

    /** Where the view starts across a page of this width: centred. */
    public int calculateLeftOffset(float layoutWidth) {
        return Math.max(0, (int) ((layoutWidth - viewWidth) / 2));
    }

    /** Puts the view into the page's group (out of any other first), binds it and attaches it. */
    public void attach(ViewGroup page) {
        if (contentView.getParent() instanceof ViewGroup && contentView.getParent() != page) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        if (contentView.getParent() == null) {
            page.addView(contentView);
        }
        bindView(contentView);
        onAttach(contentView);
    }

    public void onAttach(V view) {
        refreshStyle();
    }

    /** The view is on screen. */
    public void expose() {
    }

    /** Day or night colours changed. */
    public void refreshStyle() {
    }

    public void requestRelayout() {
        if (updateListener != null) {
            updateListener.onViewChanged();
        }
    }

    /** The page went: the view leaves it. */
    public void onDetach() {
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
    }
}
