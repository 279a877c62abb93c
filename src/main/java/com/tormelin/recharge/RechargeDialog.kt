/*
 * Shows a recharge offer dialog: it binds the payment-method list, price, discount and countdown
 * views, lets the user pick a method and pay, and sends tracking events along the way. Data
 * arrives through bindData, which picks the first payment method and calls updateViews.
 * updateViews derives a RechargeData for that method, stores it in data and pushes it to the
 * holders and helpers that onBindView creates, so onBindView must run first. When the countdown
 * ends, the price is queried again and the reply is merged back through applyChargeResponse.
 * Paying registers a weakly held callback that closes the dialog and notifies the listener on
 * success.
 */
package com.tormelin.recharge

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.toColorInt
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.tormelin.R
import com.tormelin.bookread.text.readfile.BookChapterInfo
import com.tormelin.bookread.text.readfile.ReadInfoProvider
import com.tormelin.bookread.text.readfile.SimpleHGapItemDecorator
import com.tormelin.bookread.text.readfile.TipPopup
import com.tormelin.common.view.CountdownView
import com.tormelin.common.view.ViewStyleUtils
import com.tormelin.databinding.DialogRechargeBaseBinding
import com.tormelin.frame.pay.PayManager
import com.tormelin.frame.pay.PayManager.PayResult
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.LimitTimePopVo
import com.tormelin.netprotocol.data.ThirdPayInfo
import com.tormelin.pay.PayLauncher
import com.tormelin.pay.ThirdPayInfoV726Adapter
import com.tormelin.utilfile.view.ViewUtils
import com.tormelin.widgets.CustomCountDowView
import com.tormelin.widgets.RollingTextView
import com.tormelin.zone.ndaction.RequestPayNdAction
import cost.CostQuery
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.common.view.DrawableUtil
import expose.TrackExposeHelper
import holder.BannerHolder
import holder.BottomHolder
import holder.VipHolder
import paytrack.PayHelper
import com.tormelin.resources.ResourceUtils
import com.tormelin.analytics.SensorsPayload
import com.tormelin.changdulib.util.StringUtil
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.frame.Utils as ClickUtil
import com.tormelin.frame.FrameConst
import com.tormelin.mainutil.tutil.Utils
import java.lang.ref.WeakReference

/**
 * Implements the countdown, discount-notify, rolling-text and click callbacks itself, so
 * onBindView and updateViews pass this as the listener for each of them.
 */
class RechargeDialog(
    val activity: FragmentActivity?,
    val position: String,
    private val listener: RechargeListener?
) : BaseDialogViewHolder<RechargeData?>(
    activity!!, R.layout.dialog_recharge_base
), CountdownView.CountDownListener<View>, RechargeDiscountNotifyDialog.Callback,
    RollingTextView.ScrollEndCallback,
    View.OnClickListener {
    var binding: DialogRechargeBaseBinding? = null
    var tipPopup: TipPopup? = null
    private var discountHelper: DiscountHelper? = null
    private var vipHolder: VipHolder? = null
    /**
     * RechargeData derived by updateViews for the selected payment method. It is separate from the
     * base holder's currentData, which holds the data given to setData.
     */
    private var data: RechargeData? = null

    private var bannerHolder: BannerHolder? = null
    private var topHolder: ActiveDataHelper? = null
    private var bottomHolder: BottomHolder? = null

    private var payAdapter: ThirdPayInfoV726Adapter? = null
    /**
     * Chosen once at construction. isRecommendPosition only reads the constructor property
     * position, so calling it here works even though it is declared further down. Its id is the
     * position sent with click, close and expose events.
     */
    private val payInfo: TrackElement =
        if (isRecommendPosition) TrackElement.RETURN_RECOMMEND_RECHARGE else TrackElement.RECHARGE_DIALOG
    private val readInfo: BookChapterInfo? = ReadInfoProvider.get(activity)
    val helper = ExposureTypeHelper(activity, position)

    private fun getTitleText(): String {
        val titleText = data?.getTitleText()
        return titleText ?: ""
    }

    private fun reportPayInfo(view: View?, payInfo: ThirdPayInfo?, visibility: Boolean) {
        val chargeData = data ?: return
        PayHelper.reportPayInfo(view, payInfo, chargeData.trackData, null, visibility)
    }

    fun onCountdownTick(countdownView: CustomCountDowView?, time: Long) {}

    override fun onTick(countdownView: View?, time: Long) {
    }

    override fun bindData(view: View?, data: RechargeData?) {
        if (data == null) {
            return
        }
        val payInfoList = data.payInfoList
        // A null or empty list leaves no method selected, and updateViews then hides the payment
        // list.
        val selectedPay = if (payInfoList.isNullOrEmpty()) null else payInfoList[0]

        updateViews(data, selectedPay)
    }

    fun updateViews(data: RechargeData?, payInfo: ThirdPayInfo?) {
        val chargeData = RechargeData.from(data, payInfo)
        // If the view is not bound yet, the method returns here, the derived value is dropped and
        // data keeps its old value.
        val binding = binding ?: return

        this.data = chargeData

        helper.setTrackInfo(chargeData.trackInfo)

        topHolder?.setData(chargeData.cardInfo)
        bannerHolder?.setData(chargeData.chargeItem)
        bottomHolder?.setData(chargeData.svipItem)

        val payList = chargeData.payInfoList
        // The list is shown only when there is at least one method; while it is hidden, the
        // adapter keeps its previous items.
        val hasPayInfo = (payList?.size ?: 0) > 0
        ViewUtils.setVisible(binding.payList, hasPayInfo)

        if (hasPayInfo) {
            payAdapter?.setDataArray(payList)
            payAdapter?.setSelectItem(payInfo)
        }

        binding.giftText.setText(chargeData.giftText)

        discountHelper?.update(chargeData, false, false, this)

        val minLimitPrice = chargeData.getMinLimitPrice()

        val isEmpty = StringUtil.isEmpty(minLimitPrice)
        ViewUtils.setVisible(binding.minLimitTip, !isEmpty)

        if (!isEmpty) {
            binding.minLimitTip.setText(minLimitPrice)
        }

        TrackExposeHelper.bindCountdown(chargeData, binding.countdown)

        // A non-empty label text gives 33 dp side margins on both the discount panel and the price
        // panel; otherwise the margins are 20 dp. The layout params are changed in place.
        val marginDp = if (!StringUtil.isEmpty(chargeData.getLabelText())) {
            ClickUtil.dpToPx(33f)
        } else {
            ClickUtil.dpToPx(20f)
        }

        (binding.discountPanel.layoutParams as ViewGroup.MarginLayoutParams).let {
            it.leftMargin = marginDp
            it.rightMargin = marginDp
        }

        (binding.panelPrice.layoutParams as ViewGroup.MarginLayoutParams).let {
            it.leftMargin = marginDp
            it.rightMargin = marginDp
        }

        vipHolder?.setData(chargeData)
    }

    fun dismissTip() {
        tipPopup?.hide()
        // Cleared so that a later call does not hide the same popup again.
        tipPopup = null
    }

    fun trackExpose() {
        TrackExposeHelper.trackExpose(data, helper, this)

        vipHolder?.expose()
    }

    val primaryText: String
        get() {
            val chargeData = data
            return chargeData?.getPrimaryText() ?: ""
        }

    val isRecommendPosition: Boolean
        // 是否是推荐位
        get() = ExposureTypeHelper.RECOMMEND_RETURN == position
    val selectedPayInfo: ThirdPayInfo?
        // 获取当前选中的支付方式
        get() {
            // Only the first selected item counts. The result is null when the adapter is not
            // created yet or nothing is selected.
            val selectItems = payAdapter?.selectItems
            if (selectItems == null) {
                return null
            }
            return if (!selectItems.isEmpty()) {
                selectItems[0]
            } else null
        }

    fun onCloseClick(v: View) {
        // Dismisses and notifies the listener before tracking, so the close event still reads the
        // subtitle from the data this dialog holds.
        dismissDialog()
        dismissTip()

        val rechargeCloseListener = this.listener
        rechargeCloseListener?.onClose()

        val track = payInfo.id
        val builder = SensorsPayload.Builder()
        val subtitleText: String? = subtitleText

        val sensors = builder.payload
        sensors.subtitle = subtitleText

        TrackHelper.trackCloseClick(v, track, sensors)
    }

    fun onEnd(countdownView: CustomCountDowView?) {
        // Refreshes only when data exists, the view is not destroyed and TrackExposeHelper allows
        // a refresh. Hiding the countdown then makes countdownSeconds report 0.
        val chargeData = data ?: return

        if (countdownView == null || ClickUtil.isDestroyed(countdownView)) {
            return
        }

        if (!TrackExposeHelper.shouldRefreshOnEnd(chargeData)) {
            return
        }

        countdownView.visibility = View.GONE

        queryCost()
    }

    fun queryCost() {
        val data = data ?: return

        val eventCode = data.getActiveData()?.costKey
        val payMode = data.getPayMode()
        // The reply comes back through WeakResponseCallback, so it is discarded if this dialog has
        // been collected; otherwise applyChargeResponse merges it.
        CostQuery.query(eventCode, payMode, 0, WeakResponseCallback(WeakReference(this)))
    }

    // 支付点击
    fun onPayClick() {
        val data = this.data ?: return

        // Set before the launch so the pay action sees the scene. Positions that are not the
        // recommend position reset it to an empty string.
        RequestPayNdAction.payScene = if (isRecommendPosition) "returnRecommend" else ""

        val track = payInfo.id
        trackPayClick(track, false)

        val selectedPayInfo = selectedPayInfo

        // Registered before the launch (a payment that cannot start ends at once) and held weakly.
        // A success after the dialog is collected is dropped.
        PayManager.setPayCallback(WeakPayCallback(WeakReference(this)))

        // Passes the derived data and the currently selected method, which is null when nothing is
        // selected.
        PayLauncher.pay(this.activity, data, selectedPayInfo, this.data?.payExtra, payInfo)
    }

    fun trackPayClick(position: String?, autoPay: Boolean) {
        // countdownSeconds is 0 when the countdown is hidden or the view is unbound.
        val seconds = countdownSeconds
        val binding = binding ?: return
        val viewGroup = binding.rootLayout ?: return

        TrackHelper.trackRechargeClick(
            viewGroup,
            readInfo,
            seconds,
            this.primaryText,
            this.subtitleText,
            position,
            autoPay
        )
    }

    fun trackPriceExpose() {
        val binding = binding ?: return
        val viewGroup = binding.rootLayout ?: return

        val secondsRemaining: Int = countdownSeconds

        TrackHelper.trackRechargeExpose(
            viewGroup,
            readInfo,
            secondsRemaining,
            getTitleText(),
            payInfo.id
        )
    }

    override val isTouchable: Boolean
        get() = false

    override fun onSuccess() {}

    override fun onPayIdle() {}

    fun onPaySuccess() {
        // Reached through WeakPayCallback after a payment succeeds. It dismisses the dialog before
        // telling the listener.
        dismissDialog()

        val rechargeCloseListener = this.listener
        rechargeCloseListener?.onRechargeSuccess()
    }

    override fun onEnd(view: View?) {
        // A null view passes through as null; any other view must be a CustomCountDowView for the
        // cast to succeed.
        onEnd(view as CustomCountDowView?)
    }

    override fun onRefresh(immediate: Boolean) {
        // Ignored until updateViews has stored data.
        val chargeData = data ?: return

        discountHelper?.update(chargeData, true, immediate, this)
    }

    override fun showTipPopup() {
        val binding = binding ?: return

        val arrowColor = Color.parseColor("#ffb40b")
        // The new popup is created first. dismissTip then hides the previous popup and clears the
        // field, and only after that is the new popup stored. Storing it before dismissTip would
        // hide the popup that was just shown.
        val popup = TipPopup.show(binding.discountPanel, arrowColor, ClickUtil.dpToPx(10f))
        popup.setDirection(1)

        dismissTip()

        tipPopup = popup
    }

    override fun getScrollAnchor(data: LimitTimePopVo?): View? {
        val binding = this.binding
        return binding?.rollingPrice
    }

    override fun onPayResult(result: PayResult?) {
        onSuccess()
    }

    override fun onBindView(view: View) {
        val binding = DialogRechargeBaseBinding.bind(view)
        // Stored first because updateViews and the tracking methods return early while binding is
        // null.
        this.binding = binding

        val payAdapter =
            ThirdPayInfoV726Adapter(view.context, ThirdPayInfoV726Adapter.ViewSize.SMALL, true)
        this.payAdapter = payAdapter

        payAdapter.showTag = false
        binding.payList.adapter = payAdapter
        // The payment methods are laid out in a single horizontal row.
        binding.payList.layoutManager =
            LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)

        val spaceDecoration = SimpleHGapItemDecorator(
            ClickUtil.dpToPx(20f),
            ClickUtil.dpToPx(FrameConst.appContext, 12f),
            ClickUtil.dpToPx(FrameConst.appContext, 20f)
        )
        binding.payList.addItemDecoration(spaceDecoration)

        topHolder = ActiveDataHelper(binding.cardPanel)
        bannerHolder = BannerHolder(binding.chargeItemPanel, 0)
        bottomHolder = BottomHolder(binding.svipPanel, 0)

        discountHelper = DiscountHelper(
            helper,
            null,
            binding.rollingPrice,
            binding.originPrice,
            binding.discountText
        )

        // The original price is drawn struck through next to the rolling discounted price.
        binding.originPrice.paint.isStrikeThruText = true
        discountHelper?.setEnabled(true)

        run {
            binding.countdown.setTimeBgWidth(ClickUtil.dpToPx(FrameConst.appContext, 18f))
        }

        binding.rollingPrice.setScrollEndCallBack(this)

        // Item clicks go to onPayItemClick, which reads the ThirdPayInfo from the clicked view's
        // tag.
        payAdapter.setItemClickListener { v: View? -> onPayItemClick(v) }
        // The close icon and the price panel both use this as their click listener; onClick tells
        // them apart by id.
        binding.closeIm.setOnClickListener(this)

        binding.countdown.setOnCountdownListener(1000, this)

        vipHolder = VipHolder(binding.vipPanel, helper.getExposureType())

        // 最低消费提示
        binding.minLimitTip.let {
            val colors = intArrayOf(
                "#ffecb9".toColorInt(),
                "#ffdd80".toColorInt()
            )
            val radius = ClickUtil.dpToPx(FrameConst.appContext, 6f).toFloat()
            val drawable = DrawableUtil.createGradientDrawable(
                context, colors, GradientDrawable.Orientation.LEFT_RIGHT, 0, 0, 0
            )
            // GradientDrawable takes x and y radii for the top-left, top-right, bottom-right and
            // bottom-left corners in that order, so every corner except the bottom-left is rounded
            // by 6 dp.
            drawable.cornerRadii = floatArrayOf(radius, radius, radius, radius, radius, radius, 0f, 0f)
            it.background = drawable
        }

        // 立即赠送渐变
        val offerRes = floatArrayOf(0.2f, 0.5f, 0.8f)
        val offerColor = intArrayOf(
            "#ffcd47".toColorInt(),
            "#fffadd".toColorInt(),
            "#ffcd47".toColorInt()
        )
        binding.giftText.setTextColors(offerColor, offerRes)

        // 立即支付按钮
        val payBg = ViewStyleUtils.createDefaultButtonBg(
            context, true,
            ClickUtil.dpToPx(FrameConst.appContext, 23f)
        )
        payBg.setColors(intArrayOf("#ff5a92".toColorInt(), "#ff693a".toColorInt()))
        payBg.orientation = GradientDrawable.Orientation.LEFT_RIGHT
        binding.panelPrice.background = payBg

        // 顶部背景
        val topBg = ViewStyleUtils.createDefaultButtonBg(
            context, true,
            ClickUtil.dpToPx(FrameConst.appContext, 16f)
        )
        topBg.setColors(intArrayOf("#33ffffff".toColorInt(), "#00ffffff".toColorInt()))
        topBg.orientation = GradientDrawable.Orientation.TOP_BOTTOM
        binding.topBg.background = topBg

        binding.panelPrice.setOnClickListener(this)

        // In night mode a mask drawable is laid over the whole dialog as its foreground.
        if (isDayMode) {
            binding.rootLayout.foreground = null
        } else {
            binding.rootLayout.foreground = ResourceUtils.getDrawable(R.drawable.night_dialog_mask)
        }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

        // Clicks that Utils.isClickAllowed rejects for this id are ignored. This keeps rapid
        // repeat taps from closing twice or starting a second payment.
        if (!Utils.isClickAllowed(v.id, 800)) {
            return
        }

        // Only these two views register this listener, so other ids fall through.
        when (v.id) {
            R.id.close_im -> onCloseClick(v)

            R.id.panel_price -> onPayClick()
        }
    }

    override fun onDialogShown() {
        // Nothing is started or tracked if no data has been bound before the dialog is shown.
        val chargeData = data ?: return
        val binding = this.binding

        TrackExposeHelper.startCountdown(chargeData, binding?.countdown)

        val positionText: String? = payInfo.id
        // Sends a recharge-click event with autoPay set to true when the dialog is shown, using
        // the tracking element id as the position.
        trackPayClick(positionText, true)

        trackPriceExpose()

        // Reports the payment list as a whole, with no single method.
        reportPayInfo(this.binding?.payList, null, true)

        trackExpose()
    }

    override val countdownSeconds: Int
        get() {
            val binding = binding

            // Returns the remaining seconds only while the countdown is visible. It returns 0 when
            // the view is unbound or after onEnd has hidden the countdown.
            if (null != binding) {
                if (binding.countdown.visibility == View.VISIBLE) {
                    return binding.countdown.getRemainSeconds()
                }
            }

            return 0
        }

    private val subtitleText: String
        get() {
            val subtitleText = data?.getSubtitleText() ?: return ""
            return subtitleText
        }

    private fun onPayItemClick(view: View?) {
        // Adapter items carry their ThirdPayInfo as the view tag; a click on a view with any other
        // tag is ignored.
        val payInfo = view?.getTag()

        if (payInfo is ThirdPayInfo && null != payAdapter) {
            // Tapping the method that is already selected does nothing, so the views are not
            // rebuilt and nothing is tracked again.
            if (!payAdapter!!.isSelected(payInfo)) {
                payAdapter!!.setSelectItem(payInfo)
                payAdapter!!.notifyDataSetChanged()

                // Rebuilds from currentData, the data given to setData, not from the derived data,
                // combined with the newly chosen method.
                updateViews(currentData, payInfo)

                reportPayInfo(view, payInfo, false)

                dismissTip()

                trackExpose()
            }
        }
    }

    /**
     * A null reply, or one whose isEmpty() is true, leaves the dialog unchanged. Otherwise the
     * four offer fields of currentData are overwritten in place, its other fields are kept, and
     * the result goes back through setData.
     */
    fun applyChargeResponse(chargeResponse: ProtocolData.Response_3721?) {
        if (chargeResponse != null) {
            if (chargeResponse.isEmpty()) return
            val data = currentData ?: return

            data.chargeItem = chargeResponse.chargeItem
            data.cardInfo = chargeResponse.cardInfo

            data.svipItem = chargeResponse.svipItem

            data.payInfoList = chargeResponse.payInfoList

            setData(data)
        }
    }
}
