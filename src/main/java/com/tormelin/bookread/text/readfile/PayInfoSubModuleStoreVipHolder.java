/*
 * Adapter entry that shows a SubscribeModule's vip data through a wrapped
 * ChapterPayVipNewViewHolder. The constructor gives the wrapped holder the click listener and
 * makes this entry its expose callback. bindData passes data.vip on, and getSensorsData reads
 * tracking data back from the bound StoreSvipDto.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;

import androidx.annotation.LayoutRes;

import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.data.StoreSvipDto;
import com.tormelin.netprotocol.data.SubscribeModule;
import com.tormelin.widgets.CustomCountDowView;
import com.tormelin.zone.adapter.creator.ViewHolderExposeCallBack;

public class PayInfoSubModuleStoreVipHolder extends PayInfoSubModuleAdapter.PayInfoSubModuleHolder<ChapterPayVipNewViewHolder> {

    public PayInfoSubModuleStoreVipHolder(Context context, @LayoutRes int layoutId, CountdownView.CountDownListener<CustomCountDowView> countDownListener, boolean isGirl, ViewHolderExposeCallBack<PayInfoSubModuleAdapter.PayInfoSubModuleHolder<?>> callBack, ChapterPayVipAbsViewHolder.VipItemClickListener clickListener) {
        super(context, layoutId, countDownListener, isGirl, callBack);
        // viewHolder is used right after super returns, so it must already exist once the base
        // constructor finishes.
        viewHolder.setClickListener(clickListener);
        viewHolder.setExposeCallBack(this);
    }

    @Override
    public void bindData(SubscribeModule data, int position) {
        // Only data.vip is passed on; position is ignored.
        viewHolder.setData(data.vip);
    }

    @Override
    public ChapterPayVipNewViewHolder createViewHolder(AsyncViewStub asyncViewStub) {
        // The second constructor argument is null here.
        ChapterPayVipNewViewHolder holder = new ChapterPayVipNewViewHolder(asyncViewStub, null);
        return holder;
    }

    @Override
    public String getSensorsData() {
        StoreSvipDto storeSvipDto = viewHolder.getData();

        // Returns null when no StoreSvipDto has been bound yet.
        return storeSvipDto == null ? null : storeSvipDto.rechargeSensorsData;
    }
}
