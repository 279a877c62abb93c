/*
 * Shows a promotional banner inside the reader from a 3907 response, and reports its exposure,
 * button clicks and close clicks to analytics. bindView wires the button and close listeners once
 * the stub has inflated. bindData fills the title, subtitle, button and cover. checkShow lets the
 * banner show only when the response allows it and the showEnabled switch is on. A button click
 * either opens the response's action directly or sends a 3903 task request. A weakly held reply
 * from that request shows a toast and, on success, opens push-to-shelf actions and closes the
 * banner. Every close goes through the listener given to the constructor.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.AndroidCompatUtils;
import com.tormelin.bookread.text.readfile.BookChapterHost;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.databinding.LayoutReadingBannerActiveBinding;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.ViewHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.setting.SettingContent;
import com.tormelin.zone.ndaction.ActionEntity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.resources.ResourceUtils;
import crash.CrashReporter;
import androidx.core.graphics.ColorUtils;
import drawable.DrawableUtil;
import com.tormelin.analytics.TrackElement;
import com.tormelin.analytics.TrackHelper;
import com.tormelin.analytics.SensorsPayload;
import com.tormelin.frame.Utils;
import com.tormelin.changdulib.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ReadingBannerHolder extends ViewHolder<ProtocolData.Response_3907> {
    /**
     * Null until bindView runs. Every method here that touches views checks it first, so calls
     * made before inflation do nothing.
     */
    public LayoutReadingBannerActiveBinding binding;
    public final View.OnClickListener closeListener;
    /**
     * Set by the first reportExposure and cleared only by showResponse, so exposure is reported at
     * most once for each response passed through showResponse.
     */
    public boolean requesting;
    /**
     * Checked in checkShow together with the response's own isShow flag, so it can hide a banner
     * the server wants shown.
     */
    public boolean showEnabled = false;

    public ReadingBannerHolder(AsyncViewStub source, View.OnClickListener closeListener) {
        super(source);
        this.closeListener = closeListener;
        init();
    }

    /**
     * Resolves the activity from the root view. Gives null when that activity is not a
     * BookChapterHost, and the analytics calls then get no book id.
     */
    private BookChapterInfo fetchChapterInfo() {
        return chapterInfoOf(AndroidCompatUtils.findActivity(getViewRoot()));
    }

    private void applyTheme() {
        if (binding == null) {
            return;
        }
        Context context = getContext();
        int textColor = SettingContent.getInstance().getTextColor();
        binding.title.setTextColor(textColor);
        binding.subTitle.setTextColor(textColor);
        boolean isDayMode = isDayMode();
        // Day and night modes get different panel, button and text colours. Text colour always
        // comes from the reader settings, so the banner matches the page text.
        binding.panel.setBackgroundColor(Color.parseColor(isDayMode ? "#1f999999" : "#1affffff"));
        ViewCompat.setBackground(binding.actionButton, DrawableUtil.createDrawable(context, Color.parseColor(isDayMode ? "#ffffff" : "#1affffff"), 0, 0, Utils.dpToPx(13.0f)));
        binding.actionButton.setTextColor(Color.parseColor(isDayMode ? "#fb5a9c" : "#dd377b"));
        // -1 is opaque white. Alpha 77 of 255 is about 30% in day mode and 51 is 20% at night.
        binding.close.setImageDrawable(ResourceUtils.getTintedDrawable(ColorUtils.setAlphaComponent(-1, isDayMode ? 77 : 51), R.drawable.dialog_close));
    }

    @Override
    public void bindData(View parent, ProtocolData.Response_3907 response_3907) {
        LayoutReadingBannerActiveBinding viewBinding = binding;
        if (viewBinding == null) {
            return;
        }
        viewBinding.title.setText(response_3907.title);
        // Without a subtitle its row is GONE and the title may wrap to two lines to fill the freed
        // space. With one, the title is held to a single line.
        boolean isNoSubtitle = StringUtil.isEmpty(response_3907.subTitle);
        this.binding.subTitle.setVisibility(isNoSubtitle ? 8 : 0);
        this.binding.title.setMaxLines(isNoSubtitle ? 2 : 1);
        if (!isNoSubtitle) {
            this.binding.subTitle.setText(response_3907.subTitle);
        }
        // An empty button name hides the button, which leaves no way to trigger the task request.
        boolean isNoBtnName = StringUtil.isEmpty(response_3907.btnName);
        this.binding.actionButton.setVisibility(isNoBtnName ? 8 : 0);
        if (!isNoBtnName) {
            this.binding.actionButton.setText(response_3907.btnName);
        }
        DrawablePulloverFactory.createDrawablePullover().pullForImageView(response_3907.imgUrl, this.binding.cover);
    }

    /**
     * Clearing requesting here makes the next reportExposure report again for this response.
     */
    public void showResponse(ProtocolData.Response_3907 response_3907, boolean showEnabled) {
        this.showEnabled = showEnabled;
        this.requesting = false;
        setData(response_3907);
    }

    public final void invokeCloseListener() {
        View.OnClickListener onClickListener = this.closeListener;
        if (onClickListener != null) {
            onClickListener.onClick(getViewRoot());
        }
    }

    public final BookChapterInfo chapterInfoOf(Activity activity) {
        if (activity == null) {
            return null;
        }
        if (activity instanceof BookChapterHost) {
            return ((BookChapterHost) activity).getCurrentBookChapterInfo();
        }
        return null;
    }

    public final void handleTaskResponse(ProtocolData.Response_3903 response) {
        // Skips the toast and navigation when the host activity is already destroyed, because the
        // reply may arrive after the reader has closed.
        if (com.tormelin.frame.Utils.isDestroyed(getHostActivity())) {
            return;
        }
        // 10000 is the success state. On success each push-to-shelf action is opened in list order
        // and then the banner closes. Any other state only shows errMsg and leaves the banner
        // open.
        if (10000 == response.resultState) {
            ToastUtil.showToast(response.errMsg);
            ArrayList<ProtocolData.BookPushList> bookPushShelf = response.bookPushShelf;
            if (bookPushShelf != null && !bookPushShelf.isEmpty()) {
                for (ProtocolData.BookPushList pushList : response.bookPushShelf) {
                    ActionDispatcher.open(getViewRoot(), pushList.pushToShelf, null);
                }
            }
            invokeCloseListener();
            return;
        }
        ToastUtil.showToast(response.errMsg);
    }

    public void setShowEnabled(boolean show) {
        this.showEnabled = show;
    }

    @Override
    public boolean checkShow(ProtocolData.Response_3907 data) {
        // All three conditions must hold. A null response or a cleared showEnabled hides the
        // banner whatever the server's isShow says.
        return data != null && data.isShow && this.showEnabled;
    }

    @Override
    public void reportExposure() {
        ProtocolData.Response_3907 data = getData();
        if (data == null) {
            return;
        }
        if (this.binding == null) {
            return;
        }
        Context context = getContext();
        // The guards run in order: no data, then no views, then already reported. Only the last
        // one depends on state that showResponse resets.
        if (this.requesting) {
            return;
        }
        // Set before the try, so a report that throws is not retried. The exception goes to the
        // crash reporter instead of reaching the caller.
        this.requesting = true;
        try {
            BookChapterInfo info = fetchChapterInfo();
            String zoneAction = ActionEntity.nameOf(data.ndAction);
            // A custom action event is sent only when the ndAction string names an action. The
            // exposure below is tracked in every case that gets this far.
            if (!StringUtil.isEmpty(zoneAction)) {
                SensorsPayload.Builder builder = new SensorsPayload.Builder();
                String bookId = info == null ? null : info.bookId;
                SensorsPayload payload = builder.payload;
                payload.setBookId(bookId);
                payload.setSensorsData(data.sensorsData);
                TrackHelper.reportAction(context, zoneAction, TrackElement.BANNER.getId(), payload);
            }
            // The final argument is true here and false in the button click, and both use the
            // banner element id.
            TrackHelper.trackExposure(this.binding.bannerLayout, info, 0, null, data.sensorsData, TrackElement.BANNER.getId(), true);
        } catch (Exception e) {
            CrashReporter.report(e);
        }
    }

    @Override
    public void bindView(@NonNull View source) {
        LayoutReadingBannerActiveBinding viewBinding = LayoutReadingBannerActiveBinding.bind(source);
        this.binding = viewBinding;
        viewBinding.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Repeated clicks are throttled per view, keyed by its hash code with a window of
                // 1000; the close button keys by view id with 800. Every early return still calls
                // trackViewOnClick, so the instrumented click is recorded on all paths.
                if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(v.hashCode(), 1000)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ProtocolData.Response_3907 response_3907 = ReadingBannerHolder.this.getData();
                if (response_3907 == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                BookChapterInfo info = ReadingBannerHolder.this.fetchChapterInfo();
                TrackHelper.trackExposure(v, info, 0, null, response_3907.sensorsData, TrackElement.BANNER.getId(), false);
                String ndAction = ActionEntity.nameOf(response_3907.ndAction);
                if (!StringUtil.isEmpty(ndAction)) {
                    SensorsPayload.Builder builder = new SensorsPayload.Builder();
                    String bookId = info == null ? null : info.bookId;
                    SensorsPayload payload = builder.payload;
                    payload.setBookId(bookId);
                    payload.setSensorsData(response_3907.sensorsData);
                    TrackHelper.reportAction(v.getContext(), ndAction, TrackElement.BANNER.getId(), builder.payload);
                }
                // With taskId 0 and an action, the action opens directly and the banner closes.
                // With taskId 0 and no action, the code falls through and still sends a task
                // request carrying TaskId 0.
                if (response_3907.taskId == 0 && !TextUtils.isEmpty(response_3907.ndAction)) {
                    ActionDispatcher.open(v, response_3907.ndAction, null);
                    ReadingBannerHolder.this.invokeCloseListener();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The request callback holds the banner only weakly, so a pending request does not
                // keep the view alive. If the holder has been collected, the reply is dropped.
                final WeakReference<ReadingBannerHolder> holderRef = new WeakReference<>(ReadingBannerHolder.this);
                NetWriter netWriter = new NetWriter();
                netWriter.append("TaskId", response_3907.taskId);
                // The task id is the only parameter, written into the URL built for protocol 3903,
                // which is also the request code.
                String url = netWriter.url(3903);
                HttpHelper.Builder<ProtocolData.Response_3903> requestBuilder = HttpHelper.instance.newBuilder();
                requestBuilder.responseClass = ProtocolData.Response_3903.class;
                requestBuilder.requestCode = 3903;
                requestBuilder.url = url;
                requestBuilder.callback = new HttpCallback<ProtocolData.Response_3903>(0) {
                    @Override
                    public void onError(int errorCode, @Nullable Throwable error) {
                        // A network error shows only its code and leaves the banner open.
                        ToastUtil.showToast("errorCode:" + errorCode);
                    }

                    @Override
                    public void onPulled(@Nullable ProtocolData.Response_3903 data) {
                        ReadingBannerHolder readingBannerHolder = holderRef.get();
                        if (readingBannerHolder == null) {
                            return;
                        }
                        readingBannerHolder.handleTaskResponse(data);
                    }
                };
                requestBuilder.request();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.binding.close.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(v.getId(), 800)) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                ProtocolData.Response_3907 response_3907 = ReadingBannerHolder.this.getData();
                SensorsPayload.Builder builder = new SensorsPayload.Builder();
                // Close is tracked even when no response is bound; the payload then carries null
                // sensors data.
                String sensorsData = response_3907 == null ? null : response_3907.sensorsData;
                SensorsPayload payload = builder.payload;
                payload.setSensorsData(sensorsData);
                TrackHelper.trackCloseClick(v, TrackElement.BANNER.getId(), payload);
                ReadingBannerHolder.this.invokeCloseListener();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void onVisibilityChanged(int visibility) {
        // 0 is View.VISIBLE. The show animation is skipped when the system has animators turned
        // off, for example at a zero animation scale.
        if (visibility == 0 && getView() != null) {
            if (!android.animation.ValueAnimator.areAnimatorsEnabled()) {
                return;
            }
            getView().startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.show_anim));
        }
    }

    @Override
    public void onThemeChanged() {
        // Reapplies the day or night colours. applyTheme is reached only from here.
        if (binding == null) {
            return;
        }
        applyTheme();
    }
}
