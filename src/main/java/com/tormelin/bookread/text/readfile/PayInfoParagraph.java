/*
 * Builds the pay panel from a layout and tags its root view with the panel object, so that find()
 * can recover the panel from any attach view; attach, detach and find keep at most one panel per
 * attach view, keyed by the chapter object's identity. bind() shows the price and balance and
 * hands the chapter's amount-not-enough reply to the preview row and the shop part. A tap on buy
 * runs the login and balance checks, then sends one buy request at a time (guarded by the buying
 * flag). Shop taps come back through the listener methods, which all funnel item fields into pay()
 * and the pay launcher or open links through the action dispatcher.
 */
package com.tormelin.bookread.text.readfile;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsHelper;
import com.tormelin.bookread.text.BuyNowInfo;
import com.tormelin.bookread.text.PurchaseRefresher;
import com.tormelin.common.ToastUtil;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.CardFreeBearLimit;
import com.tormelin.netprotocol.data.CardInfo;
import com.tormelin.netprotocol.data.ChargeBonus;
import com.tormelin.netprotocol.data.ChargeItem_3707;
import com.tormelin.netprotocol.data.Response_20002_AmountNotEnough;
import com.tormelin.netprotocol.data.StoreSvipDto;
import com.tormelin.netprotocol.data.SubscribeModuleBanner;
import com.tormelin.netprotocol.data.ThirdPayInfo;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.PayLauncher;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.sessionmanage.SessionManage;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;

/**
 * The pay panel of a charged chapter not bought, laid over its page (PagebitmapAttachView): the
 * price with a buy button, and the shop of the chapter's reply (NewPayPartViewHolder). Buying the
 * chapter needs a login and enough coins (coins and gift coins), and only the server's 10000 buys
 * it (20002; 10011 opens recharge); then PurchaseRefresher has the reader fetch it again. Bundles,
 * cards and VIP items are paid through the pay launcher; links open through the nd actions. A VIP
 * preview row (the reply's speedDescription) stands above the price.
 */
public class PayInfoParagraph implements NewPayPartViewHolder.NewShopScreenListener, HalfScreenActionHandler {
    /**
     * Request code of the chapter buy request made in buyChapter.
     */
    public static final int PROTOCOL_BUY_CHAPTER = 20002;
    /**
     * Action string dispatched by openRecharge, from a short balance, a 10011 reply and the shop's
     * more-charge entry.
     */
    private static final String RECHARGE = "ndaction:localrecharge()";

    public final BookChapterInfo chapterInfo;
    public final View view;
    public final NewPayPartViewHolder payPart;
    public final ChapterPayVipPreviewAbsViewHolder previewRow;
    private final TextView priceView;
    private final TextView buyView;
    /**
     * Set just before the buy request and cleared in both callbacks, so taps while a request is in
     * flight are dropped.
     */
    private boolean buying;

    public PayInfoParagraph(ViewGroup parent, BookChapterInfo chapterInfo) {
        this.chapterInfo = chapterInfo;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_chapter_pay_info, parent, false);
        // find() searches for the view id pay_info_panel and reads this tag under the same key, so
        // the tag key and that id must stay the same.
        view.setTag(R.id.pay_info_panel, this);
        priceView = view.findViewById(R.id.pay_chapter_price);
        buyView = view.findViewById(R.id.pay_buy_chapter);
        buyView.setOnClickListener(this::buyChapter);
        // This panel is the shop's screen listener, so the shop's taps arrive at the on...Click
        // methods below.
        payPart = new NewPayPartViewHolder((ViewStub) view.findViewById(R.id.pay_part_stub), this);
        payPart.setParagraph(this);
        ViewStub previewStub = view.findViewById(R.id.pay_preview_stub);
        // The night variant lays a mask over the row.
        previewRow = com.tormelin.setting.SettingContent.getInstance().isDayMode()
                ? new ChapterPayVipPreviewViewHolder(previewStub) : new ChapterPayVipPreviewDViewHolder(previewStub);
        previewRow.setParagraph(this);
        // Routes the preview row's actions to handleAction and handleActionClick below.
        previewRow.actionHandler = this;
    }

    /** Lays the chapter's pay panel at the bottom of the page's attach view (one panel a view). */
    public static PayInfoParagraph attach(FrameLayout attachView, BookChapterInfo chapter) {
        PayInfoParagraph paragraph = find(attachView);
        // The panel is reused only for the very same chapter object; an equal but different object
        // gets a new panel.
        if (paragraph != null && paragraph.chapterInfo == chapter) {
            return paragraph;
        }
        // Removing the old panel first keeps one panel per attach view, since find returns only
        // the first match.
        detach(attachView);
        paragraph = new PayInfoParagraph(attachView, chapter);
        attachView.addView(paragraph.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Fills price, balance, preview row and shop from the chapter's current replies.
        paragraph.bind();
        return paragraph;
    }

    /** Takes the pay panel off the attach view (its page is recycled or no longer charged). */
    public static void detach(FrameLayout attachView) {
        PayInfoParagraph paragraph = find(attachView);
        if (paragraph != null) {
            // The shop part is told to recycle before its view leaves the attach view.
            paragraph.payPart.onRecycle();
            attachView.removeView(paragraph.view);
        }
    }

    @Nullable
    public static PayInfoParagraph find(ViewGroup attachView) {
        // Returns null when the attach view holds no panel, so detach and updateBuyNow treat it as
        // nothing to do.
        View panel = attachView.findViewById(R.id.pay_info_panel);
        return panel == null ? null : (PayInfoParagraph) panel.getTag(R.id.pay_info_panel);
    }

    /** The buy-now offer (200186) of a chapter arrived: the panels in the group showing it update. */
    public static void updateBuyNow(ViewGroup pages, BuyNowInfo info) {
        // Offers whose result state is not 10000 change nothing; getPrice and showPrice ignore
        // them too.
        if (pages == null || info == null || info.response == null || info.response.resultState != 10000) {
            return;
        }
        // Only direct children are searched, each taken as a page's attach view.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            PayInfoParagraph paragraph = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (paragraph != null && paragraph.chapterInfo == info.chapter) {
                paragraph.showPrice();
            }
        }
    }

    private void bind() {
        showPrice();
        // Without a reply the preview row and the shop part get no data.
        Response_20002_AmountNotEnough notEnough = chapterInfo.getAmountNotEnough();
        if (notEnough != null) {
            previewRow.setData(notEnough.speedDescription);
        }
        if (notEnough != null && notEnough.newShopScreen != null) {
            payPart.setData(notEnough.newShopScreen);
        }
    }

    /** The chapter's price: the buy-now offer's when there is one, else the chapter reply's. */
    public int getPrice() {
        ProtocolData.Response_200186 buyNow = chapterInfo.buyNowResponse;
        // Example: an offer with state 10000 and price 30 gives 30 even if the reply says 50; with
        // no usable offer and no reply the price is 0.
        if (buyNow != null && buyNow.resultState == 10000) {
            return buyNow.price;
        }
        Response_20002_AmountNotEnough notEnough = chapterInfo.getAmountNotEnough();
        return notEnough == null ? 0 : notEnough.price;
    }

    private void showPrice() {
        // Example: money 50 and gift coins 20 show a balance of 70; with no session the balance
        // shows as 0.
        int balance = SessionManage.sessionInfo == null ? 0 : SessionManage.sessionInfo.money + SessionManage.sessionInfo.giftCoins;
        priceView.setText(view.getContext().getString(R.string.pay_chapter_price, getPrice(), balance));
        ProtocolData.Response_200186 buyNow = chapterInfo.buyNowResponse;
        // Without button text from a usable offer the button keeps its current text.
        if (buyNow != null && buyNow.resultState == 10000 && buyNow.btnText != null) {
            buyView.setText(buyNow.btnText);
        }
    }

    /** Buys the chapter with coins: login, then coins, then the server's answer. */
    public void buyChapter(View v) {
        Activity activity = AndroidCompatUtils.findActivity(v);
        if (activity == null || buying) {
            return;
        }
        // A user not logged in is sent to the account screen and nothing is requested.
        if (!SessionManage.isLoggedIn()) {
            activity.startActivity(new Intent(activity, SwitchAccountActivity.class));
            return;
        }
        // Example: a balance of 70 against a price of 80 opens recharge instead of sending the
        // request.
        if (SessionManage.sessionInfo.money + SessionManage.sessionInfo.giftCoins < getPrice()) {
            openRecharge(activity);
            return;
        }
        buying = true;
        NetWriter writer = new NetWriter().append("BookId", chapterInfo.bookId).append("ChapterId", chapterInfo.getChapterId());
        HttpHelper.Builder<ProtocolData.BaseResponse> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.BaseResponse.class;
        builder.requestCode = PROTOCOL_BUY_CHAPTER;
        builder.setNetWriter(writer);
        builder.callback = new HttpCallback<ProtocolData.BaseResponse>(0) {
            @Override
            public void onPulled(@Nullable ProtocolData.BaseResponse result) {
                // Cleared first so any reply, even null, allows another tap.
                buying = false;
                if (result == null) {
                    return;
                }
                if (result.resultState == 10000) {
                    ToastUtil.showToast(activity.getString(R.string.pay_chapter_bought));
                    // Has the reader fetch the chapter again now that it is bought.
                    PurchaseRefresher.refresh();
                } else if (result.resultState == 10011) {
                    openRecharge(activity);
                } else {
                    // Any other state shows the server's own message.
                    ToastUtil.showToast(result.errMsg);
                }
            }

            @Override
            public void onError(int code, @Nullable Throwable e) {
                buying = false;
                // The failure text is followed by the error code.
                ToastUtil.showToast(activity.getString(R.string.full_buy_failed) + code);
            }
        };
        builder.request();
    }

    private static void openRecharge(Activity activity) {
        ActionDispatcher.forActivity(activity).dispatch(null, RECHARGE, null, null);
    }

    /**
     * Every shop purchase goes through here: the price is passed as a string, and the pay source
     * travels in the extras under the key paysource.
     */
    private static void pay(View view, ThirdPayInfo selected, String shopItemId, String itemId, int code, int price,
                            String title, String paySource) {
        android.os.Bundle extras = new android.os.Bundle();
        extras.putString("paysource", paySource);
        PayLauncher.INSTANCE.pay(AndroidCompatUtils.findActivity(view), selected, shopItemId, itemId, code,
                String.valueOf(price), title, extras);
    }

    // ---- the shop's taps (NewShopScreenListener)

    @Override
    public void onChargeClick(View view, ChargeItem_3707 item, ThirdPayInfo selected, String paySource) {
        pay(view, selected, item.shopItemId, item.itemId, item.code, item.price, item.title, paySource);
    }

    @Override
    public void onBonusClick(View view, ChargeBonus item, ThirdPayInfo selected, String paySource) {
        pay(view, selected, item.shopItemId, item.itemId, item.code, item.price, item.title, paySource);
    }

    @Override
    public void onCardClick(View view, CardInfo item, ThirdPayInfo selected, String paySource) {
        // Unlike the other items, the card's shop item id goes through String.valueOf.
        pay(view, selected, String.valueOf(item.shopItemId), item.itemId, item.code, item.price, item.title, paySource);
    }

    @Override
    public void onVipClick(ChapterPayVipAbsViewHolder viewHolder, ThirdPayInfo selected, String paySource) {
        StoreSvipDto vip = viewHolder.getVipData();
        // A VIP row without data ignores the tap; the pay launcher gets the row's root as its
        // view.
        if (vip != null) {
            pay(viewHolder.getClickView(), selected, vip.shopItem, vip.itemId, vip.code, vip.price, vip.title, paySource);
        }
    }

    @Override
    public void onVipNewClick(ChapterPayVipNewViewHolder viewHolder, ThirdPayInfo selected, String paySource) {
        // The newer VIP row pays exactly like the older one.
        onVipClick(viewHolder, selected, paySource);
    }

    @Override
    public void onFreeCardClick(View view, CardFreeBearLimit cardFree, int itemPosition) {
        ActionDispatcher.open(view, cardFree.href, null);
    }

    @Override
    public void onBannerClick(View view, SubscribeModuleBanner banner, int itemPosition) {
        ActionDispatcher.open(view, banner.link, null);
    }

    @Override
    public void onMoreChargeClick(View view) {
        // A view with no activity ignores the tap.
        Activity activity = AndroidCompatUtils.findActivity(view);
        if (activity != null) {
            openRecharge(activity);
        }
    }

    @Override
    public void onItemExpose(View view, String sensorsData, int action, String from) {
        // Each shop item's exposure is tracked under the event name chapter_pay_item.
        AnalyticsHelper.trackExposure(view, "chapter_pay_item", action, sensorsData, from, true);
    }

    @Override
    public void onListRefresh() {
        // The shop asked for its list to be refreshed, so every part of it is refreshed.
        payPart.refreshAll();
    }

    @Override
    public void onViewChanged() {
        // A shop view changed size, so the panel is laid out again.
        view.requestLayout();
    }

    @Override
    public void onViewUpdate(boolean abort) {
        // Redraws the panel after a row was bound.
        view.invalidate();
    }

    // ---- the preview row's actions (HalfScreenActionHandler)

    /** Type 5 opens the action's link. */
    @Override
    public void handleAction(HalfScreenAction action) {
        // Any other type, or type 5 without a link, is ignored.
        if (action.type == 5 && action.ndAction != null) {
            ActionDispatcher.open(view, action.ndAction, null);
        }
    }

    @Override
    public void handleActionClick(HalfScreenAction action) {
        // A click does the same as the action itself.
        handleAction(action);
    }
}
