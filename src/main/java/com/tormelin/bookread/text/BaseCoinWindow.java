/*
 * Serves as the base for centered popups that show a coin amount and the signed-in user's avatar.
 * buildCoinText writes the number followed by a localized suffix and colours only the digits.
 * bindUserHead copies the session's head URL into a UserHeadView and leaves the view as it was
 * when there is no session.
 */
package com.tormelin.bookread.text;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.tormelin.R;
import com.tormelin.UserHeadView;
import com.tormelin.frame.window.AbsPopupWindow;
import com.tormelin.frame.window.CenterPopupWindow;

public abstract class BaseCoinWindow<VH extends AbsPopupWindow.ViewHolder> extends CenterPopupWindow<VH> {
    public BaseCoinWindow(Context context) {
        super(context, null);
    }

    public CharSequence buildCoinText(Context context, int coin) {
        String coinText = String.valueOf(coin);
        String yuebiText = new StringBuilder(coinText).append(context.getString(R.string.present_yuebi)).toString();
        SpannableString spannableString = new SpannableString(yuebiText);
        // The span covers only the digits: for coin 120 it spans characters 0 to 3 of "120" plus
        // the suffix, and for -5 it includes the minus sign. 17 is
        // Spanned.SPAN_INCLUSIVE_EXCLUSIVE.
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.uniform_text_5)), 0, coinText.length(), 17);
        return spannableString;
    }

    public void bindUserHead(UserHeadView userHeadView) {
        com.tormelin.zone.sessionmanage.UserSessionInfo accountInfo = com.tormelin.zone.sessionmanage.SessionManage.sessionInfo;
        if (accountInfo != null) {
            userHeadView.setHeadUrl(accountInfo.headUrl);
        }
    }

    public BaseCoinWindow(Context context, View contentView) {
        super(context, contentView);
    }
}
