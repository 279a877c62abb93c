/*
 * Binds recharge mixing-area items the same way the parent adapter does, then makes each item view
 * full height and pads it so that every item except the last keeps extra space at its end.
 */
package com.tormelin.bookread.text.readfile

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import click.ClickUtil
import com.tormelin.ApplicationInit
import com.tormelin.netprotocol.data.RechargeMixingAreaVo
import com.tormelin.zone.adapter.AsyncRecycleViewHolder2
import com.tormelin.zone.adapter.creator.ItemCreator
import display.DensityUtil

class ShopSubscribeAdapter : PayCoinBundleAdapter {

    constructor(
        context: Context,
        creator: ItemCreator<RechargeMixingAreaVo, PayCoinBundleAdapter.ItemHolder>,
        manager: GridLayoutManager?,
        fromShop: Boolean,
    ) : super(context, creator, manager, fromShop)

    /**
     * Shorter form that takes fromShop before creator and passes no GridLayoutManager, so the
     * manager argument is null.
     */
    constructor(
        context: Context,
        fromShop: Boolean,
        creator: ItemCreator<RechargeMixingAreaVo, PayCoinBundleAdapter.ItemHolder>,
    ) : this(context, creator, null, fromShop)

    override fun onBindViewHolder(
        holder: AsyncRecycleViewHolder2<RechargeMixingAreaVo, PayCoinBundleAdapter.ItemHolder?>?,
        vo: RechargeMixingAreaVo?,
        position: Int,
        viewType: Int
    ) {
        super.onBindViewHolder(holder, vo, position, viewType)
        val layoutParams = holder?.itemView?.layoutParams
        // This runs after super has bound the item, so it replaces any height the parent set on
        // these layout params.
        layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        val paddingHorizontal = DensityUtil.dpToPx(15f)
        val paddingEnd = ClickUtil.dpToPx(ApplicationInit.appContext, 21f)
        // Start padding is always 15dp. End padding is 21dp, except at position itemCount - 1,
        // which gets 15dp. With 3 items, positions 0 and 1 end with 21dp and position 2 ends with
        // 15dp.
        holder!!.itemView.setPadding(
            paddingHorizontal,
            0,
            if (position == itemCount - 1) paddingHorizontal else paddingEnd,
            0
        )
    }

}
