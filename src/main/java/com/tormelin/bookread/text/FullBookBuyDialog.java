/*
 * Popup that offers to buy a whole book. It shows the title, the price and the user's balance,
 * with each amount styled by buildCoinText. On confirm it checks login and funds before sending a
 * purchase request. A successful response marks the dialog as purchased, closes it and passes the
 * response to BuyResultCallback.onBought; closing without a purchase calls the callback's dismiss
 * instead. Clicks are throttled per view and reported to the analytics helper.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.common.ToastUtil;
import com.tormelin.common.data.DrawablePulloverFactory;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.extend.HttpCallback;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity;
import com.tormelin.frame.window.AbsPopupWindow;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.tormelin.AndroidCompatUtils;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.zone.sessionmanage.SessionManage;

public class FullBookBuyDialog extends BaseCoinWindow<FullBookBuyDialog.BuyViewHolder> implements View.OnClickListener{

    public String bookId;
    public BuyResultCallback callback;

    public final String title;
    public final int price;

    /**
     * Set only by onBuyResult; onDismiss uses it to tell a purchase apart from a plain close.
     */
    public boolean purchased = false;

    public BuyViewHolder holder;
    public IDrawablePullover drawablePullover;

    public FullBookBuyDialog(Context context, String bookId, String title, int price, BuyResultCallback callback) {
        super(context, null);

        this.bookId = bookId;
        this.title = title;
        this.price = price;
        this.callback = callback;
        drawablePullover = DrawablePulloverFactory.createDrawablePullover();
        holder = getViewHolder();
        // The holder's views are wired to onClick: confirm buys, the root closes the popup and the
        // charge text opens recharge.
        holder.confirmBuy.setOnClickListener(this);
        holder.root.setOnClickListener(this);
        holder.chargeText.setOnClickListener(this);

        bindUserHead(holder.head);
        holder.buyBook.setText(title);

        CharSequence coin = buildCoinText(context, price);
        holder.currCount.setText(coin);

        // Without a session the balance shows 0.
        int balance = 0;
        if(SessionManage.sessionInfo!=null){
            balance = SessionManage.sessionInfo.money;
        }
        CharSequence sbalance = buildCoinText(context, balance);
        holder.balance.setText(sbalance);
    }

    @Override
    public View createContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.full_book_buy_layout,null);
    }

    @Override
    public CharSequence buildCoinText(Context context, int coin) {
        String num = String.valueOf(coin);
        String yuebi = context.getString(R.string.present_yuebi);
        String coinText = num + yuebi;
        SpannableString ss = new SpannableString(coinText);
        // Only the number is coloured, because the span ends where the suffix begins. For coin 120
        // it covers characters 0 to 3, the digits of 120, and leaves the appended string plain.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.uniform_text_5)), 0, num.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return ss;
    }


    @Override
    public BuyViewHolder createViewHolder() {
        return new BuyViewHolder();
    }

    public class BuyViewHolder implements AbsPopupWindow.ViewHolder {

        public UserHeadView head;
        public TextView chargeText;
        public TextView balance;

        public TextView buyBook;
        public TextView currCount;
        public int index = -1;

        public View confirmBuy;
        public View root;
        public View mainLayout;

        public void setIndex(int index){
            this.index = index;
        }


        @Override
        public void bind(View view) {
            // Each view is looked up in the given view; an id absent from it leaves that field
            // null.
            balance = view.findViewById(R.id.balance);
            chargeText = view.findViewById(R.id.charge_text);
            head = view.findViewById(R.id.head);

            root = view.findViewById(R.id.root);
            mainLayout = view.findViewById(R.id.ll_main);

            currCount = view.findViewById(R.id.curr_count);
            buyBook = view.findViewById(R.id.buy_book);
            confirmBuy = view.findViewById(R.id.comfirm_buy);
        }
    }

    public final void buyFullBook(){
        // Returns without doing anything when the context has no Activity behind it.
        final Activity activity = AndroidCompatUtils.findActivity(mContext);
        if (activity == null) {
            return;
        }

        if (!SessionManage.isLoggedIn()) {
            activity.startActivity(new Intent(activity, SwitchAccountActivity.class));
            return;
        }

        // Gift coins count toward the price. With 30 money, 20 gift coins and a price of 60, 50 <
        // 60, so the recharge action runs and no request is sent.
        int selfCoin = SessionManage.sessionInfo.money;
        if (selfCoin + SessionManage.sessionInfo.giftCoins < price) {
            ActionDispatcher.forActivity(activity).dispatch(null, "ndaction:localrecharge()", null, null);
            return;
        }

       // The request URL carries the book id and is built by url(20011); the response is parsed as
       // BuyFullBookResponse.
       NetWriter netWriter = new NetWriter();
       netWriter.append("BookId", bookId);
       String url = netWriter.url(20011);

       HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
       builder.responseClass = ProtocolData.BuyFullBookResponse.class;
       builder.requestCode = 7001;
       builder.url = url;
       builder.callback = new HttpCallback<ProtocolData.BuyFullBookResponse>(0) {
                           @Override
                           public void onPulled(@Nullable ProtocolData.BuyFullBookResponse result) {
                               // Only a resultState of 10000 with a non-null book counts as a
                               // purchase. A 10000 without a book shows the failure text, and any
                               // other state shows the server's errMsg.
                               if (result.resultState == 10000) {
                                   if (result.book != null) {
                                       ToastUtil.showToast(activity.getResources().getString(R.string.batch_buy_all_success));
                                       onBuyResult(result);
                                   } else {
                                       ToastUtil.showToast(activity.getResources().getString(R.string.batch_buy_all_fail));
                                   }
                               } else {
                                   ToastUtil.showToast(result.errMsg);
                               }
                           }

                           @Override
                           public void onError(int errCode, @Nullable Throwable e) {
                               // The error code is appended to the failure text.
                               ToastUtil.showToast(activity.getString(R.string.full_buy_failed) + errCode);
                           }
                       };
       builder.request();
    }

    public final void onBuyResult(ProtocolData.BuyFullBookResponse result) {
        // purchased is set before dismiss so that onDismiss does not also report a plain close.
        purchased = true;
        dismiss();
        callback.onBought(result);
    }

    /**
     * 按钮点击函数
     * */
    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // A click within 1000 ms of the last allowed one for the same view hash is dropped, but it
        // is still tracked.
        if (!Utils.isClickAllowed(view.hashCode(), 1000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        int viewId = view.getId();
        if(viewId == R.id.comfirm_buy){
            buyFullBook();
        }else if(viewId == R.id.root){
            dismiss();
        } else if(viewId == R.id.charge_text) {
            // Opens the same recharge action that buyFullBook uses when funds are short.
            ActionDispatcher.forActivity((Activity) mContext).dispatch(null, "ndaction:localrecharge()", null, null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDismiss() {
        // The callback is told of a dismissal only when no purchase succeeded.
        if (!purchased && callback != null) {
            callback.dismiss();
        }
    }

    public interface BuyResultCallback {

        void onBought(ProtocolData.BuyFullBookResponse response);

        void dismiss();
    }
}
