/*
 * Runs the coin shop screen held in an async view stub. initViews binds the layout, then builds
 * and wires the adapters for the coin list, daily bonus pager, page indicator, pay-way list and
 * activity block. bindResponse fills them from a Response_3707. onVoucherResult re-applies a
 * chosen voucher to every item, and onRelease stops the countdown. Selecting an item, paying,
 * opening vouchers and countdown end are all handed to payInterface. Scrolling the page debounces
 * exposure tracking through exposeRunnable, and onExposed walks each list to log what is visible.
 */
package com.tormelin.pay.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.R;
import com.tormelin.VoucherItem;
import com.tormelin.analytics.AnalyticsHelper;
import com.tormelin.analytics.SaConst;
import com.tormelin.bookread.text.readfile.HGapItemDecorator;
import com.tormelin.bookread.text.readfile.actrecharge.bean.ActRechargeInfo;
import com.tormelin.bookread.text.readfile.actrecharge.list.ActRechargeListAdapter;
import com.tormelin.common.view.CountdownView;
import com.tormelin.databinding.ActOldCoinShopLayoutBinding;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.resources.ResourceUtils;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.ChargeBonus;
import com.tormelin.netprotocol.data.ChargeItem_3707;
import com.tormelin.netprotocol.data.ThirdPayInfo;
import com.tormelin.pay.CoinItemAdapter;
import com.tormelin.pay.CountDownWorker;
import com.tormelin.pay.VipAgreementViewHolder;
import com.tormelin.pay.shop.actrecharge.ShopActRechargeViewHolder;
import com.tormelin.tracking.TrackPositionHelper2;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.adapter.creator.AbsRecycleViewHelper;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 原来的金币商城ui
 */
public class OldCoinShopViewHolder extends BasePayViewHolder {

    /**
     * Stays null until initViews runs, so bindResponse, onVoucherResult and scheduleExpose each
     * return early while it is null.
     */
    public ActOldCoinShopLayoutBinding binding;
    /**
     * Follows the daily bonus pager. It is filled in bindResponse only when there are two or more
     * bonuses, and onPageSelected moves its selected item.
     */
    public PageIndicatorAdapter<ChargeBonus> bonusIndicatorAdapter;
    /**
     * Receives selection, payment, voucher and countdown-end calls and is null-checked at each
     * use. The countdown listener built in initViews keeps its own weak copy of the value from
     * that moment.
     */
    public BasePayViewHolder.PayInterFce payInterface;
    /**
     * This adapter and the two below are created in initViews and used in bindResponse without
     * null checks. That works because binding is set in the same initViews call.
     */
    public CoinItemAdapter coinItemAdapter;
    public PayWayAdapter payWayAdapter;
    public DailyCoinBundleAdapter dailyCoinBundleAdapter;
    public CountDownViewHolder countDownViewHolder;
    /**
     * Created lazily in bindResponse only when remainingTime is positive, and reused by later
     * binds. onRelease cancels it if it exists.
     */
    public CountDownWorker countDownWorker;
    /**
     * Created in initViews on the activity stub. onVoucherResult still checks it for null before
     * use.
     */
    public ShopActRechargeViewHolder shopActRechargeViewHolder;
    /**
     * A single instance is kept so scheduleExpose can remove a pending post of it before posting
     * again.
     */
    public Runnable exposeRunnable;

    public OldCoinShopViewHolder(Context context, AsyncViewStub asyncViewStub, BasePayViewHolder.PayInterFce payInterFce) {
        super(asyncViewStub, 0);
        this.context = context;
        payInterface = payInterFce;

        // A weak reference keeps the delayed post queued on the scroll view from holding this
        // holder. If the holder has been collected, run does nothing.
        WeakReference<OldCoinShopViewHolder> weakThis = new WeakReference<>(this);
        exposeRunnable = new Runnable() {
            @Override
            public void run() {
                AsyncViewStubHolder holder = weakThis.get();
                if (holder == null) {
                    return;
                }
                holder.expose();
            }
        };
    }

    @Override
    public void bindResponse(ProtocolData.Response_3707 response3707, ChargeItem_3707 priceItem, ThirdPayInfo thirdPayInfo) {
        // Nothing to fill until initViews has bound the layout.
        if (binding == null) {
            return;
        }

        //金币vip
        binding.couponNum.setTextColor(Color.parseColor(response3707.hasCoupon ? "#ff577f" : "#666666"));
        binding.couponNum.setText(response3707.couponNumRemark);
        // Hidden on every bind, whatever the response holds.
        binding.voucherGroup.setVisibility(View.GONE);
        coinItemAdapter.setDataArray(response3707.items);
        // The selected coin item and the pay way below come from the caller, not from the
        // response.
        coinItemAdapter.setSelectItem(priceItem);

        //支付方式
        payWayAdapter.setDataArray(response3707.payInfoList);
        payWayAdapter.setSelectItem(thirdPayInfo);

        //每日赠币
        dailyCoinBundleAdapter.setDataArray(response3707.chargeBonusList);
        // The page indicator is shown and filled only for two or more bonuses. With zero or one it
        // stays hidden and keeps its old data.
        boolean multiBonusGift = response3707.chargeBonusList != null && response3707.chargeBonusList.size() > 1;
        binding.bonusIndicator.setVisibility(multiBonusGift ? View.VISIBLE : View.GONE);
        if (multiBonusGift) {
            bonusIndicatorAdapter.setDataArray(response3707.chargeBonusList);
            bonusIndicatorAdapter.setSelectItem(response3707.chargeBonusList.get(0));
            // Resets the pager to the first page so it matches the indicator's selection. For
            // example, three bonuses show the indicator, select bonus 0 and move to page 0.
            binding.dailyBonusPager.setCurrentItem(0);
        }

        //运营活动
        ActRechargeInfo info = new ActRechargeInfo(response3707.zoneInfo);
        shopActRechargeViewHolder.bindData(info);

        // A zero or negative time starts nothing. A worker started by an earlier bind is neither
        // cancelled nor restarted here.
        if (response3707.remainingTime <= 0) {
            return;
        }

        if (countDownWorker == null) {
            countDownWorker = new CountDownWorker(0);
        }
        // The time is multiplied by 1000 before it is passed in, so 90 becomes 90000.
        countDownWorker.start(binding.scrollView, response3707.remainingTime * 1000, this);
    }

    @Override
    public void onVoucherResult(int requestCode, int resultCode, Intent data) {
        if (binding == null) {
            return;
        }

        // Only a voucher request that ends with RESULT_OK is handled, so a cancelled pick leaves
        // the items unchanged.
        if (requestCode != CoinShopActivity.REQUEST_CODE_VOUCHER || resultCode != Activity.RESULT_OK) {
            return;
        }

        // The pick comes back under the RESULT_DATA extra. A missing extra or any other type fails
        // the instanceof test and returns.
        Object object = data.getSerializableExtra("RESULT_DATA");
        if (!(object instanceof VoucherItem)) {
            return;
        }
        VoucherItem item = (VoucherItem) object;

        //金币
        List<ChargeItem_3707> items = coinItemAdapter.getItems();
        if (items != null) {
            // Only a positive id counts as a selection. An id of 0 or below clears the coupon
            // fields on every item.
            boolean selectCoupon = item.iD > 0;
            for (ChargeItem_3707 i : items) {
                applyVoucher(i, item, selectCoupon);
            }

            // The whole list is refreshed because any item's coupon fields may have changed.
            coinItemAdapter.notifyDataSetChanged();
        }

        //运营活动
        List<ChargeItem_3707> list = shopActRechargeViewHolder == null ? null : shopActRechargeViewHolder.getChargeItems();
        if (list != null) {
            boolean selectCoupon = item.iD > 0;
            for (ChargeItem_3707 i : list) {
                applyVoucher(i, item, selectCoupon);
            }

            shopActRechargeViewHolder.notifyItemsChanged();
        }
    }

    /**
     * 使用代金券
     */
    public final void applyVoucher(ChargeItem_3707 i, VoucherItem item, boolean selectCoupon) {
        // The voucher is attached only when the price reaches needCharge, a voucher is selected
        // and the item allows coupons. For example, price 600, needCharge 500, canUseCoupon true
        // and id 12 give couponId 12. A price of 300 clears the fields instead.
        if (i.price >= item.needCharge && selectCoupon && i.canUseCoupon) {
            i.couponExtIcon = item.couponExtIcon;
            i.couponRemark = item.couponRemark;
            i.couponId = item.iD;
        } else {
            // Clearing here removes a voucher applied earlier when the new pick does not fit this
            // item.
            i.couponExtIcon = "";
            i.couponRemark = "";
            i.couponId = 0;
        }
    }

    /**
     * Only this field changes. The charge tip bound in initViews and the weak copy held by the
     * countdown listener keep the earlier value.
     */
    public void setPayInterface(PayInterFce payInterFce) {
        this.payInterface = payInterFce;
    }

    @Override
    public void onExposed() {
        // Returns early unless hasView(), since every step below reads views from binding.
        if (!hasView()) {
            return;
        }

        AbsRecycleViewHelper.exposeRecyclerView(binding.coinList);
        AbsRecycleViewHelper.exposeViewPager(binding.dailyBonusPager);
        AbsRecycleViewHelper.exposeRecyclerViewItems(binding.payWayList, false);

        if (shopActRechargeViewHolder != null) {
            shopActRechargeViewHolder.expose();
        }
    }

    @Override
    public void initViews(@NonNull View root) {
        // Every later step in initViews reads views from this binding.
        binding = ActOldCoinShopLayoutBinding.bind(root);

        // Each scroll change reschedules exposure instead of tracking at once.
        binding.scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(@NonNull NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                onScrolled(OldCoinShopViewHolder.this);
            }
        });

        //相关协议
        new VipAgreementViewHolder(binding.vipAgreement.agreementContent).bind(context);

        // The charge tip is bound only if payInterface is already set when the views are
        // initialised.
        if (payInterface != null) {
            payInterface.bindChargeTip(binding.chargeTip);
        }

        //运营活动
        shopActRechargeViewHolder = new ShopActRechargeViewHolder(binding.actRechargeStub);
        // The activity block's clicks and item exposures are sent to the static helpers below.
        shopActRechargeViewHolder.itemClickListener = view -> handleShopItemClick(view);

        shopActRechargeViewHolder.itemExposeCallback = holder -> exposeItemHolder(holder);

        //每日赠币
        binding.dailyBonusPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        binding.bonusIndicator.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        bonusIndicatorAdapter = new PageIndicatorAdapter<ChargeBonus>(context, 0) {
        };
        binding.bonusIndicator.setAdapter(bonusIndicatorAdapter);
        // A 7 dp gap is placed between indicator items through the decorator.
        int margin = com.tormelin.frame.Utils.dpToPx(7.0f);
        HGapItemDecorator itemDecoration = new HGapItemDecorator();
        itemDecoration.gap = margin;
        binding.bonusIndicator.addItemDecoration(itemDecoration);

        dailyCoinBundleAdapter = new DailyCoinBundleAdapter(context, new ViewHolderExposeCallBack<DailyCoinBundleAdapter.ViewHolder>() {
            @Override
            public void onHolderExpose(DailyCoinBundleAdapter.ViewHolder holder) {
                if (holder == null) {
                    return;
                }

                ChargeBonus item = holder.getData();
                if (item == null) {
                    return;
                }

                // Bonus exposures pass the holder's data position. Coin and activity items pass 0.
                AnalyticsHelper.trackExposure(holder.itemView, null, holder.getDataPosition(), item.rechargeSensorsData, SaConst.SHOP_DAILY_BONUS.path, true);
            }
        });
        binding.dailyBonusPager.setAdapter(dailyCoinBundleAdapter);
        // Up to three pages on each side stay bound. The same adapter also serves as the page
        // transformer.
        binding.dailyBonusPager.setOffscreenPageLimit(3);
        binding.dailyBonusPager.setPageTransformer(dailyCoinBundleAdapter);
        dailyCoinBundleAdapter.setBonusClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Click throttle keyed on the view's hash code with a 1000 window. A refused click
                // does nothing.
                if(!Utils.isClickAllowed(view.hashCode(), 1000)){
                    return;
                }

                // The bonus is read from the view's style_click_wrap_data tag, and a missing tag
                // skips both tracking and buying.
                ChargeBonus tag = (ChargeBonus) view.getTag(R.id.style_click_wrap_data);
                if (tag != null) {
                    TrackPositionHelper2.trackElementClick(view, tag.eleSensorsData, tag.sensorsData, SaConst.SHOP_DAILY_BONUS.path);
                    if (payInterface != null) {
                        payInterface.buyChargeBonus(tag, null, SaConst.SHOP_DAILY_BONUS);
                    }
                }
            }
        });
        binding.dailyBonusPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Any exception from looking up or selecting the item is printed, and the
                // indicator keeps its previous selection.
                try {
                    ChargeBonus bonus = dailyCoinBundleAdapter.getItem(position);
                    bonusIndicatorAdapter.setSelectItem(bonus);
                    // A full refresh redraws both the old and the new selected indicator.
                    bonusIndicatorAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //金币列表
        coinItemAdapter = new CoinItemAdapter(context, new ViewHolderExposeCallBack<CoinItemAdapter.CoinItemViewHolder>() {
            @Override
            public void onHolderExpose(CoinItemAdapter.CoinItemViewHolder holder) {
                if (holder == null) {
                    return;
                }

                ChargeItem_3707 bean = holder.getData();
                if (bean == null) {
                    return;
                }

                AnalyticsHelper.trackExposure(holder.itemView, null, 0, bean.rechargeSensorsData, SaConst.SHOP_COIN_ITEM.path, true);
            }
        });
        binding.coinList.setAdapter(coinItemAdapter);
        // The default layout params are given MATCH_PARENT width so each row fills the list's
        // width.
        binding.coinList.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                RecyclerView.LayoutParams lp = super.generateDefaultLayoutParams();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                return lp;
            }
        });
        coinItemAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utils.isClickAllowed(view.hashCode(), 1000)){
                    return;
                }

                ChargeItem_3707 tag = (ChargeItem_3707) view.getTag(R.id.style_click_wrap_data);
                if (tag == null) {
                    return;
                }

                TrackPositionHelper2.trackElementClick(view, tag.eleSensorsData, tag.sensorsData, SaConst.SHOP_COIN_ITEM.path);
                // A coin click selects the item and starts payment at once, with no separate
                // confirm step.
                if (payInterface != null) {
                    payInterface.selectChargeItem(tag, SaConst.SHOP_COIN_ITEM);
                    payInterface.startPay();
                }
            }
        });

        countDownViewHolder = new CountDownViewHolder(0);
        countDownViewHolder.bind(binding.countDown);

        //支付方式列表
        payWayAdapter = new PayWayAdapter(context, false, new ViewHolderExposeCallBack<PayWayAdapter.PayTabViewHolder>() {
            @Override
            public void onHolderExpose(PayWayAdapter.PayTabViewHolder holder) {
                ThirdPayInfo bean = holder.getData();
                if (bean == null) {
                    return;
                }

                // This is the same tracking call as the click handler below, but with true as the
                // last argument.
                CoinDataHelper.trackPayWay(holder.itemView, bean, ResourceUtils.getString(R.string.CoinShopActivity), true);
            }
        });
        binding.payWayList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        binding.payWayList.setAdapter(payWayAdapter);
        binding.payWayList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Exposure is redone once horizontal scrolling stops, because only the outer
                // scroll view triggers the debounced exposure.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AbsRecycleViewHelper.exposeRecyclerView(binding.payWayList);
                }
            }
        });

        payWayAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThirdPayInfo item = (ThirdPayInfo) view.getTag(R.id.style_click_wrap_data);
                // The local selection is set and the list redrawn before payInterface hears of the
                // change.
                payWayAdapter.setSelectItem(item);
                payWayAdapter.notifyDataSetChanged();

                if (payInterface != null) {
                    payInterface.selectPayWay(item);
                }

                CoinDataHelper.trackPayWay(view, item, ResourceUtils.getString(R.string.CoinShopActivity), false);
            }
        });

        //代金券
        binding.voucherGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (payInterface != null) {
                    payInterface.openVoucherList();
                }
            }
        });

        // This captures payInterface as it is now, so the listener does not keep it alive.
        WeakReference<PayInterFce> weakPayInterface = new WeakReference<>(payInterface);
        shopActRechargeViewHolder.countDownListener = new CountdownView.CountDownListener<CustomCountDowView>() {
            @Override
            public void onEnd(CustomCountDowView v) {
                // The view is checked with isDestroyed before it is touched.
                if (com.tormelin.frame.Utils.isDestroyed(v)) {
                    return;
                }

                // The finished countdown is hidden before the pay interface is told the time has
                // run out.
                v.setVisibility(View.GONE);
                PayInterFce pay = weakPayInterface.get();
                if (pay != null) {
                    pay.onCountDownEnd();
                }
            }

            @Override
            public void onTick(CustomCountDowView v, long time) {
                // A tick does no work beyond this check.
                if (com.tormelin.frame.Utils.isDestroyed(v)) {
                    return;
                }
            }
        };
    }

    private static void onScrolled(OldCoinShopViewHolder holder) {
        // Static entry used by the scroll listener, which forwards to the instance method.
        holder.scheduleExpose();
    }

    private void scheduleExpose() {
        if (binding == null) {
            return;
        }

        View root = binding.scrollView;
        // Removing before posting restarts the 2000 ms delay on each scroll, so exposure runs once
        // after scrolling settles. For example, scrolls at 0 ms and 1500 ms give one run at 3500
        // ms.
        root.removeCallbacks(exposeRunnable);
        root.postDelayed(exposeRunnable, 2 * 1000);
    }

    private static void exposeItemHolder(@NonNull ActRechargeListAdapter.ItemViewHolder holder){
        trackItemExposure(holder);
    }

    /**
     * Activity items are logged with position 0 under the SHOP_ACT_RECHARGE path, and a null
     * holder or data is skipped.
     */
    private static void trackItemExposure(ActRechargeListAdapter.ItemViewHolder holder) {
        if (holder == null) {
            return;
        }

        ChargeItem_3707 bean = holder.getData();
        if (bean == null) {
            return;
        }

        AnalyticsHelper.trackExposure(holder.itemView, null, 0, bean.rechargeSensorsData, SaConst.SHOP_ACT_RECHARGE.path, true);
    }

    private void handleShopItemClick(View view) {
        if(!Utils.isClickAllowed(view.hashCode(), 1000)){
            return;
        }

        ChargeItem_3707 tag = (ChargeItem_3707) view.getTag(R.id.style_click_wrap_data);
        if (tag == null) {
            return;
        }

        // Activity clicks are logged through AnalyticsHelper.trackClick, while coin clicks use
        // TrackPositionHelper2.
        AnalyticsHelper.trackClick(view, null, 0, tag.eleSensorsData, tag.sensorsData, SaConst.SHOP_ACT_RECHARGE.path, false);

        // As with the coin list, the item is selected and payment starts at once.
        if (payInterface != null) {
            payInterface.selectChargeItem(tag, SaConst.SHOP_COIN_ITEM);
            payInterface.startPay();
        }
    }

    @Override
    public void onRelease() {
        // The worker exists only if some bind had a positive remainingTime.
        if (countDownWorker != null) {
            countDownWorker.cancel();
        }
    }
}
