/*
 * Shows a watch-ad banner inside a pay-info list row. The row's view is created from an async view
 * stub, each bound module hands its admobAdBanner to that view, and the same banner's sensorsData
 * is reported as the row's sensors data.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;

import androidx.annotation.LayoutRes;

import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.data.SubscribeModule;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

public class PayInfoSubModuleWatchAdHolder extends PayInfoSubModuleAdapter.PayInfoSubModuleHolder<PayInfoWatchAdView> {

    public PayInfoSubModuleWatchAdHolder(Context context, @LayoutRes int layoutId, CountdownView.CountDownListener<CustomCountDowView> call, boolean blackFilter, ViewHolderExposeCallBack<PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?>> adapter) {
        super(context, layoutId, call, blackFilter, adapter);
    }

    @Override
    public void bindData(SubscribeModule module, int position) {
        // Only the module's ad banner is shown; the position argument is not used.
        viewHolder.bindAdBanner(module.admobAdBanner);
    }

    @Override
    public PayInfoWatchAdView createViewHolder(AsyncViewStub stub) {
        return new PayInfoWatchAdView(stub, this, null);
    }

    @Override
    public String getSensorsData() {
        SubscribeModule module = getData();
        // Yields null when no module is bound yet or the module has no banner.
        return module == null || module.admobAdBanner == null ? null : module.admobAdBanner.sensorsData;
    }
}
