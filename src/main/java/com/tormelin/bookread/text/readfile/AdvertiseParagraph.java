/*
 * Shows one advertisement paragraph inside the reader, laid out as a page insert when its chapter
 * offset is zero or less and as a chapter-end native ad otherwise. Attaching marks it live and
 * registers a ready listener on the content view; when that fires, loadAd takes a cached insert ad
 * from the activity's warehouse or tries the request list one entry at a time, moving on after
 * each error until one loads and showAd renders it. Exposure of the rendered ad shows the
 * remove-ad panel and bumps the shared exposure counter, which bindView reads to decide whether
 * the watch-video panel appears. Detaching cancels the pending load, drops the listener and
 * destroys the rendered ad, and the attached flag makes late callbacks return early.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.advertise.AdError;
import com.tormelin.advertise.AdResult;
import com.tormelin.advertise.AdvertiseHelper;
import com.tormelin.advertise.AdvertiseInfo;
import com.tormelin.advertise.AdvertiseListener;
import com.tormelin.advertise.ChangduNormalAdvertiseAdapter;
import com.tormelin.advertise.view.ViewAdvertiseWareHouse;
import com.tormelin.advertise.view.WareHouseProvider;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.frame.activity.ViewReadyListener;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.FontManager;
import com.tormelin.zone.ndaction.ActionEntity;
import com.tormelin.zone.ndaction.ActionHandler;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.analytics.AnalyticsAdHelper;
import com.tormelin.analytics.TrackElement;
import com.tormelin.analytics.TrackHelper;
import com.tormelin.bookread.text.TextReaderHelper;
import com.tormelin.bookread.text.textpanel.TypesetConfig;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.frame.Utils;
import com.tormelin.setting.SettingContent;
import crash.CrashReporter;
import drawable.DrawableUtil;
import graphics.ColorUtils;
import uiutil.MainThreadUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdvertiseParagraph extends ParagraphView<ViewGroup> implements View.OnClickListener {
    public static final String TAG = "AdvertiseParagraph";

    /**
     * Width in dp used to centre a chapter-end ad in calculateLeftOffset; page inserts use
     * wideWidth instead.
     */
    public static final int DEFAULT_WIDTH = 390;

    /**
     * Fetched lazily in loadAd from the hosting activity when it implements WareHouseProvider;
     * while it stays null, every load returns without doing anything.
     */
    public ViewAdvertiseWareHouse wareHouse;
    /**
     * Handle of the pending load, kept so onDetach can cancel it with the same warehouse.
     */
    public ViewAdvertiseWareHouse.LoadTask loadRequest;
    /**
     * Ad currently rendered into adContainer; onDetach destroys it and sets it back to null.
     */
    public AdResult loadedAd;
    /**
     * Set by showDelAd and cleared by bindView, so refreshStyle can repaint the removed-ad
     * background after a day or night change.
     */
    public boolean adRemoved = false;
    public PageAdData pageData;
    public int wideWidth = 420;
    public int compactWidth = 270;
    /**
     * Gates loadAd, loadAdAt and both load callbacks; onAttach sets it and onDetach clears it.
     */
    public boolean attached = false;
    /**
     * Stops registerRefreshListener from adding a second ready listener until onDetach resets it.
     */
    public boolean listenerRegistered = false;
    public ViewReadyListener lifecycleListener = null;
    /**
     * Last orientation applied; loadAdAt compares it with each request's isVertical to decide
     * whether a relayout is needed.
     */
    public boolean vertical = false;
    public FrameLayout adContainer;
    public TextView removeAdView;
    public View removeAdPanel,advertiseRoot,advertiseIcon;
    public ImageView defaultBg;
    public TextView titleView, messageView;
    public View rewardPanel;

    public AdvertiseParagraph(Context context, StringBuffer chapterContent, PageAdData pageData,
                              android.util.Size sizeParams) {
        // Only the width of sizeParams reaches the parent; the height is not read here.
        super(context, chapterContent, sizeParams.getWidth(), null);
        this.pageData = pageData;
        // The lookups below expect contentView to hold these ids; rewardPanel and removeAdPanel
        // are used right away, so either one missing fails in this constructor.
        adContainer = contentView.findViewById(R.id.ad_container);
        advertiseIcon = ((ViewGroup)contentView).findViewById(R.id.advertise_icon);
        removeAdView = contentView.findViewById(R.id.remove_ad);
        defaultBg = contentView.findViewById(R.id.default_bg);
        advertiseRoot = ((ViewGroup)contentView).findViewById(R.id.advertise_root);
        rewardPanel = ((ViewGroup)contentView).findViewById(R.id.panel_reward);
        rewardPanel.setOnClickListener(this);
        titleView = contentView.findViewById(R.id.advertise_title);
        messageView = contentView.findViewById(R.id.advertise_message);

        // Paints the placeholder background and default image before any ad exists.
        updateBackground(false);
        removeAdPanel = ((ViewGroup)contentView).findViewById(R.id.panel_remove_ad);
        ViewCompat.setBackground(removeAdPanel, DrawableUtil.createDrawable(removeAdPanel.getContext(),  ColorUtils.withAlpha(Color.BLACK, 0.65f), 0, 0, Utils.dpToPx(3f)));
    }


    @Override
    public int calculateLeftOffset(float layoutWidth) {
        // In turn mode 0 the ad starts at the left edge; every other mode centres it.
        if (SettingContent.getInstance().turnMode == 0) {
            return 0;
        }

        // Example with density 2: a chapter-end ad is 390dp = 780px, so a 1080px layout gives
        // (1080-780)/2 = 150px. With density 3 a page insert is 420dp = 1260px, the offset is -90,
        // and the 20dp = 60px floor below wins.
        int width = Utils.dpToPx(isPageInsert() ? wideWidth : DEFAULT_WIDTH);

        int offset = (int) ((layoutWidth - width) / 2);
        // 约束插屏广告和原生广告最小边距
        return Math.max(Utils.dpToPx(ApplicationInit.appContext, 20f), offset);
    }

    @Override
    public void expose() {
        super.expose();
        // The reward panel is only visible when bindView enabled it, so its exposure is tracked
        // only then; the action string is stored on the tag, or empty when pageData or its reward
        // info is null.
        if (rewardPanel != null && rewardPanel.getVisibility() == View.VISIBLE) {
            showRewardVideo(true);
            String adAction = pageData != null && pageData.watchVideoDelAd != null ? pageData.watchVideoDelAd.adNdaction : "";
            rewardPanel.setTag(adAction);
        }

        // With null pageData the impression is tracked at position 0.
        AnalyticsAdHelper.trackAdImpression(getViewContext(), pageData == null ? 0 : pageData.adPosition);
        // Exposure also starts loading, in case onAttach skipped registration because of a chapter
        // mismatch.
        registerRefreshListener();
    }

    @Override
    public void refreshStyle() {
        updateBackground(adRemoved);
        AdvertiseHelper.applyDayMode(adContainer, SettingContent.getInstance().isDayMode());
    }

    @Override
    public void onAttach(ViewGroup viewGroup) {
        attached = true;
        super.onAttach(viewGroup);
        refreshStyle();
        // 检查数据与view是否相匹配
        BookChapterInfo chapterData = getChapterInfo();
        if (chapterData != null && !isPageInsert()) {
            // 检查是否是章节末尾广告
            BookChapterInfo advertisePreChapter = BannerAdResult.getAdChapter(AndroidCompatUtils.findActivity(contentView));
            // Example: the ad belongs to chapter 5 but this paragraph now sits in chapter 6, so
            // chapterData is nulled and no listener is registered.
            if (advertisePreChapter != null && advertisePreChapter.chapterIndex != chapterData.chapterIndex) {
                // 广告已经不在这个view上则不需要刷新
                chapterData = null;
            }
        }
        if (chapterData != null) {
            registerRefreshListener();
        }
        // The click listener is set again here because onDetach clears it; the remove-ad panel
        // stays hidden until showDelAd runs on exposure.
        removeAdView.setOnClickListener(this);
        removeAdPanel.setVisibility(View.GONE);
    }

    @Override
    public void bindView(ViewGroup view) {
        // A reused view starts in the not-removed state again, with the default placeholder image.
        adRemoved = false;
        defaultBg.setImageResource(R.drawable.icon_default_native_advertise);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Example: a 1080px view with 48px left and right typeset padding gives a 984px wide ad;
        // the height always wraps its content.
        int width = (int) (getViewWidth() - TypesetConfig.leftPadding - TypesetConfig.rightPadding);
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(
                    width,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            view.setLayoutParams(layoutParams);
        } else {
            layoutParams.width = width;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        setVertical(isPageInsert());

        boolean rewardEnable;
        // pageData is read without a null check, so bindView needs page data even though other
        // methods allow null.
        ProtocolData.WatchVideoDelAdVo watchVideoDelAdVo = pageData.watchVideoDelAd;
        // The reward panel shows only when the offer exists, has non-empty remark text and enough
        // ads have been exposed; with exposureNum 3 and a count of 2 it stays hidden.
        rewardEnable = watchVideoDelAdVo != null && !StringUtil.isEmpty(watchVideoDelAdVo.remark) && com.tormelin.bookread.text.advertise.ReadAdCounter.getExposureCount() >= watchVideoDelAdVo.exposureNum;
        messageView.setVisibility(rewardEnable ? View.VISIBLE : View.GONE);
        advertiseIcon.setVisibility(rewardEnable ? View.VISIBLE : View.GONE);
        rewardPanel.setVisibility(rewardEnable ?
                View.VISIBLE : View.GONE);
        if (rewardEnable) {
            messageView.setText(watchVideoDelAdVo.remark);
        }
    }

    @Override
    public ViewGroup createView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_chapter_advertise, null);
        return (ViewGroup) layout;
    }

    public final boolean isPageInsert() {
        // An offset of zero or less marks a page insert; a positive offset marks an ad placed
        // after chapter text.
        return getChapterOffset() <= 0;
    }

    public final void loadAd() {
        if (!attached) {
            return;
        }
        if (adContainer == null) {
            return;
        }
        List<AdvertiseHelper.AdRequest> advertises = pageData.advertises;
        // The warehouse is looked up once and then reused for later loads on this paragraph.
        if (wareHouse == null) {
            Activity activity = AndroidCompatUtils.findActivity(contentView);
            if (activity instanceof WareHouseProvider) {
                WareHouseProvider adWareHouseProvider = (WareHouseProvider) activity;
                wareHouse = adWareHouseProvider.getWareHouse();
            }
        }
        if (wareHouse == null) {
            return;
        }
        boolean isLoaded = false;
        // Only page inserts can use a pre-stored ad; chapter-end ads always start a fresh load
        // from the first request.
        if (isPageInsert()) {
            // 尝试直接加载预存的插屏广告
            AdResult adResult = wareHouse.getCachedAd(advertises);
            if (adResult != null) {
                showAd(adResult);
                isLoaded = true;
            }
        }
        if (!isLoaded) {
            loadAdAt(advertises, 0);
        }
    }

    public final void showDelAd() {
        // Shown only when delete info allows it and its remark text is non-empty; otherwise the
        // panel is hidden.
        boolean isShowDelAd = pageData != null && pageData.delAdInfo != null && pageData.delAdInfo.isShowDelAd && !StringUtil.isEmpty(pageData.delAdInfo.delAdRemark);
        removeAdPanel.setVisibility(isShowDelAd? View.VISIBLE : View.GONE);
        if (isShowDelAd) {
            removeAdView.setText(pageData.delAdInfo.delAdRemark);
        }
        // Clearing the placeholder image and switching to the removed background lets the rendered
        // ad replace the default look.
        defaultBg.setImageDrawable(null);
        adRemoved = true;
        updateBackground(true);
        requestRelayout();
        // Each exposure adds one to the shared counter that bindView compares with exposureNum.
        com.tormelin.bookread.text.advertise.ReadAdCounter.addExposure();
    }

    public final void showAd(AdResult adLoadResult)
    {
        // A null result is still stored, which clears any earlier reference before returning.
        loadedAd = adLoadResult;
        if (loadedAd == null) {
            return;
        }
        boolean isShowDelAd = pageData != null && pageData.delAdInfo != null && pageData.delAdInfo.isShowDelAd && !StringUtil.isEmpty(pageData.delAdInfo.delAdRemark);
        removeAdPanel.setVisibility(isShowDelAd ? View.VISIBLE : View.GONE);
        if (isShowDelAd) {
            removeAdView.setText(pageData.delAdInfo.delAdRemark);
        }
        // The render callbacks reach the paragraph only through a weak reference, so the adapter
        // does not hold it strongly.
        WeakReference<AdvertiseParagraph> advertiseParagraphWeakReference = new WeakReference<>(this);
        adLoadResult.render(
                adContainer, null,
                new ChangduNormalAdvertiseAdapter(AndroidCompatUtils.findActivity(adContainer), pageData.adPosition, isPageInsert() ? "pageInsertShow" : "chapterEndNativeAdShow") {
                    @Override
                    public void onADClicked(AdvertiseInfo adInfo) {
                        super.onADClicked(adInfo);
                        // A click resets the exposure counter, so the reward panel stays hidden
                        // until enough new exposures build up.
                        com.tormelin.bookread.text.advertise.ReadAdCounter.reset();
                    }

                    @Override
                    public void onAdExposure(AdvertiseInfo adInfo) {
                        super.onAdExposure(adInfo);
                        // 展示原生广告时再加载移除广告文本内容
                        AdvertiseParagraph paragraph = advertiseParagraphWeakReference.get();
                        if (paragraph != null) {
                            paragraph.showDelAd();
                        }
                    }
                });
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // Clicks on the same view within 1000 ms are dropped, but the click is still reported to
        // tracking on that path too.
        if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(v.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.remove_ad) {
            String delAdUrl = pageData != null && pageData.delAdInfo != null ? pageData.delAdInfo.delAdUrl : "";
            if (!StringUtil.isEmpty(delAdUrl)) {
                // The remove-ad link opens with request_code 178 appended; an empty or missing URL
                // does nothing.
                ActionDispatcher.open(v, ActionEntity.appendParam(delAdUrl, "request_code", 178), null);
            }
        } else if (viewId == R.id.panel_reward) {
            // The click on the reward panel is tracked before the action runs; the action itself
            // only opens when it is non-empty.
            showRewardVideo(false);
            String adAction = pageData != null && pageData.watchVideoDelAd != null ? pageData.watchVideoDelAd.adNdaction : "";
            Activity activity = AndroidCompatUtils.findActivity(v);
            WeakReference<Activity> activityRef = new WeakReference<>(activity);
            if (!StringUtil.isEmpty(adAction)) {
                ActionDispatcher.open(activity, adAction, new ActionHandler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message msg) {
                        // On this result code the counter is reset, and the reader refreshes only
                        // when the activity is still alive and is a TextViewerActivity; false is
                        // always returned.
                        if (msg.what == 9088) {
                            com.tormelin.bookread.text.advertise.ReadAdCounter.reset();
                            Activity activity = activityRef.get();
                            if (Utils.isDestroyed(activity)) {
                                return false;
                            }
                            if (activity instanceof TextViewerActivity) {
                                TextReaderHelper.refresh();
                            }
                        }
                        return false;
                    }
                }) {});
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void showRewardVideo(boolean exposure) {
        // expose passes true to record an exposure; the reward click passes false.
        TrackHelper.INSTANCE.trackElement(contentView, TrackElement.WATCH_VIDEO_DEL_AD.getId(), null, exposure, trackInfo);
    }

    public final void loadAdAt(final List<AdvertiseHelper.AdRequest> advertises, final int index)
    {
        if (!attached) {
            return;
        }
        if (adContainer == null) {
            return;
        }
        if (wareHouse == null) {
            return;
        }
        // An index past the end ends the chain silently; with three requests that all fail, index
        // 3 returns here and the placeholder stays.
        if (index < 0 || index >= advertises.size()) {
            return;
        }
        AdvertiseHelper.AdRequest request = advertises.get(index);
        boolean isPageInsert = isPageInsert();
        // A page insert switches to the orientation of the current request before loading and asks
        // for relayout; chapter-end ads keep their orientation.
        if (isPageInsert && request.isVertical != vertical) {
            setVertical(request.isVertical);
            requestRelayout();
        }
        Bundle initData = new Bundle();
        initData.putString(AdResult.KEY_SOURCE, "Core1");
        initData.putBoolean("KEY_IS_VERTICAL", request.isVertical);
        String scene = isPageInsert ? "pageInsertLoad" : "chapterEndNativeAdLoad";
        initData.putString("position", scene);
        // Each load asks the warehouse for exactly one request, so fallback happens here, one
        // index at a time.
        ArrayList<AdvertiseHelper.AdRequest> requestList = new ArrayList<>();
        requestList.add(request);
        WeakReference<AdvertiseParagraph> advertiseParagraphWeakReference = new WeakReference<>(this);
        loadRequest = wareHouse.loadAd(requestList, initData, new AdvertiseListener<AdResult>() {
            @Override
            public void onAdError(AdError errorInfo) {
                AdvertiseParagraph paragraph = advertiseParagraphWeakReference.get();
                if (paragraph == null || !paragraph.attached) {
                    return;
                }
                // The error is reported with the scene name before the next request is tried.
                CrashReporter.report(scene + ": " + errorInfo);
                paragraph.loadAdAt(advertises, index + 1);
            }

            @Override
            public void onAdLoaded(AdvertiseInfo adInfo) {
            }

            @Override
            public void onEvent(String event, Bundle extras) {
            }

            @Override
            public void onAdLoad(AdResult loadResult) {
                AdvertiseParagraph paragraph = advertiseParagraphWeakReference.get();
                if (paragraph == null || !paragraph.attached) {
                    return;
                }
                // Calls that arrive after onDetach are dropped by the attached check above, so a
                // detached view never renders an ad.
                paragraph.showAd(loadResult);
            }

        });
    }

    public final void registerRefreshListener() {
        if (listenerRegistered) {
            return;
        }
        listenerRegistered = true;
        // Any older listener is removed before the new one is added, so only one loadAd trigger
        // stays on the view.
        if (lifecycleListener != null) {
            MainThreadUtil.removeReadyListener(contentView, lifecycleListener);
        }
        lifecycleListener = new ViewReadyListener() {
            @Override
            public void onReady() {
                loadAd();
            }
        };
        MainThreadUtil.addReadyListener(contentView, lifecycleListener);
    }

    public final void setVertical(boolean vertical) {
        this.vertical = vertical;
        // The padding is the same for both orientations; only the flag changes.
        contentView.setPadding(TypesetConfig.leftPadding, 0, TypesetConfig.rightPadding, 0);
    }

    @Override
    public void onDetach() {
        // Cleared first so load callbacks still in flight see a detached paragraph and return.
        attached = false;
        if (loadRequest != null) {
            if (wareHouse != null) {
                wareHouse.cancelLoad(loadRequest);
            }
            loadRequest = null;
        }
        if (lifecycleListener != null) {
            MainThreadUtil.removeReadyListener(contentView, lifecycleListener);
            lifecycleListener = null;
        }
        if (loadedAd != null) {
            loadedAd.destroy();
            loadedAd = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        removeAdView.setOnClickListener(null);
        // Resetting the flag lets the next onAttach or expose register a new listener.
        listenerRegistered = false;
        super.onDetach();
    }

    public final void resetBackground() {
        updateBackground(false);
    }

    public final void updateBackground(boolean adRemoved) {
        boolean isDayMode = SettingContent.getInstance().isDayMode();
        // Day mode always uses white at 45% alpha; night mode uses 60% once the ad is removed and
        // 20% before.
        int bgColor = isDayMode ? ColorUtils.withAlpha(Color.WHITE, 0.45f) : adRemoved ? ColorUtils.withAlpha(Color.WHITE, 0.6f) : ColorUtils.withAlpha(Color.WHITE, 0.2f);
        ViewCompat.setBackground(defaultBg, DrawableUtil.createDrawable(defaultBg.getContext(), bgColor, 0, 0, Utils.dpToPx(4f)));
        // Resource 0 clears the image after removal; otherwise the day or night placeholder icon
        // is shown.
        defaultBg.setImageResource(
                adRemoved ? 0 :
                        isDayMode ? R.drawable.icon_default_native_advertise :
                                R.drawable.icon_default_native_advertise_night);
        updateForeground(adRemoved);
    }

    public final void updateForeground(boolean adRemoved) {
        if (adContainer != null) {
            // A translucent black overlay darkens the ad only in night mode after removal; any
            // other case clears the foreground.
            adContainer.setForeground(SettingContent.getInstance().isDayMode() || !adRemoved ? null : new ColorDrawable(Color.parseColor("#66000000")));
        }
    }

    /**
     * Shares view instances and page data with the source paragraph. Load state and listener
     * state start at their field defaults here.
     */
    public AdvertiseParagraph(AdvertiseParagraph paragraph) {
        // The copy points at the same view objects, so background or visibility changes through
        // either paragraph show on both.
        super(paragraph);
        pageData = paragraph.pageData;
        defaultBg = paragraph.defaultBg;
        adContainer = paragraph.adContainer;
        removeAdView = paragraph.removeAdView;
        removeAdPanel = paragraph.removeAdPanel;
        advertiseRoot = paragraph.advertiseRoot;
        titleView = paragraph.titleView;
        messageView = paragraph.messageView;
        advertiseIcon = paragraph.advertiseIcon;
        rewardPanel = paragraph.rewardPanel;
    }

    /**
     * Page data for one ad slot: requests tried in list order, remove-ad info, the watch-video
     * offer, and the position used for impression tracking.
     */
    public static class PageAdData {
        public List<AdvertiseHelper.AdRequest> advertises;
        public ProtocolData.DelAdInfo delAdInfo;
        public ProtocolData.WatchVideoDelAdVo watchVideoDelAd;
        public int adPosition;

        public PageAdData() {
        }

        public PageAdData(int i) {
        }
    }
}
