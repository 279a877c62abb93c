package com.tormelin.bookread.text.readfile;

import android.content.Context;

import androidx.annotation.LayoutRes;

import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.adapter.creator.HolderDetachListener;

/**
 * Holder for the watch-ad sub module, binding the module's ad banner into its view.
 */
public class PayInfoSubModuleWatchAdHolder extends PayInfoSubModuleAdapter.PayInfoSubModuleHolder<PayInfoWatchAdView> {

    public PayInfoSubModuleWatchAdHolder(Context context, @LayoutRes int layoutId, CountdownView.Callback<CustomCountDowView> call, boolean blackFilter, HolderDetachListener<PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?>> adapter) {
        super(context, layoutId, call, blackFilter, adapter);
    }

    @Override
    public void bindData(ProtocolData.SubscribeModule module, int position) {
        ((PayInfoWatchAdView) moduleView).bindAdBanner(module.admobAdBanner);
    }

    @Override
    protected PayInfoWatchAdView createView(AsyncViewStub stub) {
        return new PayInfoWatchAdView(stub, this, null);
    }

    @Override
    public void detach() {
        // Base cleanup runs first, so the listener is only told after this holder has detached.
        super.detach();
        // Read once into a local so the null check and the notification use the same reference.
        HolderDetachListener adapter = this.detachListener;
        if (adapter != null) {
            adapter.onHolderDetach(this);
        }
    }
}
