/*
 * Fills one TextView with a coin bundle's title, bonus text and price, joined by two spaces, and
 * tags the view with the item so a click handler can read it back; a null item hides the view.
 */
package holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.ChargeItem_3707;

/** The recharge dialog's banner: a coin bundle (coins, bonus, price); hidden without one. */
public class BannerHolder {
    private final TextView view;
    private final int type;

    public BannerHolder(TextView view, int type) {
        this.view = view;
        this.type = type;
    }

    public void setData(ChargeItem_3707 item) {
        if (item == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        StringBuilder text = new StringBuilder(item.title == null ? "" : item.title);
        if (!TextUtils.isEmpty(item.giftText)) {
            text.append("  ").append(item.giftText);
        }
        // The price text comes from LocalPriceHelper, given the server's price text, item id and
        // code; an empty result leaves the price out.
        String price = LocalPriceHelper.INSTANCE.getPriceText(item.priceText, item.itemId, item.code);
        if (!TextUtils.isEmpty(price)) {
            text.append("  ").append(price);
        }
        view.setText(text);
        view.setTag(item);
    }
}
