/*
 * Floats an arrow tip above an anchor view supplied by StoreAdHeaderManager. The constructor
 * registers with the manager. onAdHeaderUpdate, only while the activity is resumed, keeps a weak
 * anchor and passes the data to setData. onBindView then sets the message and places the tip on
 * the next pre-draw. dismissOnOutsideTouch hides the tip on a down event outside both tip and
 * anchor, and releaseAnchor drops the anchor and unregisters from the manager.
 */
package com.tormelin.zone.bookstore;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tormelin.analytics.AnalyticsSa;
import com.tormelin.bookstore.IStoreAdHeaderListener;
import com.tormelin.bookstore.StoreAdHeaderManager;
import com.tormelin.common.ViewModeWorker;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.Utils;
import com.tormelin.frame.databinding.LayoutArrowMessageBinding;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.kotlin.common.PreDrawAdapter;
import com.tormelin.netprotocol.data.AdFreeListHeaderVo;
import com.tormelin.widgets.GradientDrawableFactory;

import java.lang.ref.WeakReference;

public class WatchAdTipHolder extends AsyncViewStubHolder<AdFreeListHeaderVo> implements IStoreAdHeaderListener {
    /**
     * The anchor is held weakly so this holder does not keep it alive. It is null until the first
     * update.
     */
    public WeakReference<View> anchorRef;
    public LayoutArrowMessageBinding binding;

    public WatchAdTipHolder(AsyncViewStub viewStub) {
        super(viewStub);
        enableAttachWatch();
        StoreAdHeaderManager.INSTANCE.register(this);
    }

    /**
     * On the main thread the tip is positioned immediately. Otherwise positioning is posted
     * through FrameConst.runOnMainThread with the root view.
     */
    public final void positionWhenReady(final View anchor) {
        if (Utils.isMainThread()) {
            positionTip(anchor);
        } else {
            FrameConst.runOnMainThread(getRootView(), new Runnable() {
                @Override
                public void run() {
                    positionTip(anchor);
                }
            });
        }
    }

    /**
     * 将提示框定位到锚点视图上方
     */
    @MainThread
    public final void positionTip(final View anchor) {
        // binding is null until onCreateView runs, so nothing can be positioned before then.
        if (binding == null) {
            return;
        }

        final ConstraintLayout tipLayout = binding.tipContainer;

        // Positioning waits for the next pre-draw so that the anchor's location and the tip's
        // measured height are up to date.
        ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    int[] loc = new int[2];
                    anchor.getLocationInWindow(loc);
                    // 提示框底部位于锚点上方
                    int popupHeight = tipLayout.getMeasuredHeight();
                    // If the tip is not measured yet, its margins stay unchanged. The listener is
                    // still removed below, so each call gets one attempt.
                    if (popupHeight > 0) {
                        if (tipLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) tipLayout.getLayoutParams();
                            // Window coordinates become the top margin directly. For an anchor top
                            // of 600px, a 120px tip and 5dp = 15px at density 3, topMargin is 600
                            // - 120 - 15 = 465.
                            lps.topMargin = loc[1] - popupHeight - Utils.dpToPx(5.0F);
                        }
                        // This runs only if a subclass makes isArrowCentered return true. For an
                        // anchor at x = 300 that is 200 wide and an arrow 40 wide, leftMargin is
                        // 300 + 100 - 20 = 380.
                        if (isArrowCentered() && binding.arrowDown.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                            // 箭头对准锚点水平中心
                            ((ViewGroup.MarginLayoutParams) binding.arrowDown.getLayoutParams()).leftMargin = loc[0] + anchor.getMeasuredWidth() / 2 - binding.arrowDown.getMeasuredWidth() / 2;
                        }

                        //更新显示位置
                        tipLayout.requestLayout();
                    }
                    // 移除回调
                    PreDrawAdapter.Companion.removePreDrawListener(tipLayout, this);
                } catch (Exception e) {
                    AnalyticsSa.reportException(e);
                }
                // Returning false cancels this draw pass, so the tip is first drawn at its new
                // position rather than one frame at the old one.
                return false;
            }
        };

        // 添加绘制前监听器
        PreDrawAdapter.Companion.addPreDrawListener(tipLayout,listener);
    }

    @Override
    public void onBindView(View view, AdFreeListHeaderVo data) {
        // Without a live anchor the tip is hidden and the data is not shown.
        if (anchorRef == null || anchorRef.get() == null) {
            binding.tipContainer.setVisibility(View.GONE);
        } else {
            binding.tvMessage.setText(data.adFreeTip);
            binding.tipContainer.setVisibility(View.VISIBLE);
            positionWhenReady(anchorRef.get());
        }
    }

    @Override
    public void onAdHeaderUpdate(@NonNull View anchor, @NonNull AdFreeListHeaderVo data) {
        // Updates that arrive while the activity is not resumed are dropped, not queued.
        if (isActivityResumed()) {
            anchorRef = new WeakReference<>(anchor);
            setData(data);
        }
    }

    public boolean dismissOnOutsideTouch(MotionEvent event) {
        if (binding == null) {
            return false;
        }

        boolean isTipRegionShown = binding.tipContainer.isShown();
        boolean isAnchorRegion = false;

        // Only a down event while the tip is shown is handled, and every such event returns true,
        // even a tap inside the tip or the anchor.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTipRegionShown) {
            Rect rect = new Rect();

            int[] location = new int[2];
            binding.tipContainer.getLocationInWindow(location);

            rect.set(location[0], location[1], location[0] + binding.tipContainer.getWidth(), location[1] + binding.tipContainer.getHeight());

            View anchor = anchorRef.get();
            isTipRegionShown = rect.contains((int) event.getX(), (int) event.getY());

            if (anchor != null) {
                anchor.getLocationInWindow(location);

                rect.set(location[0], location[1], location[0] + anchor.getMeasuredWidth(), location[1] + anchor.getMeasuredHeight());
                isAnchorRegion = rect.contains((int) event.getX(), (int) event.getY());
            }

            if (!isTipRegionShown && !isAnchorRegion) {
                binding.tipContainer.setVisibility(View.GONE);
            }

            return true;
        }

        return false;
    }

    /**
     * The default of false keeps the arrow at the 20dp left margin set in onCreateView.
     */
    public boolean isArrowCentered() {
        return false;
    }

    /**
     * After this call the manager no longer calls onAdHeaderUpdate, and the next bind hides the
     * tip because anchorRef is null.
     */
    public void releaseAnchor() {
        if (anchorRef != null) {
            anchorRef = null;
        }

        StoreAdHeaderManager.INSTANCE.unregister(this);
    }

    @Override
    public void onCreateView(@NonNull View view) {
        binding = LayoutArrowMessageBinding.bind(view);

        // The tip always sits above its anchor, so only the downward arrow is used.
        binding.arrowUp.setVisibility(View.GONE);
        if (binding.arrowDown.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) binding.arrowDown.getLayoutParams()).leftMargin = Utils.dpToPx(20.0F);
        }
        if (binding.tvMessage.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lps = (ViewGroup.MarginLayoutParams) binding.tvMessage.getLayoutParams();
            lps.leftMargin = Utils.dpToPx(10.0F);
            lps.rightMargin = Utils.dpToPx(FrameConst.appContext, 10.0F);
        }
    }

    @Override
    public void onDayModeChanged() {
        if (binding == null) {
            return;
        }

        boolean dayMode = isDayMode();

        ViewModeWorker.setViewMode(binding.tipContainer, dayMode);

        // Day mode uses a translucent black background and night mode a solid dark grey, both with
        // 7dp rounding applied to the message.
        int bgColor = Color.parseColor(dayMode ? "#b3000000" : "#323232");
        binding.tvMessage.setBackground(GradientDrawableFactory.createDrawable(getContext(), bgColor, Color.TRANSPARENT, 0, Utils.dpToPx(7.0F)));
    }
}
