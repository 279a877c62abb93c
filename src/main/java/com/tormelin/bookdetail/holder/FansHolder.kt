/*
 * Shows the fans strip on the book detail page: a text line and up to six avatars from a
 * FanListDto, on a white rounded background. onCreateView builds the binding and the avatar list,
 * and onBindView fills them from the dto. A tap opens the dto's actionUrl and reports the fans
 * path through viewCallBack.trackView.
 */
package com.tormelin.bookdetail.holder

import android.graphics.Color
import android.view.View
import com.tormelin.ApplicationInit
import com.tormelin.UserHeadView
import com.tormelin.bookdetail.BookDetailViewCallBack
import com.tormelin.databinding.BookDetailFensLayoutBinding
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.frame.inflate.AsyncViewStubHolder
import com.tormelin.netprotocol.data.FanListDto
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.tormelin.analytics.SaConst
import com.tormelin.frame.Utils
import com.tormelin.widgets.GradientDrawableFactory
import com.tormelin.zone.ndaction.ActionDispatcher

class FansHolder(viewStub: AsyncViewStub, val viewCallBack: BookDetailViewCallBack) :
    AsyncViewStubHolder<FanListDto>(viewStub) {

    var binding: BookDetailFensLayoutBinding? = null

    var avatarViews: ArrayList<UserHeadView>? = null

    // Inflation is deferred until there is data, so binding and avatarViews stay null until
    // onCreateView; onBindView returns early before that.
    override fun onCreateView(view: View) {
        binding = BookDetailFensLayoutBinding.bind(view).apply {
            root.let {
                it.background =
                    GradientDrawableFactory.createDrawable(it.context, Color.WHITE, 0, 0, Utils.dpToPx(10f))
                // The list order fixes which imgList entry each of the six avatar views shows;
                // each gets a white 1.5dp border.
                avatarViews = arrayListOf(userHead1, userHead2, userHead3, userHead4, userHead5, userHead6)
                avatarViews?.forEach {
                    it.setBorderColor(Color.WHITE)
                    it.setBorderWidth(Utils.dpToPx(ApplicationInit.appContext, 1.5f))
                }
            }

            root.setOnClickListener {
                onFansClick(it)
            }
        }
    }

    @SensorsDataInstrumented
    private fun onFansClick(v: View) {
        // When isClickAllowed rejects the tap for this id with an 800 ms window, only the
        // auto-track report runs.
        if (!com.tormelin.mainutil.tutil.Utils.isClickAllowed(v.id, 800)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
            return
        }
        // data may still be null here, in which case a null URL is passed on.
        ActionDispatcher.open(v, data?.actionUrl, null)
        viewCallBack.trackView(v, SaConst.DetailFans.path, false)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    override fun onBindView(v: View?, dto: FanListDto?) {
        // A null dto leaves the previous text and avatars as they were.
        if (dto == null) {
            return
        }
        val vb = binding ?: return
        val avatarViews = avatarViews ?: return

        vb.fansText.text = dto.text

        // Avatar i shows imgList[i] when that entry exists and is hidden otherwise; with 4 images,
        // avatars 0 to 3 show and 4 and 5 are gone, and images past the sixth are ignored.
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
