package com.tormelin.bookread.text.readfile;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.setting.SettingContent;

/**
 * A row of the pay panel over an AsyncViewStub (e.g. the VIP row): inflated when it first gets
 * valid data, bound through bindData(View, D), restyled for day/night through updateNightMode,
 * and the panel is told after each binding (update listener).
 */
public abstract class PayInfoAsyncViewStubHolder<D> extends AsyncViewStubHolder<D> {
    public final int flag;
    public ViewParagraph.ViewUpdateListener updateListener;

    public PayInfoAsyncViewStubHolder(AsyncViewStub viewStub, int flag) {
        super(viewStub);
        this.flag = flag;
    }

    /** Takes the reading settings' day mode until the row is inflated and reads its own. */
    public void init() {
        dayMode = SettingContent.getInstance().isDayMode();
        enableAttachWatch();
    }

    public abstract void bindViews(View rootView);

    public abstract void bindData(View rootView, D data);

    public abstract boolean isValidData(D data);

    /** Binds the data: the row is inflated and shown for valid data, hidden otherwise. */
    public void bindData(D data) {
        setData(data);
    }

    @Override
    public boolean hasContent(D data) {
        return isValidData(data);
    }

    @Override
    public void onCreateView(@NonNull View view) {
        bindViews(view);
    }

    @Override
    public void onBindView(View view, D data) {
        bindData(view, data);
    }

    @Override
    public void onBound() {
        if (updateListener != null) {
            updateListener.onViewUpdate(false);
        }
    }

    @Override
    public void onDayModeChanged() {
        super.onDayModeChanged();
        updateNightMode();
    }

    /** Restyles the row for the day or night mode. */
    public void updateNightMode() {
    }

    @Override
    public void onExposed() {
        onExpose();
        if (exposeCallBack != null) {
            exposeCallBack.expose();
        }
    }

    /** The row was seen. */
    public void onExpose() {
    }

    /** Also told when the row was seen (e.g. the pager page holding it). */
    public com.tormelin.analytics.Exposable exposeCallBack;

    public void setExposeCallBack(com.tormelin.analytics.Exposable callBack) {
        this.exposeCallBack = callBack;
    }

    public void setUpdateListener(ViewParagraph.ViewUpdateListener listener) {
        this.updateListener = listener;
    }

    public boolean isInflated() {
        return hasView();
    }

    public D getVipData() {
        return getData();
    }

    /** The view a tap on the row lands on (its root). */
    public View getClickView() {
        return getView();
    }

    /** Lays the row out again in the parent (nothing before it is inflated). */
    public void adjustLayout(ViewGroup parent) {
        if (hasView()) {
            getView().requestLayout();
        }
    }

    /** The row's countdowns stop with the panel. */
    public void release() {
        View root = getView();
        if (root != null) {
            root.clearAnimation();
            stopCountdowns(root);
        }
    }

    private static void stopCountdowns(View view) {
        if (view instanceof com.tormelin.common.view.CountdownView) {
            ((com.tormelin.common.view.CountdownView) view).stop();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                stopCountdowns(group.getChildAt(i));
            }
        }
    }
}
