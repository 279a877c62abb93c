/*
 * Shared base for chapter-pay SVIP card holders, bound to StoreSvipDto through
 * PayInfoAsyncViewStubHolder. It forwards countdown ticks and end events to an optional
 * countDownListener and reports exposure and clicks to an optional VipItemClickListener. Its
 * onClick reads the data that subclasses leave in view tags under R.id.style_click_wrap_data: a
 * StoreSvipDto on action or bg views reports a click, and a String on the hint view opens an arrow
 * tip popup.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.view.View;

import androidx.annotation.CallSuper;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.window.ArrowMessagePopupWindow;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.data.StoreSvipDto;
import com.tormelin.widgets.CustomCountDowView;

public abstract class ChapterPayVipAbsViewHolder extends PayInfoAsyncViewStubHolder<StoreSvipDto> implements CountdownView.CountDownListener<CustomCountDowView>, View.OnClickListener {

    /**
     * onItemShown is called from onExpose once inflated data exists; onItemClick is called from
     * click handling.
     */
    public interface VipItemClickListener {
        void onItemShown(ChapterPayVipAbsViewHolder holder);

        void onItemClick(ChapterPayVipAbsViewHolder holder);
    }

    public boolean bgClickEnabled = false;
    public boolean alwaysShow = false;
    public VipItemClickListener clickListener;

    /**
     * Receives each onTick and onEnd this holder gets from its countdown view.
     */
    public CountdownView.CountDownListener<CustomCountDowView> countDownListener;

    public ChapterPayVipAbsViewHolder(AsyncViewStub viewStub) {
        this(viewStub, null);
    }

    /**
     * The 0 passed to super is forwarded unchanged; init() runs after the listener is stored.
     */
    public ChapterPayVipAbsViewHolder(AsyncViewStub viewStub, VipItemClickListener clickListener) {
        super(viewStub, 0);
        this.clickListener = clickListener;
        init();
    }

    /**
     * Holders without a countdown keep this default of 0.
     */
    public int getCountdownSeconds() {
        return 0;
    }

    @Override
    public void onEnd(CustomCountDowView customCountDowView) {
        if (countDownListener != null)
            countDownListener.onEnd(customCountDowView);
    }

    /**
     * Does nothing unless the anchor's tag is a String, which becomes the popup text. The popup is
     * skipped for a finishing or destroyed activity, since a window cannot be shown on it. The
     * same 10dp value sets the arrow offset and the vertical offset below the anchor.
     */
    public void showTipPopup(View anchor) {
        if (anchor == null)
            return;

        Object temp = anchor.getTag(R.id.style_click_wrap_data);
        if (temp instanceof String) {
            String s = (String) temp;
            Activity activity = AndroidCompatUtils.findActivity(anchor);
            if (activity == null || activity.isFinishing() || activity.isDestroyed())
                return;

            boolean isDayMode = isDayMode();
            ArrowMessagePopupWindow informationView = new ArrowMessagePopupWindow(activity, s, isDayMode);
            informationView.setWidth(com.tormelin.frame.Utils.dpToPx(270));
            informationView.setAlpha(0);
            int radius = com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 10);
            informationView.setArrowOffset(radius);
            informationView.show(anchor, 0, radius);
        }
    }

    @Override
    public void onTick(CustomCountDowView countDowView, long millisecond) {
        if (countDownListener != null)
            countDownListener.onTick(countDowView, millisecond);
    }

    public void setCountDownListener(CountdownView.CountDownListener<CustomCountDowView> countDownListener) {
        this.countDownListener = countDownListener;
    }

    public void setAlwaysShow(boolean b) {
        alwaysShow = b;
    }

    public void setClickListener(VipItemClickListener b) {
        clickListener = b;
    }

    /**
     * Data counts as valid only when it is non-null and has a non-empty title.
     */
    @Override
    public boolean isValidData(StoreSvipDto storeSvipDto) {
        return storeSvipDto != null && !StringUtil.isEmpty(storeSvipDto.title);
    }

    public void setBgClickEnabled(boolean b) {
        bgClickEnabled = b;
    }

    /**
     * Subclasses must call super so onItemShown still fires; nothing is reported before inflation
     * or without data.
     */
    @Override
    @CallSuper
    public void onExpose() {
        if (!isInflated())
            return;
        StoreSvipDto data = getData();
        if (data == null)
            return;
        if (clickListener != null)
            clickListener.onItemShown(this);
    }

    @Override
    public void onClick(View v) {
        // Repeat taps on the same view id within 1000 ms are dropped.
        if (!Utils.isClickAllowed(v.getId(), 1000))
            return;

        Object tag = v.getTag(R.id.style_click_wrap_data);
        int id = v.getId();
        // action and bg report a click only when bindData left a StoreSvipDto in their tag; hint
        // opens the tip popup.
        if (id == R.id.action || id == R.id.bg) {
            if (tag instanceof StoreSvipDto) {
                if (clickListener != null)
                    clickListener.onItemClick(ChapterPayVipAbsViewHolder.this);
            }
        } else if (id == R.id.hint) {
            showTipPopup(v);
        }
    }
}
