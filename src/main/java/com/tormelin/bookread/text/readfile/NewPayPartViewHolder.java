/*
 * Binds a shop screen response into the chapter-pay panel of the text reader. The panel holds
 * payment-method tabs, a grid of coin bundles, an activity recharge block, a monthly bonus pager,
 * free-card and subscription-module pagers, and a VIP panel. initViews builds the adapters and
 * listeners once. bindScreen picks the tab adapter, selects the first payment method and calls
 * applyScreen, which adapts each data list to that method through CoinDataHelper and hands it to
 * its widget. Tapping another tab runs applyScreen again with the new method. Clicks and exposures
 * go to a NewShopScreenListener together with the selected method and the screen's pay source, and
 * many callbacks reach the holder only through a WeakReference.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tormelin.AndroidCompatUtils;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsAdHelper;
import com.tormelin.analytics.AnalyticsHelper;
import com.tormelin.analytics.SaConst;
import com.tormelin.bookread.text.TextReaderHelper;
import com.tormelin.bookread.text.readfile.actrecharge.ActRechargeViewHolder;
import com.tormelin.bookread.text.readfile.actrecharge.bean.ActRechargeInfo;
import com.tormelin.bookread.text.readfile.actrecharge.list.ActRechargeListAdapter;
import com.tormelin.bookread.text.readfile.cache.ReadingViewStateCacheProvider;
import com.tormelin.bookread.text.rewards.LimitFreeCardWorkService;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.ObjectPoolCenter;
import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.FrameConst;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.frame.Utils;
import com.tormelin.netprotocol.data.CardFreeBearLimit;
import com.tormelin.netprotocol.data.CardInfo;
import com.tormelin.netprotocol.data.ChargeBonus;
import com.tormelin.netprotocol.data.ChargeItem_3707;
import com.tormelin.netprotocol.data.LimitFreeCardAdReductionVo;
import com.tormelin.netprotocol.data.Response_20002_NewShopScreen;
import com.tormelin.netprotocol.data.StoreSvipDto;
import com.tormelin.netprotocol.data.SubscribeModule;
import com.tormelin.netprotocol.data.SubscribeModuleBanner;
import com.tormelin.netprotocol.data.ThirdPayInfo;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.ThirdPayInfoV726Adapter;
import com.tormelin.pay.shop.CoinDataHelper;
import com.tormelin.pay.shop.DailyCoinBundleAdapter;
import com.tormelin.storage.KVFactory;
import com.tormelin.tracking.TrackExtraData;
import com.tormelin.tracking.TrackPositionHelper2;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.widgets.RecyclerViewHelper;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;
import com.tormelin.zone.adapter.creator.AbsRecycleViewHelper;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;
import com.tormelin.zone.adapter.creator.widget.OnPageChangeCallBack2;
import com.tormelin.zone.ndaction.ActionEntity;
import com.tormelin.zone.ndaction.RequestPayNdAction;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the ViewPager2 height callback so that pagers whose pages differ in height can ask
 * the reader to lay the page out again through the listener's onViewChanged.
 */
public class NewPayPartViewHolder extends PayInfoViewHolder<Response_20002_NewShopScreen> implements OnPageChangeCallBack2.OnViewPage2HeightChangedListener {
    /**
     * Receives every click, exposure and view-update notification from this holder. It may be
     * null, and each dispatch method checks it before calling.
     */
    public NewShopScreenListener listener;
    public LinearLayout coinsLayout;
    public PayCoinBundleAdapter coinBundleAdapter;
    public RecyclerView coinBundlesView;
    public GridLayoutManager coinLayoutManager;
    /**
     * Spacing for the horizontal coin grid. The constructor then resets the end padding to 10dp,
     * and applyLayout and applyCoinListLayout rewrite the gap and the start padding on every bind.
     */
    public SimpleHGapItemDecorator coinItemDecorator = new SimpleHGapItemDecorator(
            Utils.dpToPx(16f),
            Utils.dpToPx(13f),
            com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 16f)
    );
    public ChapterPaySVipViewHolder svipViewHolder;
    public PayInfoSubAdapter payInfoSubAdapter;
    public ViewPager2 subsPager;

    public DailyCoinBundleAdapter dailyCoinBundleAdapter;
    public ViewPager2 monthlyCoinPager;

    public PayInfoSubModuleAdapter payInfoSubModuleAdapter;

    public CountdownView.CountDownListener<CustomCountDowView> countDownListener;
    public ThirdPayInfoAdapter thirdPayInfoAdapter;
    public ThirdPayInfoV726Adapter thirdPayInfoV726Adapter;
    /**
     * Points to either thirdPayInfoAdapter or thirdPayInfoV726Adapter, as chosen by
     * switchThirdPayStyle. getSelectedThirdPay reads the selected payment method from whichever
     * adapter is active, and it is null until the first bindScreen.
     */
    public AbsRecycleViewAdapter<ThirdPayInfo, ? extends AbsRecycleViewHolder<ThirdPayInfo>> currentThirdPayAdapter;
    public RecyclerView newTabsView;
    public HGapItemDecorator tabsDecorator;
    public ActRechargeViewHolder actRechargeHolder;
    public Context context;

    /**
     * True while the V726 tab adapter is active. refreshLayout only adjusts the tab gap when this
     * is false, and the exposure and click reports build different analytics payloads depending on
     * it.
     */
    public boolean useNewThirdPayStyle = false;
    /**
     * Set by bindScreen from screen.pageStyle == 2 before any layout runs, because the coin span
     * count, the item widths and the MORE sentinels all depend on it.
     */
    public boolean pageStyleTwo = false;
    public ViewPager2 subModulesPager;

    public NewPayPartViewHolder(ViewStub stub) {
        this(stub, null);
    }

    public View moreChargeView;
    /**
     * Whether the shop entrance is offered, either as moreChargeView or as a MORE sentinel inside
     * the coin list. applyLayout or applyCoinListLayout set it on each bind, and
     * getItemLayoutParams and applyCoinBundles read it afterwards.
     */
    public boolean shopEntranceShown = false;

    /**
     * Computed once per instance from the system display as height divided by width. For example
     * 2400x1080 gives 2.22, which is tall, while 1920x1080 gives 1.78, which is not. Tall screens
     * allow three lines in the coin area and three grid spans.
     */
    public boolean tallScreen = Resources.getSystem().getDisplayMetrics().heightPixels * 1f / Resources.getSystem().getDisplayMetrics().widthPixels > 2f;

    /**
     * Keeps the stub's context for later layout managers and drawables. The listener may be null
     * here and set later with setListener.
     */
    public NewPayPartViewHolder(ViewStub stub, NewShopScreenListener t) {
        super(stub, 0);
        KVFactory.getByName("pay_preference");
        context = stub.getContext();
        listener = t;
        // Overrides the end padding given to the decorator's constructor, and this applies to
        // every layout until something changes it again.
        coinItemDecorator.setEndPadding(com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 10f));
    }

    /**
     * Reads the field once, so the null check and the call use the same listener object.
     */
    private void notifyItemExpose(View view, String data, int id, String sensorsData) {
        NewShopScreenListener listener = this.listener;
        if (listener != null) {
            listener.onItemExpose(view, data, id, sensorsData);
        }
    }

    /**
     * Returns true whenever contentView exists, without looking at the bound data. The monthly
     * pager is hidden in that case, and it stays hidden until updateMonthlyBonuses runs again.
     */
    @Override
    public boolean hideIfEmpty() {
        boolean hidden = false;

        if (null != contentView) {
            hidden = true;

            if (null != monthlyCoinPager) {
                monthlyCoinPager.setVisibility(View.GONE);
            }
        }

        return hidden;
    }

    @Override
    public void setDayMode(boolean dayMode) {
        this.dayMode = dayMode;
        if (payInfoSubAdapter != null) {
            payInfoSubAdapter.setDayModeWork(dayMode);
        }
        if (coinBundleAdapter != null) {
            coinBundleAdapter.setDayModeWork(dayMode);
        }
        if (thirdPayInfoAdapter != null) {
            thirdPayInfoAdapter.setDayModeWork(dayMode);
        }
        if (thirdPayInfoV726Adapter != null) {
            thirdPayInfoV726Adapter.setDayModeWork(dayMode);
        }
        if (dailyCoinBundleAdapter != null) {
            dailyCoinBundleAdapter.setDayModeWork(dayMode);
        }
    }

    @Override
    public void setParagraph(PayInfoParagraph paragraph) {
        this.paragraph = paragraph;
    }

    /**
     * The tapped view carries its ChargeBonus in the style_click_wrap_data tag, and any other tag
     * type is ignored. paySource becomes "" when nothing is bound yet.
     */
    public final void dispatchBonusClick(View view) {
        Object tag = view.getTag(R.id.style_click_wrap_data);
        if (tag instanceof ChargeBonus) {
            ThirdPayInfo info = getSelectedThirdPay();
            if (listener != null) {
                listener.onBonusClick(view, (ChargeBonus) tag, info, null == data ? "" : data.paySource);
            }
        }
    }

    /**
     * Runs when the coin list stops scrolling. It reports the coins now in view, then sends an
     * update and a view-changed notification so the reader can redraw.
     */
    public final void onListScrolled() {
        exposeCoins();
        notifyScrollIdle();
        ViewParagraph.ViewUpdateListener listener = this.listener;
        if (listener != null) {
            listener.onViewChanged();
        }
    }

    public final void dispatchMoreCharge(View view) {
        if (listener != null) {
            listener.onMoreChargeClick(view);
        }
    }

    /**
     * Works on a copy so that the caller's list is left untouched. remove(Object) drops only the
     * first MORE_ITEM and the first EMPTY_ITEM, and MORE_ITEM_SMALL is still counted. Example: [a,
     * b, c, MORE_ITEM] gives 3, while [a, b, MORE_ITEM_SMALL] gives 3 as well.
     */
    public final int countVisibleCoins(List<ChargeItem_3707> data) {
        if (data == null) {
            return 0;
        }
        ArrayList<ChargeItem_3707> copied = new ArrayList<>(data);
        copied.remove(PayCoinBundleAdapter.MORE_ITEM);
        copied.remove(PayCoinBundleAdapter.EMPTY_ITEM);

        return copied.size();
    }

    /**
     * The position is not used, because exposure runs over the whole pager through
     * AbsRecycleViewHelper. The method stops early unless the adapter, the pager and a listener to
     * receive the exposures all exist.
     */
    public final void refreshMonthlyPage(int position) {
        if (dailyCoinBundleAdapter == null) {
            return;
        }

        if (monthlyCoinPager == null) {
            return;
        }

        if (listener == null) {
            return;
        }

        AbsRecycleViewHelper.exposeViewPager(monthlyCoinPager);
    }

    /**
     * Requests a view update with abort set to false after a scroll or a page change settles.
     */
    public final void notifyScrollIdle() {
        ViewParagraph.ViewUpdateListener listener = this.listener;
        if (listener != null) {
            listener.onViewUpdate(false);
        }
    }

    /**
     * Only views whose data tag is a CardInfo are handled, and any other tag is ignored.
     */
    public final void dispatchCardClick(View view) {
        Object tag = view.getTag(R.id.style_click_wrap_data);
        if (tag instanceof CardInfo) {
            CardInfo info = (CardInfo) tag;
            dispatchCardInfoClick(view, info);
        }
    }

    /**
     * Shared by the free-card pager and by style-0 sub-modules, which pass their newBonus card.
     * The currently selected payment method is attached to the call.
     */
    public final void dispatchCardInfoClick(View view, CardInfo info) {
        ThirdPayInfo selectedThirdPay = getSelectedThirdPay();
        if (listener != null) {
            listener.onCardClick(view, info, selectedThirdPay, data == null ? "" : data.paySource);
        }
    }

    /**
     * Called both from the pager's page-change callback and from expose with the pager's current
     * item.
     */
    public final void refreshSubPage(int position) {
        if (payInfoSubAdapter == null) {
            return;
        }

        // Exposure happens only when the item at the given position is a card. Any exception from
        // the lookup just skips it.
        try {
            Object tag = payInfoSubAdapter.getItem(position);
            if (!(tag instanceof CardInfo)) {
                return;
            }

            AbsRecycleViewHelper.exposeViewPager(subsPager);
        } catch (Throwable t) {
        }
    }

    public final void refreshSubModulePage() {
        // Delegates exposure of the sub-module pager's pages to the shared helper. The chapter-pay
        // exposure callback set in initViews does the style-specific reporting.
        AbsRecycleViewHelper.exposeViewPager(subModulesPager);
    }

    /**
     * A second tap on the same view id within 500ms is ignored. The method stops if the tapped
     * view has no ThirdPayInfo tag, if no tab adapter is active, or if setSelectItem returns
     * false. Otherwise it redraws the tabs, rebinds every module for the new method without the
     * layout flag, reports the click and notifies the change.
     */
    public final void onThirdPayClick(View view) {
        if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(view.getId(), 500)) {
            return;
        }

        ThirdPayInfo payInfo = (ThirdPayInfo) view.getTag(R.id.style_click_wrap_data);
        if (payInfo == null) {
            return;
        }

        if (currentThirdPayAdapter == null) {
            return;
        }

        if (!currentThirdPayAdapter.setSelectItem(payInfo)) {
            return;
        }
        currentThirdPayAdapter.updateDataSetChange();

        Response_20002_NewShopScreen screen = getData();
        if (screen == null) {
            return;
        }

        applyScreen(payInfo, screen, false);
        reportThirdPayClick(payInfo);
        notifyChanged();

        // Exposure is posted so that it runs after the rebind has been laid out. The weak
        // reference means the queued runnable does not keep a discarded holder alive, and it
        // simply does nothing in that case.
        WeakReference<NewPayPartViewHolder> holderRef = new WeakReference<>(this);
        FrameConst.post(view, new Runnable() {
            @Override
            public void run() {
                NewPayPartViewHolder holder = holderRef.get();
                if (holder != null) {
                    holder.expose();
                }
            }
        });
    }

    @Override
    public void bindScreen(View header, Response_20002_NewShopScreen screen) {
        pageStyleTwo = (screen.pageStyle == 2);

        coinBundleAdapter.setPageStyle(screen.pageStyle);
        moreChargeView.setTag(R.id.style_click_wrap_data, screen);
        ArrayList<ThirdPayInfo> payInfos = screen.payInfoList;
        boolean bindItem = (payInfos != null && !payInfos.isEmpty());
        // 有多种支付方式时才显示
        newTabsView.setVisibility(bindItem && (payInfos == null ? 0 : payInfos.size()) > 1 ? View.VISIBLE : View.GONE);

        // The V726 tab style needs both the screen's thirdNewStyle flag and page style 2, and
        // otherwise the older adapter is used.
        switchThirdPayStyle(screen.thirdNewStyle && pageStyleTwo);
        ThirdPayInfo selected = bindItem ? payInfos.get(0) : null;
        if (currentThirdPayAdapter != null) {
            currentThirdPayAdapter.setDataArray(payInfos);

            if (selected != null) {
                currentThirdPayAdapter.setSelectItem(selected);
            }
        }

        // 更新布局
        applyScreen(selected, screen, true);

        updateBackground();
    }

    /**
     * Calls prepareViews first so that moreChargeView exists before its background is set. The
     * first two and last two radius entries are 8dp and the middle four are zero, which rounds
     * only one side of the entrance.
     */
    private void updateBackground() {
        prepareViews();
        int radius = Utils.dpToPx(8f);
        float[] radii = {radius, radius, 0, 0, 0, 0, radius, radius};
        ViewCompat.setBackground(moreChargeView, PayViewHelper.createRoundDrawable(context, radii));
    }

    public void refreshAll() {
        refreshLayout(null);
    }

    @Override
    public void refreshLayout(ViewGroup parent) {
        if (null == contentView) {
            return;
        }

        if (null == data) {
            return;
        }

        if (null != svipViewHolder) {
            svipViewHolder.adjustLayout(parent);
        }

        int width = contentView.getWidth();
        if (width == 0) {
            width = com.tormelin.mainutil.tutil.Utils.getScreenSize(context)[0];
        }

        // Only the older tab style gets its gap fitted to the content width inside the padding.
        // When adjustGap reports a change, the listener is told that the view changed so that the
        // page can be measured again.
        if (!useNewThirdPayStyle) {
            int contentWidth = width - contentView.getPaddingLeft() - contentView.getPaddingRight();

            if (HGapItemDecorator.adjustGap(newTabsView, tabsDecorator, contentWidth)) {
                if (listener != null) {
                    listener.onViewChanged();
                }
            }
        }
    }

    @Override
    public void initViews(View view) {
        Context context = view.getContext();

        subsPager = view.findViewById(R.id.panel_subs);
        RecyclerViewHelper.configPager(subsPager, false, false);

        coinBundlesView = view.findViewById(R.id.coin_bundles);

        // Callbacks that call holder methods through this reference skip their work once the
        // holder has been collected, so the adapters and views that keep these callbacks do not
        // keep the holder alive.
        WeakReference<NewPayPartViewHolder> holderRef = new WeakReference<>(this);
        // Shared by the tab, monthly, free-card, sub-module and VIP components. onViewChanged is
        // mapped to a non-aborting update, and both paths end in the holder's notifyUpdate.
        ViewParagraph.ViewUpdateListener payInfoUpdateListener = new ViewParagraph.ViewUpdateListener() {
            @Override
            public void onViewChanged() {
                onViewUpdate(false);
            }

            @Override
            public void onViewUpdate(boolean abort) {
                NewPayPartViewHolder holder = holderRef.get();
                if (holder == null) {
                    return;
                }

                holder.notifyUpdate(abort);
            }
        };

        // Shared by the VIP panel and the sub-module pager. An exposure passes the VIP countdown
        // seconds in the position argument of onItemExpose.
        ChapterPayVipAbsViewHolder.VipItemClickListener vipClickListener = new ChapterPayVipAbsViewHolder.VipItemClickListener() {
            @Override
            public void onItemShown(ChapterPayVipAbsViewHolder vipViewHolder) {
                NewPayPartViewHolder holder = holderRef.get();
                if (holder == null) {
                    return;
                }

                StoreSvipDto vipItem = vipViewHolder.getVipData();
                if (vipItem == null) {
                    return;
                }

                holder.notifyItemExpose(vipViewHolder.getClickView(), vipItem.rechargeSensorsData, vipViewHolder.getCountdownSeconds(), SaConst.CHAPTER_PAY.path);
            }

            @Override
            public void onItemClick(ChapterPayVipAbsViewHolder vipViewHolder) {
                NewPayPartViewHolder holder = holderRef.get();
                if (holder == null) {
                    return;
                }

                holder.dispatchVipClick(vipViewHolder);
            }
        };
        // Exposures from the coin grid skip the EMPTY sentinel and all MORE sentinels, so only
        // real charge items reach the listener, each with its adapter position.
        coinBundleAdapter = new PayCoinBundleAdapter(context, new ViewHolderExposeCallBack<PayCoinBundleAdapter.BaseCoinViewHolder>() {
            @Override
            public void onHolderExpose(PayCoinBundleAdapter.BaseCoinViewHolder holder) {
                ChargeItem_3707 item = holder.getData();
                if (item == null) {
                    return;
                }

                if (item == PayCoinBundleAdapter.EMPTY_ITEM) {
                    return;
                }

                if (item == PayCoinBundleAdapter.MORE_ITEM || item == PayCoinBundleAdapter.MORE_ITEM_SMALL) {
                    return;
                }

                notifyItemExpose(holder.itemView, item.rechargeSensorsData, holder.getDataPosition(), SaConst.CHAPTER_PAY.path);
            }
        }) {
            @Override
            public ViewGroup.LayoutParams getItemLayoutParams() {
                if (actRechargeHolder != null && actRechargeHolder.isInflated()) {
                    if (!shopEntranceShown || coinBundleAdapter.getItems().contains(PayCoinBundleAdapter.MORE_ITEM_SMALL)) {
                        return new ViewGroup.LayoutParams(Utils.dpToPx(156f), Utils.dpToPx(74f));
                    } else {
                        return new ViewGroup.LayoutParams(Utils.dpToPx(151f), Utils.dpToPx(74f));
                    }
                }

                if (shopEntranceShown) {
                    if (coinBundleAdapter.getItems().contains(PayCoinBundleAdapter.MORE_ITEM_SMALL)) {
                        return new ViewGroup.LayoutParams(Utils.dpToPx(157f), Utils.dpToPx(74f));
                    } else {
                        return new ViewGroup.LayoutParams(Utils.dpToPx(148f), Utils.dpToPx(74f));
                    }
                } else {
                    if (pageStyleTwo && getItemCount() > 4 && !tallScreen) {
                        return new ViewGroup.LayoutParams(Utils.dpToPx(148f), Utils.dpToPx(74f));
                    } else {
                        return new ViewGroup.LayoutParams(Utils.dpToPx(159f), Utils.dpToPx(74f));
                    }
                }
            }
        };
        coinBundleAdapter.setDayModeWork(isDayMode());

        coinBundleAdapter.setCoinClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPayPartViewHolder holder = holderRef.get();
                if (holder == null) {
                    return;
                }

                // The sentinel checks come before the null check. A null tag fails every sentinel
                // comparison and then stops at the null check.
                ChargeItem_3707 item = (ChargeItem_3707) v.getTag(R.id.style_click_wrap_data);
                if (item == PayCoinBundleAdapter.EMPTY_ITEM) {
                    return;
                }

                // Both MORE sentinels act like the external entrance and pass moreChargeView, not
                // the tapped cell, to the listener.
                if (item == PayCoinBundleAdapter.MORE_ITEM || item == PayCoinBundleAdapter.MORE_ITEM_SMALL) {
                    dispatchMoreCharge(moreChargeView);
                    return;
                }

                if (item == null) {
                    return;
                }

                holder.dispatchChargeClick(v, item);
            }
        });
        coinBundleAdapter.setCountDownListener(countDownListener);

        coinBundlesView.setAdapter(coinBundleAdapter);

        // Keeps up to 10 recycled coin views of the normal type in the pool, so rebinding the grid
        // after a tab switch can reuse them.
        AbsRecycleViewHelper.setMaxRecycledViews(coinBundlesView, PayCoinBundleAdapter.VIEW_TYPE_COIN,10);
        coinBundlesView.addItemDecoration(coinItemDecorator);
        // Coin exposure waits until scrolling is idle, so cells that only pass through the view
        // during a fling are not reported.
        coinBundlesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                NewPayPartViewHolder holder = holderRef.get();
                if (holder == null) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    holder.onListScrolled();
                }
            }
        });

        // new third pay
        newTabsView = view.findViewById(R.id.new_tabs);

        thirdPayInfoAdapter = new ThirdPayInfoAdapter(context);
        thirdPayInfoAdapter.setDayModeWork(isDayMode());
        thirdPayInfoAdapter.setUpdateListener(payInfoUpdateListener);

        View.OnClickListener thirdPayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPayPartViewHolder holder = holderRef.get();
                if (holder == null) {
                    return;
                }

                holder.onThirdPayClick(v);
            }
        };
        thirdPayInfoAdapter.setItemClickListener(thirdPayClickListener);

        // Both tab adapters share one update listener and one click listener, so switching styles
        // does not change how taps are handled.
        thirdPayInfoV726Adapter = new ThirdPayInfoV726Adapter(context, ThirdPayInfoV726Adapter.ViewSize.SMALL, true);
        thirdPayInfoV726Adapter.setDayModeWork(isDayMode());
        thirdPayInfoV726Adapter.setUpdateListener(payInfoUpdateListener);
        thirdPayInfoV726Adapter.setItemClickListener(thirdPayClickListener);

        // An idle tab row only triggers a view update. The tab exposure itself is reported from
        // expose.
        newTabsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                NewPayPartViewHolder holder = holderRef.get();
                if (holder == null) {
                    return;
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    holder.notifyScrollIdle();
                }
            }
        });

        // switchThirdPayStyle sets the gap to 13dp, and refreshLayout may later refit it for the
        // older style.
        tabsDecorator = new HGapItemDecorator();
        newTabsView.addItemDecoration(tabsDecorator);

        // 更多充值入口
        moreChargeView = view.findViewById(R.id.more_charge);
        moreChargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewPayPartViewHolder holder = holderRef.get();
                if (holder == null) {
                    return;
                }

                holder.dispatchMoreCharge(v);
            }
        });

        // The monthly pager is optional in the layout, and its adapter, exposure callback and page
        // callback exist only when the pager is found.
        monthlyCoinPager = view.findViewById(R.id.coin_pack_monthly);
        if (null != monthlyCoinPager) {
            dailyCoinBundleAdapter = new DailyCoinBundleAdapter(context, new ViewHolderExposeCallBack<DailyCoinBundleAdapter.ViewHolder>() {
                @Override
                public void onHolderExpose(DailyCoinBundleAdapter.ViewHolder holder) {
                    ChargeBonus data = holder.getData();
                    if (data == null) {
                        return;
                    }

                    notifyItemExpose(holder.itemView, data.rechargeSensorsData, holder.getDataPosition(), SaConst.CHAPTER_PAY.path);
                }
            });
            dailyCoinBundleAdapter.setDayModeWork(isDayMode());
            dailyCoinBundleAdapter.setCompact(true);
            dailyCoinBundleAdapter.setUpdateListener(payInfoUpdateListener);
            dailyCoinBundleAdapter.setBonusClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPayPartViewHolder holder = holderRef.get();
                    if (holder == null) {
                        return;
                    }

                    holder.dispatchBonusClick(v);
                }
            });
            monthlyCoinPager.setAdapter(dailyCoinBundleAdapter);

            AbsRecycleViewHelper.initPager(monthlyCoinPager);

            // On each page change the pager exposes its pages, asks for an update, and recomputes
            // its own height. OnPageChangeCallBack2.updateHeight receives this holder as the
            // height listener, which calls back into onViewPage2HeightChanged.
            monthlyCoinPager.registerOnPageChangeCallback(new OnPageChangeCallBack2() {
                @Override
                public void onPageChanged(int position) {
                    NewPayPartViewHolder holder = holderRef.get();
                    if (holder == null) {
                        return;
                    }

                    holder.refreshMonthlyPage(position);
                    holder.notifyScrollIdle();
                    OnPageChangeCallBack2.updateHeight(holder.monthlyCoinPager, position, holder);
                }
            });
        }

        // The free-card pager is optional, and it is shown only for page style 1 with cards, as
        // decided in applyScreenData.
        if (subsPager != null) {
            RecyclerViewHelper.registerHolderClass(subsPager, PayInfoSubAdapter.class);
            payInfoSubAdapter = new PayInfoSubAdapter(context, countDownListener, new ViewHolderExposeCallBack<PayInfoSubAdapter.PayInfoSubViewHolder>() {
                @Override
                public void onHolderExpose(PayInfoSubAdapter.PayInfoSubViewHolder holder) {
                    if (holder == null) {
                        return;
                    }

                    CardInfo data = holder.getData();
                    if (data == null) {
                        return;
                    }

                    notifyItemExpose(holder.itemView, data.rechargeSensorsData, holder.getDataPosition(), SaConst.CHAPTER_PAY.path);
                }
            }, payInfoUpdateListener);
            payInfoSubAdapter.setDayModeWork(isDayMode());
            subsPager.setAdapter(payInfoSubAdapter);

            AbsRecycleViewHelper.initPager(subsPager);

            subsPager.registerOnPageChangeCallback(new OnPageChangeCallBack2() {
                @Override
                public void onPageChanged(int position) {
                    NewPayPartViewHolder holder = holderRef.get();
                    if (holder == null) {
                        return;
                    }
                    holder.refreshSubPage(position);
                    holder.notifyScrollIdle();
                    OnPageChangeCallBack2.updateHeight(holder.subsPager, position, holder);
                }
            });
            subsPager.setOrientation(RecyclerView.HORIZONTAL);
            // A limit of 1 keeps one page on each side of the current one laid out. This lets the
            // adapter, which also acts as the page transformer, draw its neighbours during a
            // swipe.
            subsPager.setOffscreenPageLimit(1);

            payInfoSubAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPayPartViewHolder holder = holderRef.get();
                    if (holder == null) {
                        return;
                    }

                    holder.dispatchCardClick(v);
                }
            });

            subsPager.setPageTransformer(payInfoSubAdapter);
        }

        subModulesPager = view.findViewById(R.id.panel_sub_modules);
        if (subModulesPager != null) {
            RecyclerViewHelper.configPager(subModulesPager, false, false);
            RecyclerViewHelper.registerHolderClass(subModulesPager, PayInfoSubModuleAdapter.class);
            payInfoSubModuleAdapter = new PayInfoSubModuleAdapter(context, payInfoUpdateListener, countDownListener, new ViewHolderExposeCallBack<PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?>>() {
                // Reporting happens only when the holder's view is really on screen. Styles 0 and
                // 1 report through the listener with the holder's own analytics data. Style 2
                // reports a banner exposure, style 3 a free-card exposure plus an element
                // exposure, and style 5 a video-task exposure, while any other style reports
                // nothing.
                @Override
                public void onHolderExpose(PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?> holder) {
                    NewPayPartViewHolder viewHolder = holderRef.get();
                    if (viewHolder == null) {
                        return;
                    }

                    if (holder == null) {
                        return;
                    }

                    SubscribeModule module = holder.getData();
                    if (module == null) {
                        return;
                    }

                    // 更新曝光数据采集
                    if (AnalyticsHelper.isVisibleOnScreen(holder.itemView)) {
                        switch (module.style) {
                            case 0: {
                                notifyItemExpose(holder.itemView, holder.getSensorsData(), holder.getDataPosition(), SaConst.CHAPTER_PAY.path);
                                break;
                            }

                            case 1: {
                                notifyItemExpose(holder.itemView, holder.getSensorsData(), holder.getDataPosition(), SaConst.CHAPTER_PAY.path);
                                break;
                            }

                            case 2: {
                                if (module.banner != null) {
                                    AnalyticsHelper.trackElementExpose(holder.itemView, viewHolder.getChapterInfo(), 0, module.banner.sensorsData, SaConst.CHAPTER_PAY_BANNER.path);
                                }
                                break;
                            }

                            case 3: {
                                CardFreeBearLimit tag = module.cardFree;
                                if (tag != null) {
                                    // pendingSource is a static field, so this write is seen by
                                    // any code that later reads RequestPayNdAction.pendingSource.
                                    RequestPayNdAction.pendingSource = SaConst.CHAPTER_PAY.path;
                                    String data_params = "";
                                    // Takes the rechargesensorsdata parameter from the card link
                                    // and URL-decodes it. Any failure, including a missing
                                    // parameter, leaves the string empty, and the exposure is
                                    // still sent.
                                    try {
                                        data_params = URLDecoder.decode(ActionEntity.parse(tag.href, null).getParameter("rechargesensorsdata"), "UTF-8");
                                    } catch (Throwable ingore) {

                                    }
                                    AnalyticsHelper.trackCardFreeExpose(holder.itemView, viewHolder.getChapterInfo(), 0, data_params, SaConst.CHAPTER_PAY.path, false);
                                    AnalyticsHelper.trackElementExpose(holder.itemView, viewHolder.getChapterInfo(), 0, module.cardFree.sensorsData, SaConst.CHAPTER_PAY.path);
                                }
                                break;
                            }

                            case 5: {
                                LimitFreeCardAdReductionVo tag = module.videoFreeCard;
                                if (tag != null) {
                                    viewHolder.reportVideoTask(tag, true);
                                }
                                break;
                            }
                        }
                    }
                }
            });
            payInfoSubModuleAdapter.setVipClickListener(vipClickListener);
            payInfoSubModuleAdapter.setDayModeWork(isDayMode());
            payInfoSubModuleAdapter.setItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewPayPartViewHolder viewHolder = holderRef.get();
                    if (viewHolder == null) {
                        return;
                    }

                    // The position tag defaults to 0 when it is missing or is not an Integer.
                    // Unboxing a null and a failed cast are both caught here.
                    Object tag = v.getTag(R.id.style_click_wrap_data);
                    int itemPosition = 0;
                    try {
                        itemPosition = (Integer) v.getTag(R.id.style_click_position);
                    } catch (Exception e) {
                    }

                    // Clicks are routed by module style. Style 2 goes to onBannerClick, style 0 to
                    // the card click path, style 5 starts the video free-card flow, and style 3
                    // goes to onFreeCardClick, while other styles are ignored.
                    if (tag instanceof SubscribeModule) {
                        SubscribeModule item = (SubscribeModule) tag;
                        switch (item.style) {
                            case 2: {
                                SubscribeModuleBanner banner = item.banner;
                                if (banner != null && viewHolder.listener != null) {
                                    viewHolder.listener.onBannerClick(v, banner, itemPosition);
                                }
                                break;
                            }

                            case 0: {
                                CardInfo card = item.newBonus;
                                if (card != null) {
                                    viewHolder.dispatchCardInfoClick(v, card);
                                }
                                break;
                            }

                            case 5: {
                                LimitFreeCardAdReductionVo videoFreeCard = item.videoFreeCard;
                                if (videoFreeCard != null) {
                                    viewHolder.reportVideoTask(videoFreeCard, false);
                                    Activity activity = AndroidCompatUtils.findActivity(viewHolder.contentView);
                                    // When the card has not been received for free yet, the video
                                    // progress and the chapter-pay source are stored in
                                    // RequestPayNdAction's static pending fields before receive is
                                    // called. The pooled JSON object is handed to that field and
                                    // is not released here.
                                    if (!videoFreeCard.freeReceive) {
                                        JSONObject chargeSensorsData = ObjectPoolCenter.getInstance(JSONObject.class).create();
                                        chargeSensorsData.put("task_current_progress", videoFreeCard.watchedVideoCount);
                                        chargeSensorsData.put("task_max_progress", videoFreeCard.videoCount);
                                        RequestPayNdAction.pendingSource = SaConst.CHAPTER_PAY.path;
                                        RequestPayNdAction.pendingSensorsData = chargeSensorsData;
                                    }

                                    // A successful receive refreshes the reader so that the
                                    // chapter's pay state can change, and a failure leaves
                                    // everything as it is.
                                    LimitFreeCardWorkService.receive(activity, videoFreeCard, new LimitFreeCardWorkService.FreeCardCallBack() {
                                        @Override
                                        public void onResult(boolean success) {
                                            if (success) {
                                                TextReaderHelper.refresh();
                                            }
                                        }
                                    });
                                }
                                break;
                            }

                            case 3: {
                                CardFreeBearLimit cardFree = item.cardFree;
                                if (cardFree != null && viewHolder.listener != null) {
                                    viewHolder.listener.onFreeCardClick(v, cardFree, itemPosition);
                                }
                                break;
                            }
                        }

                    }
                }
            });
            subModulesPager.setAdapter(payInfoSubModuleAdapter);

            AbsRecycleViewHelper.initPager(subModulesPager);

            // Each page change saves the page index for the current chapter in the activity's
            // view-state cache, when the activity offers one. applyScreenData reads it back so
            // that a rebind opens on the same module.
            subModulesPager.registerOnPageChangeCallback(new OnPageChangeCallBack2() {
                @Override
                public void onPageChanged(int position) {
                    NewPayPartViewHolder holder = holderRef.get();
                    if (holder == null) {
                        return;
                    }

                    holder.refreshSubModulePage();

                    BookChapterInfo chapterInfo = holder.getChapterInfo();
                    Activity activity = AndroidCompatUtils.findActivity(holder.contentView);
                    if (chapterInfo != null && activity instanceof ReadingViewStateCacheProvider) {
                        ((ReadingViewStateCacheProvider) activity).getViewStateCache().savePosition(chapterInfo.chapterIndex, position);
                    }

                    holder.notifyScrollIdle();
                }
            });
            subModulesPager.setOrientation(RecyclerView.HORIZONTAL);
            subModulesPager.setOffscreenPageLimit(1);

            subModulesPager.setPageTransformer(payInfoSubModuleAdapter);
        }

        // 会员信息
        AsyncViewStub svipStub = contentView.findViewById(R.id.panel_svip);
        // The VIP panel only exists when the layout contains its async stub. It shares the update,
        // countdown and click listeners with the other components.
        if (svipStub != null) {
            this.svipViewHolder = new ChapterPaySVipViewHolder(svipStub, null);
            svipViewHolder.setUpdateListener(payInfoUpdateListener);
            svipViewHolder.setCountDownListener(countDownListener);
            svipViewHolder.setClickListener(vipClickListener);
        }

        // A horizontal grid, so spans are rows. The layout methods change the span count on every
        // bind, while full-row view types always take all spans.
        coinLayoutManager = new GridLayoutManager(context, 2, RecyclerView.HORIZONTAL, false);
        coinLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = coinBundleAdapter.getItemViewType(position);
                return itemViewType == PayCoinBundleAdapter.VIEW_TYPE_FULL_ROW ? coinLayoutManager.getSpanCount() : 1;
            }
        });

        coinsLayout = contentView.findViewById(R.id.layout_coins);

        // The activity block is built with !tallScreen, which is the same value applyLayout uses
        // as onlyOneActivity when it counts the activity lines.
        actRechargeHolder = new ActRechargeViewHolder((AsyncViewStub) contentView.findViewById(R.id.avs_layout_act_recharge_view), !tallScreen);
        // The click lambda calls a static method and captures only holderRef. The exposure method
        // reference, however, holds the holder directly.
        actRechargeHolder.clickListener = v -> onActRechargeClick(holderRef, v);
        actRechargeHolder.exposeListener = this::onActRechargeItemBound;
        actRechargeHolder.countDownListener = countDownListener;
    }

    /**
     * Activity recharge taps take the same charge path as coin cells, using the ChargeItem_3707
     * stored in the view tag.
     */
    private static void onActRechargeClick(WeakReference<NewPayPartViewHolder> holderRef, View view) {
        NewPayPartViewHolder holder = holderRef.get();
        if (holder == null) {
            return;
        }

        ChargeItem_3707 item = (ChargeItem_3707) view.getTag(R.id.style_click_wrap_data);
        if (item != null) {
            holder.dispatchChargeClick(view, item);
        }
    }

    private void onActRechargeItemBound(ActRechargeListAdapter.ItemViewHolder holder) {
        // Activity items report position 0, because no adapter position is passed through here.
        ChargeItem_3707 item = holder.getData();
        if (item == null) {
            return;
        }

        notifyItemExpose(holder.itemView, item.rechargeSensorsData, 0, SaConst.CHAPTER_PAY.path);
    }

    /**
     * Adds sentinels to the caller's list in place, so the list must be mutable. The count is
     * taken before any addition. With span 2 and 3 coins, 3 % 2 == 1 adds MORE_ITEM_SMALL to fill
     * the empty cell, and ceil(3/2) = 2 lines adds nothing more. With 6 coins, no small item is
     * added, and 3 lines add MORE_ITEM.
     */
    public final void applyCoinBundles(List<ChargeItem_3707> coins, Response_20002_NewShopScreen screen) {
        if (coins == null || coins.isEmpty()) {
            return;
        }

        // 充值入口
        if (!shopEntranceShown) {
            coinBundleAdapter.setDataArray(coins);
            return;
        }

        int total = countVisibleCoins(coins);
        if (total % coinLayoutManager.getSpanCount() == coinLayoutManager.getSpanCount() - 1 && !coins.contains(PayCoinBundleAdapter.MORE_ITEM_SMALL)) {
            coins.add(PayCoinBundleAdapter.MORE_ITEM_SMALL);
        }

        int lineCount = (int) Math.ceil(total * 1f / coinLayoutManager.getSpanCount());
        if (lineCount > 2 && !coins.contains(PayCoinBundleAdapter.MORE_ITEM_SMALL) && !coins.contains(PayCoinBundleAdapter.MORE_ITEM)) {
            coins.add(PayCoinBundleAdapter.MORE_ITEM);
        }
    }

    /**
     * Used when there is no activity block. For page style 2, the span count is 1 for up to 2
     * coins, 3 on a tall screen with more than 4 coins, and 2 otherwise. The entrance then moves
     * into the list when a sentinel was added. For other styles there is one span, the external
     * entrance appears for 1 or 2 coins, and more than 2 coins with the flag set get MORE_ITEM
     * appended. Example: style 1 with 3 coins and the flag set gets MORE_ITEM, no external
     * entrance and a gap of 0.
     */
    public final void applyCoinListLayout(Response_20002_NewShopScreen screen, List<ChargeItem_3707> coins) {
        int total = countVisibleCoins(coins);
        boolean widthMatchContent;
        boolean addShopEntrance = false;
        if (pageStyleTwo) {
            if (total <= 2) {
                coinLayoutManager.setSpanCount(1);
            } else if (tallScreen && total > 4) {
                coinLayoutManager.setSpanCount(3);
            } else {
                coinLayoutManager.setSpanCount(2);
            }

            shopEntranceShown = total > 0 && screen.shopEntranceIsShow;
            applyCoinBundles(coins, screen);
            addShopEntrance = coins.contains(PayCoinBundleAdapter.MORE_ITEM);
            widthMatchContent = coins.contains(PayCoinBundleAdapter.MORE_ITEM_SMALL) || addShopEntrance;

            // The external entrance is shown only when no MORE sentinel sits in the list, so the
            // entrance never appears twice.
            if (!widthMatchContent && shopEntranceShown) {
                moreChargeView.setVisibility(View.VISIBLE);
            } else {
                moreChargeView.setVisibility(View.GONE);
            }
        } else {
            coinLayoutManager.setSpanCount(1);

            shopEntranceShown = screen.shopEntranceIsShow && total <= 2 && total > 0;
            moreChargeView.setVisibility(shopEntranceShown ? View.VISIBLE : View.GONE);
            if (total > 2 && screen.shopEntranceIsShow) {
                coins.add(PayCoinBundleAdapter.MORE_ITEM);
                widthMatchContent = true;
            } else {
                widthMatchContent = false;
            }
        }

        // 卡片间隔设置
        if (!pageStyleTwo) {
            if (widthMatchContent) {
                coinItemDecorator.setGap(0);
            } else {
                coinItemDecorator.setGap(Utils.dpToPx(pageStyleTwo ? 16f : 13f));
            }
        } else {
            coinItemDecorator.setGap(addShopEntrance ? 0 : Utils.dpToPx(16f));
        }

        // The layout manager is set again after the span count changes, and then the data is
        // pushed.
        coinBundlesView.setLayoutManager(coinLayoutManager);
        coinBundleAdapter.setDataArray(coins);
    }

    /**
     * Adapts the coins and the activity zone items to the selected method, writing the adapted
     * list back into screen.zoneInfo.items. With no activity lines the plain grid layout is used.
     * Otherwise the coins share at most 2 lines, or 3 on tall screens, with the activity block.
     * Here the entrance flag follows only the screen's flag, not the coin count.
     */
    public final void applyLayout(Response_20002_NewShopScreen screen, ThirdPayInfo selected, List<ChargeItem_3707> coins) {
        boolean onlyOneActivity = !tallScreen;
        coins = CoinDataHelper.adaptCharges(coins, selected);
        ProtocolData.ActZoneInfo zoneItem = screen == null ? null : screen.zoneInfo;
        if (zoneItem != null) {
            zoneItem.items = CoinDataHelper.adaptCharges(zoneItem.items, selected);
        }
        ActRechargeInfo actRechargeInfo = new ActRechargeInfo(zoneItem);
        int actRechargeCount = actRechargeInfo.countLines(onlyOneActivity);

        actRechargeHolder.bindData(actRechargeInfo);

        if (actRechargeCount <= 0) {
            coinItemDecorator.setStartPadding(Utils.dpToPx(16f));
            coinBundlesView.setPadding(0, 0, 0 ,0);
            coinsLayout.setPadding(0, 0, 0 ,0);
            coinBundlesView.setVisibility(View.VISIBLE);

            applyCoinListLayout(screen, coins);
            return;
        }

        int maxLines = tallScreen ? 3 : 2;
        int availableLines = maxLines - actRechargeCount;
        shopEntranceShown = (screen != null && screen.shopEntranceIsShow);
        if (availableLines > 0 && coins != null && !coins.isEmpty()) {
            coinBundlesView.setVisibility(View.VISIBLE);
            coinBundlesView.setPadding(0, Utils.dpToPx(8f), 0 ,0);

            // Example on a tall screen with 1 activity line: 2 lines are left, so style 2 allows 2
            // columns, which is 4 coins, and other styles allow 1 column, which is 2 coins. On a
            // normal screen 1 line is left, so every style allows 1 column, or 2 coins.
            int maxCoinCount = pageStyleTwo || availableLines < 2 ? availableLines : 1;
            int maxVisibleCount = maxCoinCount * 2;
            if (coins.size() > maxVisibleCount) {
                coins = coins.subList(0, maxVisibleCount);
            }

            int total = countVisibleCoins(coins);
            boolean addShopEntrance = false;
            // An odd count with the entrance on gets MORE_ITEM_SMALL to fill the last cell. The
            // external entrance is then hidden and the right padding becomes 16dp. With an even
            // count the external entrance stays, with 6dp of right padding.
            if (shopEntranceShown && total % 2 == 1 && !coins.contains(PayCoinBundleAdapter.MORE_ITEM_SMALL)) {
                coins.add(PayCoinBundleAdapter.MORE_ITEM_SMALL);
                addShopEntrance = true;
            }

            if (shopEntranceShown) {
                if (!addShopEntrance) {
                    moreChargeView.setVisibility(View.VISIBLE);
                    coinsLayout.setPadding(com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 16f), 0, com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 6f), 0);
                } else {
                    moreChargeView.setVisibility(View.GONE);
                    coinsLayout.setPadding(com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 16f), 0, com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 16f), 0);
                }
            } else {
                moreChargeView.setVisibility(View.GONE);
                coinsLayout.setPadding(com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 16f), 0, com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 16f), 0);
            }

            coinItemDecorator.setStartPadding(0);
            coinItemDecorator.setGap(0);

            if (pageStyleTwo) {
                if (total <= 2) {
                    coinLayoutManager.setSpanCount(1);
                } else {
                    coinLayoutManager.setSpanCount(2);
                }
            } else {
                coinLayoutManager.setSpanCount(1);
            }
            coinBundlesView.setLayoutManager(coinLayoutManager);
            coinBundleAdapter.setDataArray(coins);
        } else {
            coinsLayout.setPadding(Utils.dpToPx(16f), 0, shopEntranceShown ? com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 3f) : com.tormelin.frame.Utils.dpToPx(ApplicationInit.appContext, 16f), 0);
            moreChargeView.setVisibility(shopEntranceShown ? View.VISIBLE : View.GONE);
            coinBundlesView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first selected tab item. The result is null before bindScreen has chosen an
     * adapter, or when nothing is selected.
     */
    public final ThirdPayInfo getSelectedThirdPay() {
        if (currentThirdPayAdapter == null) {
            return null;
        }

        List<ThirdPayInfo> items = currentThirdPayAdapter.getSelectItems();
        if (items.isEmpty()) {
            return null;
        }

        return items.get(0);
    }

    /**
     * Shared by coin cells and activity items. A null item is dropped, and paySource falls back to
     * "" when no data is bound.
     */
    public final void dispatchChargeClick(View v, ChargeItem_3707 chargeItem) {
        if (chargeItem == null) {
            return;
        }

        ThirdPayInfo selected = getSelectedThirdPay();

        if (null != listener) {
            listener.onChargeClick(v, chargeItem, selected, data == null ? "" : data.paySource);
        }
    }

    /**
     * Unlike the other dispatch methods, this one needs bound screen data and reads paySource from
     * it directly.
     */
    public final void dispatchVipClick(ChapterPayVipAbsViewHolder viewHolder) {
        Response_20002_NewShopScreen screen = getData();
        if (screen == null) {
            return;
        }

        ThirdPayInfo selected = getSelectedThirdPay();
        if (listener != null) {
            listener.onVipClick(viewHolder, selected, screen.paySource);
        }
    }

    @Override
    public void onViewPage2HeightChanged(float height) {
        ViewParagraph.ViewUpdateListener listener = this.listener;
        if (listener  != null){
            listener.onViewChanged();
        }
    }

    @Override
    public void expose() {
        if (!isShowing()) {
            return;
        }

        if (null != svipViewHolder) {
            svipViewHolder.expose();
        }

        if (null != subsPager && subsPager.getVisibility() == View.VISIBLE) {
            refreshSubPage(subsPager.getCurrentItem());
        }

        if (null != subModulesPager && subModulesPager.getVisibility() == View.VISIBLE) {
            refreshSubModulePage();
        }

        if (null != monthlyCoinPager && monthlyCoinPager.getVisibility() == View.VISIBLE) {
            refreshMonthlyPage(monthlyCoinPager.getCurrentItem());
        }

        // 曝光埋点
        if (TrackPositionHelper2.isExposed(newTabsView)) {
            if (listener != null) {
                listener.onListRefresh();
            }
        }

        exposeCoins();

        reportExposure();
    }

    /**
     * Reports only while the tab row is visible. The newer style sends a single element_expose
     * event built from the screen's thirdSensorsData, and the older style lets CoinDataHelper
     * report from the tab adapter's items.
     */
    public final void reportExposure() {
        View newTo = newTabsView;
        if (newTo != null && newTo.getVisibility() == View.VISIBLE) {
            if (useNewThirdPayStyle) {
                JSONObject layout_properties = TrackPositionHelper2.createTrackJson(SaConst.CHAPTER_PAY_THIRD.path);
                TrackExtraData.Builder builder = new TrackExtraData.Builder();
                String thirdSensorsData = ((Response_20002_NewShopScreen) getData()).thirdSensorsData;
                TrackExtraData extraData = builder.extraData;
                extraData.sensorsData = thirdSensorsData;
                TrackPositionHelper2.appendExtraData(layout_properties, extraData);
                TrackPositionHelper2.track(getRootView().getContext(), "element_expose", layout_properties);
            } else {
                CoinDataHelper.trackPayInfoExpose(thirdPayInfoAdapter, SaConst.CHAPTER_PAY_THIRD.elementId, true);
            }

        }
    }

    /**
     * The newer style sends element_click with the tapped method's payment channel under the key
     * zffs plus the screen's thirdSensorsData. The older style reports through CoinDataHelper
     * instead.
     */
    public final void reportThirdPayClick(ThirdPayInfo payInfo) {
        if (useNewThirdPayStyle) {
            JSONObject layout_properties = TrackPositionHelper2.createTrackJson(SaConst.CHAPTER_PAY_THIRD.path);
            layout_properties.put("zffs", payInfo.payment_Channel);
            TrackExtraData.Builder builder = new TrackExtraData.Builder();
            String thirdSensorsData = ((Response_20002_NewShopScreen) getData()).thirdSensorsData;
            TrackExtraData extraData = builder.extraData;
            extraData.sensorsData = thirdSensorsData;
            TrackPositionHelper2.appendExtraData(layout_properties, extraData);
            TrackPositionHelper2.track(getRootView().getContext(), "element_click", layout_properties);
        } else {
            CoinDataHelper.trackPayInfoClick(getRootView(), payInfo, SaConst.CHAPTER_PAY_THIRD.elementId, false);
        }
    }


    public final void exposeCoins() {
        if (null == coinBundlesView) {
            return;
        }

        // Coin exposures go through AbsRecycleViewHelper, which drives the adapter's exposure
        // callback. The activity block is exposed afterwards.
        AbsRecycleViewHelper.exposeRecyclerView(coinBundlesView);
        int count = coinBundlesView.getChildCount();
        ArrayList<ChargeItem_3707> visCoinBundles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View childAt = coinBundlesView.getChildAt(i);
            Object tag = coinBundlesView.getChildViewHolder(childAt);

            if (tag instanceof PayCoinBundleAdapter.BaseCoinViewHolder) {
                ChargeItem_3707 item = ((PayCoinBundleAdapter.BaseCoinViewHolder) tag).getData();
                if (item != null) {
                    visCoinBundles.add(item);
                }
            }
        }

        if (actRechargeHolder != null) {
            actRechargeHolder.expose();
        }
    }

    public final void ignorePage(int position) {

    }

    @Override
    public void onRecycle() {
        updateBackground();

        AbsRecycleViewHelper.recyclePager(subModulesPager);
        AbsRecycleViewHelper.recycleList(coinBundlesView);
        AbsRecycleViewHelper.clearList(newTabsView);
        AbsRecycleViewHelper.recyclePager(monthlyCoinPager);

        if ((svipViewHolder) != null) {
            svipViewHolder.release();
        }

        if ((actRechargeHolder) != null) {
            actRechargeHolder.release();
        }
    }

    /**
     * Adapters and holders built in initViews receive the value held at that time, so a later call
     * only updates this field.
     */
    public void setCountDownListener(CountdownView.CountDownListener<CustomCountDowView> listener) {
        this.countDownListener = listener;
    }

    public void setListener(NewShopScreenListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the requested adapter is already active. The first call always proceeds,
     * because currentThirdPayAdapter starts as null. Every real switch installs a fresh horizontal
     * layout manager and resets the tab gap to 13dp.
     */
    public final void switchThirdPayStyle(boolean newStyle) {
        if (newStyle) {
            if (currentThirdPayAdapter == thirdPayInfoV726Adapter) {
                return;
            }

            useNewThirdPayStyle = true;
            newTabsView.setAdapter(thirdPayInfoV726Adapter);
            currentThirdPayAdapter = thirdPayInfoV726Adapter;
        } else {
            if (currentThirdPayAdapter == thirdPayInfoAdapter) {
                return;
            }

            newTabsView.setAdapter(thirdPayInfoAdapter);
            useNewThirdPayStyle = false;
            currentThirdPayAdapter = thirdPayInfoAdapter;
        }
        newTabsView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        tabsDecorator.setGap(Utils.dpToPx(13f));
    }

    public final void applyScreenWithInfo(ThirdPayInfo selected, Response_20002_NewShopScreen screen) {
        applyScreen(selected, screen, false);
    }

    /**
     * The screen must not be null, because its fields are read at once. Sub-modules are passed
     * only for page style 2, and other styles pass null.
     */
    public final void applyScreen(ThirdPayInfo selected, Response_20002_NewShopScreen screen, boolean layout) {
        applyScreenData(
                screen,
                selected,
                screen.items,
                screen.chargeBonusList,
                screen.svipItem,
                screen.pageStyle == 2 ? screen.subscribeModuleList : null,
                layout
        );
    }

    public final void applyScreenData(
            Response_20002_NewShopScreen screen,
            ThirdPayInfo selected,
            List<ChargeItem_3707> coins,
            List<ChargeBonus> datas,
            StoreSvipDto storeSvipDto,
            List<SubscribeModule> subModules,
            boolean layout
    ) {
        // Free cards show only for page style 1 with a non-empty newChargeBonusList, and in every
        // other case the pager is hidden.
        boolean hasFreeCard = screen != null && 1 == screen.pageStyle && screen.newChargeBonusList != null && !screen.newChargeBonusList.isEmpty();

        if (subsPager != null) {
            subsPager.setVisibility(hasFreeCard ? View.VISIBLE : View.GONE);

            if (hasFreeCard) {
                List<CardInfo> degradedDataList = CoinDataHelper.adaptCards(screen.newChargeBonusList, selected);
                RecyclerViewHelper.setPagerData(subsPager, payInfoSubAdapter, degradedDataList);
                // The free-card pager goes back to its first page on every rebind, without
                // animation.
                subsPager.setCurrentItem(0, false);
            }
        }

        // Coins are laid out first, then the monthly bonuses, the VIP panel and the sub-modules,
        // each adapted to the same selected method.
        applyLayout(screen, selected, coins);

        List<ChargeBonus> degradedChargeBonusList = CoinDataHelper.adaptBonuses(datas, selected);
        updateMonthlyBonuses(degradedChargeBonusList);

        // 更新VIP模块
        StoreSvipDto degradedSvipItem = CoinDataHelper.adaptSvip(storeSvipDto, selected);
        if (null != svipViewHolder) {
            svipViewHolder.bindData(degradedSvipItem);
        }

        // 新模块
        if (subModulesPager != null) {
            List<SubscribeModule> degradedModuleList = CoinDataHelper.adaptModules(subModules, selected);
            boolean hasModules = degradedModuleList != null && !degradedModuleList.isEmpty();
            subModulesPager.setVisibility(hasModules ? View.VISIBLE : View.GONE);
            if (hasModules) {
                RecyclerViewHelper.setPagerData(subModulesPager, payInfoSubModuleAdapter, degradedModuleList);

                // A module of any style other than 0 or 1 gives the pager a fixed 126dp height,
                // and otherwise it wraps its content. Example: styles [0, 1] wrap, while [0, 3]
                // become 126dp.
                boolean isLarge = false;
                for (SubscribeModule item : degradedModuleList) {
                    int style = item.style;
                    switch (style) {
                        case 0:
                        case 1:
                            break;

                        default: {
                            isLarge = true;
                            break;
                        }
                    }

                    if (isLarge) {
                        break;
                    }
                }

                subModulesPager.getLayoutParams().height = isLarge ? Utils.dpToPx(126f) : ViewGroup.LayoutParams.WRAP_CONTENT;

                // Starts from the current page and prefers the index saved for this chapter when
                // the activity keeps a cache. The clamp keeps it in range, so a saved 4 with 2
                // modules becomes 1.
                BookChapterInfo chapterInfo = getChapterInfo();
                int index = subModulesPager.getCurrentItem();
                Activity activity = AndroidCompatUtils.findActivity(subModulesPager);
                if (chapterInfo != null && activity instanceof ReadingViewStateCacheProvider) {
                    index = ((ReadingViewStateCacheProvider) activity).getViewStateCache().getPosition(chapterInfo.chapterIndex);
                }
                index = MathUtils.clamp(index, 0, degradedModuleList.size() - 1);
                subModulesPager.setCurrentItem(index, false);
            }
        }
    }

    /**
     * The pager is hidden for a null or empty list. Data is only pushed when there are bonuses, so
     * the adapter keeps its old list while hidden.
     */
    public final void updateMonthlyBonuses(List<ChargeBonus> bonuses) {
        if (monthlyCoinPager == null) {
            return;
        }

        if (dailyCoinBundleAdapter == null) {
            return;
        }

        boolean hasBonuses = bonuses != null && bonuses.size() > 0;
        monthlyCoinPager.setVisibility(hasBonuses ? View.VISIBLE : View.GONE);
        if (hasBonuses) {
            dailyCoinBundleAdapter.setDataArray(bonuses);
        }
    }

    /**
     * Builds the watched and total video counts once and merges them into each event. When expose
     * is true, the ad slot is reported, and when there is a card link, the card is reported with
     * the link's decoded rechargesensorsdata as the base. The video-task event is always sent,
     * with expose passed on. Each JSON object is serialized before it goes back to the pool, and
     * the shared progress object is released last, after both merges.
     */
    public final void reportVideoTask(LimitFreeCardAdReductionVo videoFreeCard, boolean expose) {
        if (videoFreeCard == null) {
            return;
        }

        JSONObject chargeSensorsData = ObjectPoolCenter.getInstance(JSONObject.class).create();
        chargeSensorsData.put("task_current_progress", videoFreeCard.watchedVideoCount);
        chargeSensorsData.put("task_max_progress", videoFreeCard.videoCount);

        if (expose) {
            // 广告位曝光
            AnalyticsAdHelper.trackAdExpose(contentView, videoFreeCard.videoLink);

            // 卡片曝光
            if (!StringUtil.isEmpty(videoFreeCard.cardLink)) {
                JSONObject chargeExtras = null;
                try {
                    String data_params = ActionEntity.parse(videoFreeCard.cardLink, null).getParameter("rechargesensorsdata");
                    data_params = URLDecoder.decode(data_params, "UTF-8");
                    chargeExtras = JSON.parseObject(data_params);
                } catch (Throwable ingore) {

                }

                if (chargeExtras == null) {
                    chargeExtras = ObjectPoolCenter.getInstance(JSONObject.class).create();
                }

                chargeExtras.putAll(chargeSensorsData);

                String sensors_data = chargeExtras.toJSONString();
                ObjectPoolCenter.getInstance(JSONObject.class).release(chargeExtras);

                AnalyticsHelper.trackCardLinkExpose(contentView, getChapterInfo(), 0, sensors_data, SaConst.CHAPTER_PAY.path);
            }
        }

        // 视频任务
        JSONObject sensorsData = null;
        try {
            sensorsData = JSON.parseObject(videoFreeCard.sensorsData);
        } catch (Throwable e) {

        }

        if (sensorsData == null) {
            sensorsData = ObjectPoolCenter.getInstance(JSONObject.class).create();
        }

        sensorsData.putAll(chargeSensorsData);

        String sensors_data = sensorsData.toJSONString();
        ObjectPoolCenter.getInstance(JSONObject.class).release(sensorsData);

        AnalyticsHelper.trackVideoTask(contentView, getChapterInfo(), 0, null, sensors_data, SaConst.CHAPTER_PAY.path, expose);

        ObjectPoolCenter.getInstance(JSONObject.class).release(chargeSensorsData);
    }

    /**
     * The same object also receives onViewChanged and onViewUpdate, because it extends
     * ViewParagraph.ViewUpdateListener.
     */
    public interface NewShopScreenListener extends ViewParagraph.ViewUpdateListener {
        void onChargeClick(View view,
                           ChargeItem_3707 chargeItem,
                           ThirdPayInfo selected,
                           String paySource);

        void onFreeCardClick(View view, CardFreeBearLimit cardFree, int itemPosition);

        void onBannerClick(View view, SubscribeModuleBanner banner, int itemPosition);

        void onVipClick(ChapterPayVipAbsViewHolder viewHolder, ThirdPayInfo selected, String paySource);

        void onBonusClick(View view, ChargeBonus item, ThirdPayInfo selected, String paySource);

        void onCardClick(View view, CardInfo item, ThirdPayInfo selected, String paySource);

        void onVipNewClick(ChapterPayVipNewViewHolder viewHolder, ThirdPayInfo selected, String paySource);

        /**
         * The int argument receives an adapter position, 0 for activity items, or the VIP
         * countdown seconds, depending on the caller.
         */
        void onItemExpose(View view, String sensorsData, int action, String from);

        void onMoreChargeClick(View view);

        void onListRefresh();
    }
}
