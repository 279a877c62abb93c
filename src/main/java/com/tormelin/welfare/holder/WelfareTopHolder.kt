package com.tormelin.welfare.holder

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.tormelin.zone.ndaction.ActionDispatcher
import b4.ResourceUtils
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.databinding.ActWelfareLayoutBinding
import com.tormelin.netprotocol.data.WelfarePageHeaderVo
import com.tormelin.welfare.topskin.TopSkin
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import m8.DrawableUtil
import o0.TrackElement
import o0.TrackHelper
import s7.SensorsPayload
import y4.DensityUtil

/**
 * Header of the welfare page: back, expand and question icons, the coin, gift and point counters,
 * and the point countdown, all recoloured through TopSkin.
 */
class WelfareTopHolder(
    viewbind: ActWelfareLayoutBinding,
    private val showBackIcon:Boolean = false
) {
    val context = viewbind.root.context

    // 常驻视图
    val backItemImgTop = viewbind.backItemImgTop
    val questionImgTop = viewbind.questionImgTop
    val titleTv = viewbind.titleTv
    val cdvBgView = viewbind.cdvBgView
    val pointArrowCdvImg = viewbind.pointArrowCdvImg
    val cdvViewGroup = viewbind.cdvViewGroup
    val pointCdv = viewbind.pointCdv
    val topBgView = viewbind.topBgView
    val backTopItemImg = viewbind.backTopItemImg

    /**
     * Holds the skin most recently passed to applySkin.
     */
    var topSkin: TopSkin = TopSkin.DARK

    val coinTv = viewbind.coinTv
    val coinLabel = viewbind.coinLabel
    val coinArrowIm = viewbind.coinArrowIm
    val coinGroup = viewbind.coinGroup

    val giftTv = viewbind.giftTv
    val giftLabel = viewbind.giftLabel
    val giftArrowIm = viewbind.giftArrowIm
    val giftGroup = viewbind.giftGroup

    val pointTv = viewbind.pointTv
    val pointLabel = viewbind.pointLabel
    val pointArrowIm = viewbind.pointArrowIm
    val pointGroup = viewbind.pointGroup

    private var listener: TopHeaderListener? = null
    fun setTopHeaderListener(listener: TopHeaderListener?) {
        this.listener = listener
    }

    fun getTopHeaderListener(): TopHeaderListener? = listener

    interface TopHeaderListener {
        fun onHeaderClicked(welfarePointPriority: Long, pageHeader: WelfarePageHeaderVo)
        fun onBackClicked()
        fun onExpandClicked()
        fun onBackIconClicked()
    }

    /**
     * Skin and background are reapplied only for the first non-null header, or when subjectColor
     * or backgroundImage (compared case-sensitively) changes. A subjectColor of 0 selects LIGHT
     * and any other value selects DARK. Assigning null keeps the current skin and background, and
     * updateCounts then does nothing.
     */
    var pageHeader: WelfarePageHeaderVo? = null
        set(value) {
            value?.also {
                if (field != null) {
                    field?.also { topic ->
                        if (topic.subjectColor != it.subjectColor) {
                            applySkin(if (it.subjectColor == 0) TopSkin.LIGHT else TopSkin.DARK)
                            DrawablePulloverFactory.createDrawablePullover().pullForImageView(
                                it.backgroundImage, topBgView
                            )
                        } else if (!topic.backgroundImage.equals(it.backgroundImage, false)) {
                            applySkin(if (it.subjectColor == 0) TopSkin.LIGHT else TopSkin.DARK)
                            DrawablePulloverFactory.createDrawablePullover().pullForImageView(
                                it.backgroundImage, topBgView
                            )
                        }
                    }
                } else {
                    applySkin(if (it.subjectColor == 0) TopSkin.LIGHT else TopSkin.DARK)
                    DrawablePulloverFactory.createDrawablePullover().pullForImageView(
                        it.backgroundImage, topBgView
                    )
                }
            }
            // The field is assigned only after the comparison above, because that comparison needs
            // the previous header.
            field = value
            updateCounts()
        }

    /**
     * LIGHT is the default skin until a header arrives. applySkin reads showBackIcon, which the
     * constructor has already set.
     */
    init {
        initViews()
        setClickListeners()
        applySkin(TopSkin.LIGHT)
    }

    private fun initViews() {
        // 初始化常驻视图
        backItemImgTop.visibility = if (showBackIcon) View.VISIBLE else View.INVISIBLE
        val cornerRadius = DensityUtil.dp2px(6f).toFloat()
        val drawable = DrawableUtil.createGradientDrawable(
            cdvBgView.context,
            intArrayOf(Color.parseColor("#ffd895"), Color.parseColor("#ffd895")),
            GradientDrawable.Orientation.LEFT_RIGHT
        ).apply {
            // Corner radii come in x/y pairs for top-left, top-right, bottom-right and
            // bottom-left. Only the bottom-left corner is square. Both gradient colours are the
            // same, so the fill is solid.
            cornerRadii = floatArrayOf(
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0f, 0f
            )
        }
        cdvBgView.background = drawable
        cdvBgView.setOnClickListener { onHeaderClick(it) }
        // When the countdown finishes, the listener's onBackClicked is invoked.
        pointCdv.setOnCountdownEndListener { onBackClick(it) }
    }

    /**
     * 监听回调
     */
    @SensorsDataInstrumented
    fun onHeaderClick(view: View) {
        pageHeader?.let { topic ->
            listener?.let {
                // The countdown's remaining time is passed as welfarePointPriority.
                val remainTime = pointCdv.getRemainTime()
                it.onHeaderClicked(remainTime, topic)
            }
        }
        // The click is reported to tracking even when there is no header or listener.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    fun onBackClick(view: View) {
        listener?.onBackClicked()
    }

    @SensorsDataInstrumented
    private fun onCoinClick(view: View) {
        trackCoin(false)
        ActionDispatcher.open(view, pageHeader?.coinNdAction, null)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    // 礼券
    @SensorsDataInstrumented
    private fun onGiftClick(view: View) {
        trackGift(false)
        ActionDispatcher.open(view, pageHeader?.giftNdAction, null)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    // 积分
    @SensorsDataInstrumented
    private fun onPointClick(view: View) {
        trackPoint(false)
        ActionDispatcher.open(view, pageHeader?.pointNdAction, null)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }


    // 统一更新数据显示
    fun updateCounts() {
        pageHeader?.let { topic ->
            coinTv.text = topic.coin.toString()
            giftTv.text = topic.gift.toString()
            pointTv.text = topic.point.toString()
            // Remaining time is endTime minus now. For example, an end time 90000 later than now
            // starts the countdown at 90000. A zero or negative value hides the whole countdown
            // group. Each call to updateCounts restarts the countdown.
            if (topic.countDownEndTime - System.currentTimeMillis() > 0) {
                cdvViewGroup.visibility = View.VISIBLE
                pointCdv.start(topic.countDownEndTime - System.currentTimeMillis())
            } else {
                cdvViewGroup.visibility = View.GONE
            }
        }
    }


    fun trackAllExposure() {
        trackCoin(true)
        trackGift(true)
        trackPoint(true)
    }

    fun isShowBackIcon() = showBackIcon

    /**
     * Pass exposure = true for impressions (trackAllExposure) and false for clicks.
     */
    fun trackEvent(v: View, elementName: String, exposure: Boolean) {
        val payload = SensorsPayload.Builder().payload
        payload.elementName = elementName
        TrackHelper.trackElement(
            v,
            TrackElement.PageKeys.WELFARE_PAGE,
            pageHeader?.sensorsData,
            exposure,
            payload
        )
    }


    // 埋点方法
    fun trackPoint(exposure: Boolean) {
        trackEvent(pointGroup, "积分", exposure)
    }

    fun trackCoin(exposure: Boolean) {
        trackEvent(coinGroup, "阅币", exposure)
    }

    fun trackGift(exposure: Boolean) {
        trackEvent(giftGroup, "礼券", exposure)
    }

    // 统一皮肤应用逻辑
    fun applySkin(skin: TopSkin) {
        topSkin = skin
        // 常驻视图皮肤（始终应用）
        questionImgTop.setImageDrawable(DrawableUtil.tintDrawable(
            skin.topImgColor,
            ResourceUtils.getDrawable(R.drawable.welfare_top_question_icon)
        ))
        backItemImgTop.setImageDrawable(DrawableUtil.tintDrawable(
            skin.topImgColor,
            ResourceUtils.getDrawable(R.drawable.welfare_top_back_icon)
        ))
        // backTopItemImg shows the back icon or the expand icon to match the action that
        // backOnClickListener sends for the same showBackIcon value.
        if (showBackIcon) {
            backTopItemImg.setImageDrawable(DrawableUtil.tintDrawable(
                skin.topEXtendColor,
                ResourceUtils.getDrawable(R.drawable.welfare_top_back_icon)
            ))
        } else {
            backTopItemImg.setImageDrawable(DrawableUtil.tintDrawable(
                skin.topEXtendColor,
                ResourceUtils.getDrawable(R.drawable.welfare_top_expand_icon)
            ))
        }
        titleTv.setTextColor(skin.titleColor)

        // 动态视图皮肤
        listOf(coinTv, giftTv, pointTv).forEach { it.setTextColor(skin.itemTitleColor) }
        listOf(coinLabel, giftLabel, pointLabel).forEach { it.setTextColor(skin.itemSubTitleColor) }
        listOf(coinArrowIm, giftArrowIm, pointArrowIm).forEach { imageView ->
            imageView.setImageDrawable(DrawableUtil.tintDrawable(
                skin.itemArrowColor,
                ResourceUtils.getDrawable(R.drawable.welfare_user_item_arrow_icon_1)
            ))
        }
    }

    // 通用点击事件设置
    private fun setClickListeners() {
        val backOnClickListener = object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // A null view is only reported to tracking, and no listener is notified.
                v ?: return SensorsDataAutoTrackHelper.trackViewOnClick(v)
                // Repeated taps are filtered through canClick, keyed on the view id. Filtered taps
                // are still tracked.
                if (DensityUtil.canClick(v.id, 1000)) {
                    if (showBackIcon) {
                        listener?.onBackIconClicked()
                    } else {
                        listener?.onExpandClicked()
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        }
        // Both images share one listener, so either of them triggers the same back or expand
        // callback.
        backItemImgTop.setOnClickListener(backOnClickListener)
        backTopItemImg.setOnClickListener(backOnClickListener)

        coinGroup.setOnClickListener {
            onCoinClick(it)
        }

        giftGroup.setOnClickListener {
            onGiftClick(it)
        }

        pointGroup.setOnClickListener {
            onPointClick(it)
        }
    }
}
