/*
 * Shows a centered popup that lets the reader remove ads for the current chapter through a charge
 * link, a paid chapter purchase, or up to three footer links. The caller binds a chapter, which
 * fills RemoveAdViewHolder from that chapter's RemoveAdInfo. The caller may also attach an
 * ActionListener that receives link clicks the action dispatcher did not handle. Buying passes
 * through an optional confirmation dialog and then a 20002 request; a 10011 result opens a dialog
 * that starts a recharge and retries the purchase once payment succeeds. A successful purchase
 * calls PurchaseRefresher.refresh and closes the popup, and dismissing clears the pay callback.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormelin.R;
import com.tormelin.bookread.text.advertise.RemoveAdInfo;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.common.widget.dialog.CommonDialog;
import androidx.appcompat.app.AlertDialog;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.frame.pay.PayManager;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.frame.window.CenterPopupWindow;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.Response_20002_FootLink;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.frame.FrameConst;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.storage.KVFactory;
import com.tormelin.zone.sessionmanage.SessionManage;

/**
 * 移除广告
 */
public class RemoveAdPopup extends CenterPopupWindow<RemoveAdPopup.RemoveAdViewHolder> {

    /**
     * Set by bindChapter and read by the purchase request and the confirmation hint, so
     * bindChapter must be called before the buy option is clicked.
     */
    private BookChapterInfo chapter;
    /**
     * Assigned in createViewHolder. bindChapter and attachActionListener dereference it, so they
     * work only after the view holder has been created.
     */
    private RemoveAdViewHolder viewHolder;

    /**
     * index is 1 for a click on the option_1 link and 0 for a click on a footer link.
     */
    public interface ActionListener {
        void onActionClick(int index, View v);
    }

    public RemoveAdPopup(Context context) {
        super(context, null);
    }

    @Override
    public View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.remove_ad_pop_layout, null);
    }

    @Override
    public RemoveAdViewHolder createViewHolder() {
        return viewHolder = new RemoveAdViewHolder(mContext);
    }

    public void bindChapter(BookChapterInfo chapter) {
        this.chapter = chapter;

        // The chapter and its RemoveAdInfo must both be non-null here.
        viewHolder.showAdInfo(chapter.getRemoveAdInfo());
    }

    public void attachActionListener(ActionListener l) {
        viewHolder.setActionListener(l);
    }

    /**
     * Installed before every link click, so a recharge started from that link refreshes purchases
     * and closes this popup. onPayResult is routed to onSuccess, so every payment result is
     * handled like a success, while cancel does nothing.
     */
    private void registerRechargeListener(Context context) {
        if (FrameConst.DEBUG) {
            android.util.Log.d("RemoveAdPopup", "==================设置充值监听======");
        }

        PayManager.setPayCallback(new PayManager.PayCallback() {
            @Override
            public void onPayResult(PayManager.PayResult payResult) {
                onSuccess();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onSuccess() {
                if (FrameConst.DEBUG) {
                    android.util.Log.d("RemoveAdPopup", "==================充值成功回调onSuccess======");
                }
                PurchaseRefresher.refresh();
                dismiss();
            }
        });
    }

    @Override
    public void onDismiss() {
        super.onDismiss();

        // Passes null to PayManager so that a later payment no longer calls back into this closed
        // popup.
        PayManager.setPayCallback(null);
    }

    /**
     * Non-static so it can call the outer dismiss and registerRechargeListener and read the bound
     * chapter.
     */
    public class RemoveAdViewHolder implements AbsPopupWindow.ViewHolder, View.OnClickListener {
        private TextView closeButton;
        private TextView titleText;
        /**
         * Holds two fixed option slots and up to three footer slots, all resolved by resource name
         * in bind.
         */
        private TextView[] optionButtons = new TextView[2];
        private TextView[] footLinkViews = new TextView[3];
        private ActionListener actionListener;
        private Context context;

        public RemoveAdViewHolder(Context context) {
            this.context = context;
        }

        @Override
        public void bind(View contentView) {
            closeButton = contentView.findViewById(R.id.close);
            titleText = contentView.findViewById(R.id.title);

            for (int i = 0; i < optionButtons.length; i++) {
                // Looks up ids by the names option_1 and option_2; the loop index is shifted by
                // one to match those names.
                optionButtons[i] = contentView.findViewById(contentView.getResources().getIdentifier("option_" + (i + 1), "id", contentView.getContext().getPackageName()));
            }

            for (int i = 0; i < footLinkViews.length; i++) {
                footLinkViews[i] = contentView.findViewById(contentView.getResources().getIdentifier("foot_link" + (i + 1), "id", contentView.getContext().getPackageName()));
            }

            closeButton.setOnClickListener(this);

            for (TextView optionButton : optionButtons) {
                optionButton.setOnClickListener(this);
            }

            for (View footLinkView : footLinkViews) {
                // Footer ids that resolve to no view are skipped here and in showAdInfo, so the
                // layout may hold fewer than three footer links. The option buttons get no such
                // check.
                if (null != footLinkView) {
                    footLinkView.setOnClickListener(this);
                }
            }
        }

        public void showAdInfo(RemoveAdInfo info) {
            // Without a chargeItem, the first option keeps its layout text and has no tag, so
            // handleLinkClick receives a null url.
            if (null != info.data.chargeItem) {
                optionButtons[0].setText(info.data.chargeItem.title);
                optionButtons[0].setTag(info.data.chargeItem.linkUrl);
            }

            // The price is formatted into the remove_ads string. The listener set again here is
            // the same holder that bind already set.
            optionButtons[1].setText(context.getString(R.string.remove_ads, info.price));
            optionButtons[1].setOnClickListener(this);

            ArrayList<Response_20002_FootLink> footLinks = info.data.footLinks;
            // A null footLinks list leaves the footer views exactly as laid out.
            if (null == footLinks) {
                return;
            }

            int optionTotal = footLinks.size();

            // Shows the first N footer slots with the server's title and link and hides the rest.
            // With two links, slots 0 and 1 become visible and slot 2 is set to GONE; links beyond
            // the third are ignored.
            for (int i = 0; i < footLinkViews.length; i++) {
                TextView view = footLinkViews[i];
                if (null != view) {
                    if (i < optionTotal) {
                        view.setText(footLinks.get(i).title);
                        view.setTag(footLinks.get(i).linkUrl);
                    }

                    view.setVisibility(i < optionTotal ? View.VISIBLE : View.GONE);
                }
            }
        }

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // A click that isClickAllowed refuses for this view within 1000 is tracked and
            // otherwise ignored.
            if (!Utils.isClickAllowed(v.hashCode(), 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            switch (v.getId()) {
                case R.id.close:
                    dismiss();
                    break;
                case R.id.option_1:
                    handleLinkClick(v.getContext(), (String) v.getTag(), 1, v);
                    break;
                case R.id.option_2:
                    // 购买当前章
                    chooseBuyAction();
                    break;
                case R.id.foot_link1:
                case R.id.foot_link2:
                case R.id.foot_link3:
                    handleLinkClick(v.getContext(), (String) v.getTag(), 0, v);
                    break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * Returns true only when an Activity is found for the context and the dispatcher returns 0
         * for the url. Otherwise the attached ActionListener, if there is one, receives the click
         * with its index.
         */
        public boolean handleLinkClick(Context context, String url, int index, View v) {
            // Registered before dispatching, so a recharge page opened by the link reports back to
            // this popup.
            registerRechargeListener(context);

            Activity activity = AndroidCompatUtils.findActivity(context);
            boolean action = null == activity ? false : ActionDispatcher.forActivity(activity)
                    .dispatch(null, url, null, null) == 0;
            if (!action && null != actionListener) {
                actionListener.onActionClick(index, v);
            }

            return action;
        }

        private void requestBuyChapter() {
            NetWriter netWriter = new NetWriter();
            netWriter.append("BookId", chapter.bookId);
            netWriter.append("ChapterId", chapter.getChapterId());
            // Sends 1 only when a session exists and is flagged VIP, otherwise 0.
            netWriter.append("ClientVipState", SessionManage.sessionInfo != null && SessionManage.sessionInfo.isVip ? 1 : 0);
            String url = netWriter.url(20002);

            HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
            builder.responseClass = ProtocolData.BuyResponse.class;
            builder.url = url;
            builder.requestCode = 20002;
            builder.callback = new HttpCallback<ProtocolData.BuyResponse>(0) {

                @Override
                public void onError(int errorCode, @Nullable Throwable error) {
                }

                @Override
                public void onPulled(@Nullable ProtocolData.BuyResponse response) {
                    // Errors and null responses are dropped without any message, and the popup
                    // stays open.
                    if (null == response) {
                        return;
                    }

                    // 10000 refreshes purchases and closes the popup, and 10011 re-enables the
                    // confirmation hint and offers a recharge. Any other state does nothing.
                    if (10000 == response.resultState) {
                        PurchaseRefresher.refresh();
                        dismiss();
                    } else if (10011 == response.resultState) {
                        // Resetting the flag makes the next buy attempt show the confirmation hint
                        // again, even if the user had switched it off.
                        KVFactory.getDefault().putBoolean("show_remove_ad_hint", true);
                        showNoCoinsDialog();
                    }
                }
            };
            builder.request();
        }

        public void setActionListener(ActionListener actionListener) {
            this.actionListener = actionListener;
        }

        private void showNoCoinsDialog() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_book_advertise_no_coins, null);
            AlertDialog dialog = new CommonDialog.Builder(context).create();
            dialog.setView(contentView);
            // The dialog is shown only for an Activity context that is neither finishing nor
            // destroyed, but its buttons are wired either way.
            if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                dialog.show();
            }

            View cancelBtn = contentView.findViewById(R.id.cancel);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            View buyBtn = contentView.findViewById(R.id.buy);
            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!Utils.isClickAllowed(v.hashCode(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // 去现金充值
                    PayManager.setPayCallback(new PayManager.PayCallback() {
                        @Override
                        public void onSuccess() {
                            requestBuyChapter();
                        }

                        @Override
                        public void onPayResult(PayManager.PayResult payResult) {
                            onSuccess();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // The pay callback installed just above replaces the popup's own callback, so
                    // a successful recharge retries the chapter purchase through requestBuyChapter
                    // instead of only closing. This line then starts the local recharge flow,
                    // casting the holder's context to Activity.
                    ActionDispatcher.forActivity((Activity) context).dispatch(null, "ndaction:localrecharge()", null, null);
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }

        private void chooseBuyAction() {
            // The flag defaults to true, so until it is first stored, a purchase goes through the
            // hint dialog.
            if (KVFactory.getDefault().getBoolean("show_remove_ad_hint", true)) {
                showRemoveChapterHint();
                return;
            }

            requestBuyChapter();
        }

        private void showRemoveChapterHint() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_book_advertise_remove_chapter_hint, null);
            AlertDialog dialog = new CommonDialog.Builder(context).create();
            dialog.setView(contentView);
            if (context instanceof Activity && !((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                dialog.show();
            }

            View hintView = contentView.findViewById(R.id.hint);
            // Starts selected, and with the selection left on, confirming stores false so the hint
            // is skipped afterwards.
            hintView.setSelected(true);

            hintView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Each tap toggles the selection.
                    v.setSelected(!v.isSelected());
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            View cancelBtn = contentView.findViewById(R.id.cancel);

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            TextView messageView = contentView.findViewById(R.id.message);
            // Reads the price from the bound chapter, so bindChapter must have run.
            CharSequence message = context.getResources().getString(R.string.hint_remove_ad_in_chapter, chapter.getRemoveAdInfo().price);
            messageView.setText(message);

            View confirmBtn = contentView.findViewById(R.id.confirm);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!Utils.isClickAllowed(v.hashCode(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }

                    // Stores the inverse of the selection. Left selected, the flag becomes false
                    // and chooseBuyAction buys directly next time; deselected, the flag stays true
                    // and the hint returns.
                    KVFactory.getDefault().putBoolean("show_remove_ad_hint", !hintView.isSelected());

                    requestBuyChapter();
                    dialog.dismiss();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
