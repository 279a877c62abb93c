package com.tormelin.bookdetail.holder

import android.graphics.Color
import android.view.View
import com.tormelin.ApplicationInit
import com.tormelin.UserHeadView
import com.tormelin.bookdetail.BookDetailViewCallBack
import com.tormelin.databinding.BookDetailFensLayoutBinding
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.frame.inflate.ViewHolder
import com.tormelin.netprotocol.data.FanListDto
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import display.DensityUtil
import drawable.DrawableUtil
import com.tormelin.zone.ndaction.ActionDispatcher
import track.TrackElement
import util.ClickUtil

class FansHolder(val viewStub: AsyncViewStub, val viewCallBack: BookDetailViewCallBack) :
    ViewHolder<FanListDto>(viewStub) {

    var binding: BookDetailFensLayoutBinding? = null

    var avatarViews: ArrayList<UserHeadView>? = null

    init {
        // Inflation is deferred, so binding and avatarViews stay null until onInflated; bindData
        // returns early before that.
        isLazy = true
    }

    override fun onInflated(view: View) {
        binding = BookDetailFensLayoutBinding.bind(view).apply {
            root.let {
                it.background =
                    DrawableUtil.getRoundDrawable(it.context, Color.WHITE, 0, 0, DensityUtil.dp2px(10f).toFloat())
                // Six fixed slots; slot i shows imgList[i], so the order here is the display
                // order.
                avatarViews = arrayListOf(userHead1, userHead2, userHead3, userHead4, userHead5, userHead6)
                avatarViews?.forEach {
                    it.setBorderColor(Color.WHITE)
                    it.setBorderWidth(ClickUtil.dp2px(ApplicationInit.appContext, 1.5f))
                }
            }

            root.setOnClickListener {
                onFansClick(it)
            }
        }
    }

    @SensorsDataInstrumented
    private fun onFansClick(v: View) {
        // Clicks on the same view id within 800 ms are dropped, but each click is still reported
        // to Sensors.
        if (!DensityUtil.canClick(v.id, 800)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        ActionDispatcher.open(v, data?.actionUrl, null)
        viewCallBack.trackElement(v, TrackElement.Fans.ID, false)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun bindData(v: View?, dto: FanListDto?) {
        // A null dto keeps the text and avatars from the previous bind.
        if (dto == null) {
            return
        }
        val vb = binding ?: return
        val avatarViews = avatarViews ?: return

        vb.fansText.text = dto.text

        // With 4 images, slots 0–3 are shown and slots 4–5 are GONE; images beyond the sixth are
        // never shown.
        for (i in avatarViews.indices) {
            if (i < dto.imgList.size) {
                val img = dto.imgList[i]
                avatarViews[i].visibility = View.VISIBLE
                avatarViews[i].setHeadFrameUrl(img.headFrameUrl)
                avatarViews[i].setHeadUrl(img.headUrl)
            } else {
                avatarViews[i].visibility = View.GONE
            }
        }
    }

}
