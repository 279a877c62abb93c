/*
 * Holds data for a view that an AsyncViewStub inflates lazily, and binds the data once the view
 * exists. setData derives visibility from hasContent; with a view it binds at once, otherwise it
 * sets the stub's visibility and, for content, starts one asynchronous inflation. Its
 * onViewCreated callback runs initInflatedView (onCreateView plus day-mode setup), and onViewReady
 * runs bindInflatedView (store the view, bind, fire a pending exposure). stubInflating stops a
 * second inflation while one is in flight, and viewInitialized makes view setup run once. dayMode
 * is recomputed from the root view's activity, and onDayModeChanged fires when it changes.
 */
package com.tormelin.frame.inflate;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.AnyThread;
import androidx.annotation.CallSuper;
import androidx.annotation.EmptySuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.analytics.Exposable;
import com.tormelin.frame.BindDataWarn;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.frame.activity.DayModeHelper;
import com.tormelin.zone.adapter.creator.AsyncViewStubViewHolderCallBack;

import java.lang.ref.WeakReference;

/**
 * 支持异步加载布局的ViewHolder
 */
public abstract class AsyncViewStubHolder<D> implements Exposable {

    public static final String TAG = "AsyncViewStubHolder";
    public AsyncViewStubViewHolderCallBack<D, AsyncViewStubHolder<D>> callBack;
    public AsyncViewStub viewStub;
    /**
     * attached and detached are set together by dispatchAttach and dispatchDetach; both start
     * false, so a holder that was never dispatched is neither.
     */
    public boolean attached = false;
    public boolean detached = false;
    public boolean emptyHidden = false;
    public View view;
    /**
     * True from the start of asyncInflate until bindInflatedView; while it is set, setData only
     * stores data and updates the stub's visibility.
     */
    public boolean stubInflating = false;
    /**
     * Once true, onCreateView is not called again for this holder.
     */
    public boolean viewInitialized = false;
    /**
     * Volatile because initInflatedView may run on the inflation thread; when set,
     * bindInflatedView skips its own binding because initInflatedView already bound.
     */
    public volatile boolean needsRebind = false;

    /**
     * Enables the early bind in initInflatedView for views not yet attached to a window.
     */
    public boolean attachWatch = false;

    // 显式关闭异步后使用主线程同步加载
    public boolean asyncAllowed = true;
    /**
     * Set by expose() when no view exists yet; bindInflatedView posts the exposure once the view
     * is bound on the main thread.
     */
    public boolean exposePending = false;

    /**
     * 根据当前页面的模式，是否日间模式
     */
    public boolean dayMode = true;
    /**
     * Volatile because inflation callbacks may read it off the main thread.
     */
    public volatile D data;

    public AsyncViewStubHolder(@NonNull Context context, @LayoutRes int layoutRes) {
        this(new AsyncViewStub(context, layoutRes));
    }

    public AsyncViewStubHolder(AsyncViewStub viewStub) {
        this.viewStub = viewStub;
        // Day mode is first read from the stub; the no-arg constructor leaves viewStub null until
        // setViewStub.
        this.dayMode = DayModeHelper.isViewDayMode(getRootView());

    }

    public AsyncViewStubHolder() {
    }

    /**
     * 绑定数据并记录耗时
     */
    private void bindViewTimed(View view, D data) {
        long nanoTime = System.nanoTime();
        onBindView(view, data);
        BindDataWarn.warnIfSlow(nanoTime, "AsyncViewStubHolder:".concat(getClass().getName()));
    }

    /**
     * Re-runs setData with the current data, so visibility and binding are refreshed; does nothing
     * when data is null.
     */
    public void rebindData() {
        if (null == data) {
            return;
        }
        setData(data);
    }

    public Context getContext() {
        return view != null ? view.getContext() : viewStub.getContext();
    }

    public Activity getActivity() {
        return AndroidCompatUtils.findActivity(getRootView());
    }

    public boolean isActivityResumed() {
        Activity activity = AndroidCompatUtils.findActivity(getRootView());
        // A host that is not a BaseActivity, or a missing activity, reports not resumed.
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).isActivityResumed();
        }
        return false;
    }

    public abstract void onBindView(View view, D data);

    /**
     * 代表这个view的实际可见情况，不只是 view.visibility
     */
    public boolean isVisibleNow() {
        // Without a view, visibility is predicted from the data: the view would be shown exactly
        // when hasContent is true.
        if (view == null) {
            return hasContent(getData());
        }
        // 这里就只返回这个布局，摒弃内部可见性为gone的子布局
        return view.getVisibility() == View.VISIBLE;
    }

    @AnyThread
    public abstract void onCreateView(@NonNull View view);

    /**
     * Sets the visibility of the view and may call {@link #onBindView(View, Object)} if the data has content.
     */
    public final void setData(D data) {
        this.data = data;

        // New data that arrives during an attach-watched inflation clears the early-bind flag, so
        // bindInflatedView binds this newer data.
        if (stubInflating && attachWatch) {
            this.needsRebind = false;
        }

        boolean hasContent = hasContent(data);
        final int newVisibility;
        if (hasContent) {
            newVisibility = View.VISIBLE;
        } else {
            // For example, with null data and emptyHidden false, the view or stub becomes GONE.
            newVisibility = emptyHidden ? View.INVISIBLE : View.GONE;
        }

        if (view != null) {

            final int oldVisibility = view.getVisibility();
            view.setVisibility(newVisibility);
            // onVisibilityChanged fires only on a real transition, such as GONE to VISIBLE, not
            // when the same value is set again.
            if (oldVisibility != newVisibility) {
                onVisibilityChanged(newVisibility);
            }

            if (!hasContent) {
                // Empty data stops any running animation and skips binding, so the previously
                // bound contents stay in the view.
                view.clearAnimation();
                return;
            }

            refreshBinding(view, data);
            onBound();
        } else {

            if (null != viewStub) {
                viewStub.setVisibility(newVisibility);
            }

            // No inflation starts for empty data or while one is already running; bindInflatedView
            // picks up the latest data when it finishes.
            if (!hasContent || stubInflating) {
                return;
            }

            if (null == viewStub) {
                return;
            }

            // The callbacks hold the holder weakly, so a collected holder ends the inflation
            // silently.
            final WeakReference<AsyncViewStubHolder<D>> holderRef = new WeakReference<>(this);
            this.stubInflating = true;

            // The final flag is true only when asyncAllowed is set and setData runs on the main
            // thread.
            viewStub.asyncInflate(
                    new AsyncViewStub.CallBack<View>() {
                        @Override
                        public void onViewCreated(View view) {
                            AsyncViewStubHolder<D> holder = holderRef.get();
                            if (null == holder) {
                                return;
                            }
                            if (Utils.isDestroyed(view)) {
                                return;
                            }
                            holder.initInflatedView(view);
                        }

                        @Override
                        public void onViewReady(View view) {
                            AsyncViewStubHolder<D> holder = holderRef.get();
                            if (null == holder) {
                                return;
                            }
                            if (null == view) {
                                return;
                            }
                            if (Utils.isDestroyed(view)) {
                                return;
                            }
                            holder.bindInflatedView(view);
                        }
                    },
                    asyncAllowed && Utils.isMainThread()
            );

            return;
        }
    }

    public final void initInflatedView(View view) {

        if (null == view) {
            return;
        }

        // 两个回调都会调用这个函数，只初始化一次
        if (viewInitialized) {
            return;
        }
        viewInitialized = true;

        // Runs once per holder, possibly from onViewCreated off the main thread, before any
        // binding.
        onCreateView(view);

        updateDayMode();

        // 是否需要 attach 时 rebind
        if (attachWatch && !view.isAttachedToWindow()) {
            // For attach-watched views not yet in a window, binding happens here already, and
            // needsRebind tells bindInflatedView not to bind again.
            needsRebind = true;

            D data = this.data;
            if (null != data) {
                refreshBinding(view, data);
            }

        }
    }

    public void setViewStub(AsyncViewStub stub) {
        this.viewStub = stub;
        dayMode = DayModeHelper.isViewDayMode(getRootView());
    }

    public AsyncViewStub getViewStub() {
        return viewStub;
    }

    public View getRootView() {
        // 有view时view优先，无则返回viewStub
        return view != null ? view : viewStub;
    }

    public ViewGroup getParentViewGroup() {
        View rootView = getRootView();
        if (rootView == null) {
            return null;
        }
        ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
            return (ViewGroup) parent;
        }
        return null;
    }

    public boolean hasView() {
        return view != null;
    }

    public View getView() {
        return view;
    }

    public boolean hasData() {
        return data != null;
    }

    public D getData() {
        return data;
    }

    public boolean isAttached() {
        return attached;
    }

    public boolean isDetached() {
        return detached;
    }

    public boolean isDayMode() {
        return dayMode;
    }

    /**
     * Treats any non-null data as content by default; an override changes visibility decisions in
     * setData, bindInflatedView and isVisibleNow.
     */
    public boolean hasContent(D data) {
        return data != null;
    }

    /**
     * 隐藏控件
     */
    public void hideView() {
        if (null != view) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 无内容时使用INVISIBLE而不是GONE
     */
    public void setEmptyHidden(boolean emptyHidden) {
        this.emptyHidden = emptyHidden;
    }

    @EmptySuper
    public void onVisibilityChanged(int visibility) {
    }

    public final void setCallBack(AsyncViewStubViewHolderCallBack<D, AsyncViewStubHolder<D>> callBack) {
        this.callBack = callBack;
    }

    /**
     * dispatchAttach and dispatchDetach keep attached and detached opposite before calling the
     * hooks.
     */
    public final void dispatchAttach() {
        attached = true;
        detached = false;
        onAttach();
    }

    public final void dispatchDetach() {
        attached = false;
        detached = true;
        onDetach();
    }

    public void onAttach() {
    }

    public void onDetach() {
    }

    public void onBound() {
    }

    public void onReset() {

    }

    public final void refreshDayMode() {
        updateDayMode();
    }

    /**
     * Recomputes the mode from the root view and calls onDayModeChanged even when the mode has not
     * changed; exceptions from the hook are reported, not thrown.
     */
    public final void updateDayMode() {
        dayMode = DayModeHelper.isViewDayMode(getRootView());
        try {
            onDayModeChanged();
        } catch (Exception e) {
            AnalyticsSa.reportException(e);
        }
    }

    @CallSuper
    public void onDayModeChanged() {
    }

    /**
     * 布局加载完成后在主线程回调
     */
    @EmptySuper
    public void onViewInflated() {
    }

    public final void scheduleViewInflated(final View view) {
        // On the main thread the hook runs immediately; otherwise it is posted through the view.
        if (Utils.isMainThread()) {
            try {
                onViewInflated();
            } catch (Exception e) {
                AnalyticsSa.reportException(e);
            }
        } else {
            FrameConst.post(view, new Runnable() {
                @Override
                public void run() {
                    try {
                        onViewInflated();
                    } catch (Exception e) {
                        AnalyticsSa.reportException(e);
                    }
                }
            });
        }
    }

    public final void bindInflatedView(View view) {
        // Cleared first, so setData no longer treats an inflation as running.
        stubInflating = false;
        this.view = view;

        // Uses the current data, which may have changed since the inflation started.
        final boolean hasContent = hasContent(data);

        if (!hasContent) {
            this.view.setVisibility(emptyHidden ? View.INVISIBLE : View.GONE);
        } else {
            this.view.setVisibility(View.VISIBLE);
        }

        // 兜底;万一异步线程执行慢了,在这补一下
        initInflatedView(this.view);
        scheduleViewInflated(view);

        if (!hasContent) {
            this.view.clearAnimation();
            return;
        }

        // Called with VISIBLE unconditionally once content exists, since the fresh view has just
        // been made visible.
        onVisibilityChanged(View.VISIBLE);

        // Skipped when initInflatedView already bound an attach-watched view and no newer data has
        // arrived.
        if (!needsRebind) {
            refreshBinding(view, data);
        }
        onBound();

        // The exposure and detach replay below run only when binding happens on the main thread.
        if (!Utils.isMainThread()) {
            return;
        }

        if (exposePending) {
            exposePending = false;
            final WeakReference<AsyncViewStubHolder<D>> holderRef = new WeakReference<>(this);
            FrameConst.post(view, new Runnable() {
                @Override
                public void run() {
                    AsyncViewStubHolder<D> holder = holderRef.get();
                    if (null == holder) {
                        return;
                    }
                    holder.notifyExposed();
                }
            });
        }

        // A holder detached during inflation gets onDetach again now that its view exists.
        if (isDetached()) {
            onDetach();
        }
    }

    /**
     * 刷新绑定数据
     */
    public final void refreshBinding(View view, D data) {
        try {
            boolean changed = false;

            // Compares against the view's current activity; for example, a switch from day to dark
            // sets changed true and dayMode false, and onDayModeChanged then runs after
            // onBindView.
            boolean viewDayMode = DayModeHelper.isViewDayMode(view);
            boolean dayModelChanged = viewDayMode != dayMode;
            if (dayModelChanged) {
                changed = true;
                dayMode = viewDayMode;
            }

            onBindView(view, data);

            if (changed) {
                onDayModeChanged();
            }
        } catch (Exception e) {
            AnalyticsSa.reportException(e);
        }
    }

    public void enableAttachWatch() {
        attachWatch = true;
    }

    public void disableAttachWatch() {
        attachWatch = false;
    }

    public void disableAsyncLoad() {
        asyncAllowed = false;
    }

    @EmptySuper
    public void onExposed() {
    }

    public final void notifyExposed() {
        try {
            // The exposure is dropped when the view is not actually visible; exceptions from
            // onExposed are ignored.
            if (!isVisibleNow()) {
                return;
            }
            onExposed();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void expose() {
        // With no view yet, the exposure is deferred to bindInflatedView instead of being lost.
        exposePending = false;
        if (!hasView()) {
            exposePending = true;
            return;
        }
        notifyExposed();
    }

}
