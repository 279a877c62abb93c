/*
 * Shows the SVIP offer's title and button text in one TextView and tags the view with the item; a
 * null item, or one whose isSvip() is false, hides it.
 */
package holder;

import android.view.View;
import android.widget.TextView;

import com.tormelin.localprice.LocalPriceHelper;
import com.tormelin.netprotocol.data.StoreSvipDto;

/** The recharge dialog's SVIP offer (title and price button text); hidden for none or a VIP card. */
public class BottomHolder {
    private final TextView view;
    private final int type;

    public BottomHolder(TextView view, int type) {
        this.view = view;
        this.type = type;
    }

    public void setData(StoreSvipDto item) {
        if (item == null || !item.isSvip()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // With btnTextIsPrice set, the button text goes through LocalPriceHelper for a local
        // price; otherwise it is shown as sent.
        String button = item.btnTextIsPrice
                ? LocalPriceHelper.INSTANCE.getPriceText(item.btnText, item.getReferItemId(), item.code)
                : item.btnText;
        view.setText(item.title + (button == null ? "" : "  " + button));
        view.setTag(item);
    }
}
