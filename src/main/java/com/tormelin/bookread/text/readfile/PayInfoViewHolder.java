package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.tormelin.setting.SettingContent;

/**
 * A part of the pay panel over a ViewStub: the stub is inflated when the part is first bound
 * (prepareViews, then initViews), and each bind goes to bindScreen (by default bindData). The
 * paragraph is the panel it belongs to, which knows the chapter and is told of changes.
 */
public abstract class PayInfoViewHolder<D> {
    public final ViewStub viewStub;
    public final int flag;
    public View contentView;
    public D data;
    public PayInfoParagraph paragraph;
    public boolean dayMode;
    public HalfScreenActionHandler actionHandler;

    public PayInfoViewHolder(ViewStub viewStub, int flag) {
        this.viewStub = viewStub;
        this.flag = flag;
        this.dayMode = SettingContent.getInstance().isDayMode();
    }

    /** Binds the data: hidden when it is not valid, else inflated if needed and bound. */
    public void setData(D data) {
        this.data = data;
        if (!isDataValid(data)) {
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
            return;
        }
        prepareViews();
        contentView.setVisibility(View.VISIBLE);
        bindScreen(contentView, data);
    }

    public D getData() {
        return data;
    }

    public boolean isDataValid(D data) {
        return data != null;
    }

    /** Inflates the stub the first time (initViews runs once). */
    public void prepareViews() {
        if (contentView == null) {
            contentView = viewStub.inflate();
            initViews(contentView);
        }
    }

    public void initViews(View view) {
        initView(view);
    }

    /** Looks up the views of the inflated part. */
    public void initView(View rootView) {
    }

    public void bindScreen(View header, D data) {
        bindData(contentView, data);
    }

    public void bindData(View rootView, D data) {
    }

    public View findView(int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    public View getRootView() {
        return contentView;
    }

    public Context getContext() {
        return viewStub.getContext();
    }

    public boolean isDayMode() {
        return dayMode;
    }

    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
        updateNightMode();
    }

    public void updateNightMode() {
        applyNightMode();
    }

    /** Restyles the part for the day or night mode. */
    public void applyNightMode() {
    }

    public void setParagraph(PayInfoParagraph paragraph) {
        this.paragraph = paragraph;
    }

    public BookChapterInfo getChapterInfo() {
        return paragraph == null ? null : paragraph.chapterInfo;
    }

    /** Inflated, visible and on screen. */
    public boolean isShowing() {
        return contentView != null && contentView.getVisibility() == View.VISIBLE && contentView.isAttachedToWindow();
    }

    /** Lays the part out again for the parent's size (nothing before it is inflated). */
    public void refreshLayout(ViewGroup parent) {
        if (contentView != null) {
            contentView.requestLayout();
        }
    }

    /** Hides what has no content; true when the part is there to be shown. */
    public boolean hideIfEmpty() {
        return contentView != null;
    }

    /** The part's size may have changed: the panel lays itself out again. */
    public void notifyChanged() {
        if (paragraph != null) {
            paragraph.onViewChanged();
        }
    }

    /** The part's content changed (abort: replaces an update still pending). */
    public void notifyUpdate(boolean abort) {
        if (paragraph != null) {
            paragraph.onViewUpdate(abort);
        }
    }

    /** Reports what of the part is on screen. */
    public void expose() {
    }

    /** The panel is recycled with its page. */
    public void onRecycle() {
    }
}
