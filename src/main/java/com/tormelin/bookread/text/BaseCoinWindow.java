package com.tormelin.bookread.text;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.frame.window.ViewHolderWindow;

public abstract class BaseCoinWindow<VH extends ViewHolderWindow.BindableHolder> extends ViewHolderWindow<VH> {
    public BaseCoinWindow(Context context) {
        super(context, null);
    }

    /**
     * Only the digits are coloured. For coin 120 the text is "120" followed by the suffix string,
     * and the span covers indices 0 to 3. Flag 17 is Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
     */
    public CharSequence buildCoinText(Context context, int coin) {
        String coinText = String.valueOf(coin);
        String yuebiText = androidx.constraintlayout.core.a_2.a(coinText).append(context.getString(R.string.present_yuebi)).toString();
        SpannableString spannableString = new SpannableString(yuebiText);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.uniform_text_5)), 0, coinText.length(), 17);
        return spannableString;
    }

    public void bindUserHead(UserHeadView userHeadView) {
        // With no account info, the head view keeps whatever it showed before.
        account.AccountInfo accountInfo = account.CommentStrings.accountInfo;
        if (accountInfo != null) {
            userHeadView.setHeadUrl(accountInfo.getHeadUrl());
            userHeadView.setVip(accountInfo.vipType, accountInfo.vipLevel);
        }
    }

    public BaseCoinWindow(Context context, View contentView) {
        super(context, contentView);
    }
}
