/*
 * Shows the non-SVIP card from RechargeData as its title, with the rule text on a second line, and
 * reports its exposure to analytics. setData must run before expose, because expose reads the item
 * that setData stores.
 */
package holder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormelin.analytics.AnalyticsManager;
import com.tormelin.netprotocol.data.StoreSvipDto;
import com.tormelin.recharge.RechargeData;

/** The recharge dialog's VIP card offer (title and rule); hidden for none or an SVIP card. */
public class VipHolder {
    private final TextView view;
    private final int exposureType;
    private StoreSvipDto item;

    public VipHolder(TextView view, int exposureType) {
        this.view = view;
        this.exposureType = exposureType;
    }

    public void setData(RechargeData data) {
        item = data == null ? null : data.getSvipItem();
        if (item == null || item.isSvip()) {
            // The item is cleared when the view is hidden, so a later expose sends nothing.
            item = null;
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(item.ruleText == null ? item.title : item.title + "\n" + item.ruleText);
    }

    /** Reports the VIP card seen, when it shows. */
    public void expose() {
        // isShown also checks the ancestors, so nothing is sent while the dialog or any parent is
        // hidden.
        if (item == null || !view.isShown()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sensors_data", item.sensorsData);
        bundle.putInt("exposure_type", exposureType);
        AnalyticsManager.getInstance().onEvent(view.getContext(), "vip_card_exposure", bundle);
    }
}
