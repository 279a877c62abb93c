/*
 * Shows a tip dialog for a browse task with a button and a content line that can count down and
 * then close the dialog by itself. onBindView styles the views for day or night mode and stores
 * the binding. bindData then starts a coroutine that fills in the button text and runs the
 * countdown, switching to the main thread for each view update. Any close path ends in dismissTip,
 * which tells the caller, records the hidden state for tracking and closes the dialog. The
 * countdown job is cancelled before each new start, on the action button and on destroy.
 */
package com.tormelin.welfare.dialog

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.WorkerThread
import androidx.core.graphics.toColorInt
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.analytics.TrackElement
import com.tormelin.analytics.TrackHelper
import com.tormelin.common.view.DrawableUtil
import com.tormelin.common.view.SpanTextUtils
import com.tormelin.frame.Utils
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.resources.ResourceUtils
import com.tormelin.common.view.ViewStyleUtils
import com.tormelin.databinding.LayoutDialogThirdPageTipLayoutBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BrowseThirdPageTipDialogHolder(
    val activity: FragmentActivity,
    private val baseDialog: DialogFragment,
    val callback: OnCloseListener
) : BaseDialogViewHolder<BrowseTaskInfo?>(
    activity,
    R.layout.layout_dialog_third_page_tip_layout
) {
    /**
     * Scope of the hosting DialogFragment, used to launch the countdown coroutine.
     */
    val lifecycleScope: LifecycleCoroutineScope = baseDialog.lifecycleScope
    /**
     * The single running countdown; bindData cancels the previous one first, so repeated binds
     * never run two timers.
     */
    var countJob: Job? = null
    /**
     * Null until onBindView runs; bindData and updateContent return early while it is null.
     */
    var binding: LayoutDialogThirdPageTipLayoutBinding? = null

    override fun onBindView(view: View) {
        // Styling runs first and the binding is stored only at the end, so bindData sees views
        // that are already styled.
        val binding = LayoutDialogThirdPageTipLayoutBinding.bind(view)
        val isDay = isDayMode
        binding.bgHighLight.visibility = if (isDay) View.VISIBLE else View.GONE
        if (isDay) {
            binding.bgHighLight.setImageResource(R.drawable.bg_light_third_browse_tip)
        }

        val radius = Utils.dpToPx(20f)
        // Day mode shows the top background with a top-to-bottom gradient; night mode hides it and
        // uses flat backgrounds.
        if (isDay) {
            val darkColor = "#252525".toColorInt()
            val bottomDrawable = DrawableUtil.createRoundDrawable(activity, darkColor, 0, 0, radius)
            bottomDrawable.colors = intArrayOf("#FFEBF4".toColorInt(), Color.WHITE)
            bottomDrawable.orientation = GradientDrawable.Orientation.TOP_BOTTOM
            binding.bgTopView.background = bottomDrawable
            binding.bgTopView.visibility = View.VISIBLE

            val infoDrawable = DrawableUtil.createRoundDrawable(activity, Color.WHITE, 0, 0, radius)
            binding.bgView.background = infoDrawable

            val btnDrawable = DrawableUtil.createRoundDrawable(
                activity, darkColor, 0, 0, Utils.dpToPx(ApplicationInit.appContext, 25f)
            )
            btnDrawable.colors = intArrayOf("#F966A9".toColorInt(), "#F94798".toColorInt())
            btnDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            binding.btnBrowse.background = btnDrawable

            binding.tvTitle.setTextColor("#333333".toColorInt())
            binding.tvContent.setTextColor("#666666".toColorInt())
            binding.btnBrowse.setTextColor("#ffffff".toColorInt())
        } else {
            val infoDrawable = DrawableUtil.createRoundDrawable(activity, "#252525".toColorInt(), 0, 0, radius)
            binding.bgView.background = infoDrawable

            val btnDrawable = DrawableUtil.createRoundDrawable(
                activity, "#252525".toColorInt(), 0, 0, Utils.dpToPx(ApplicationInit.appContext, 25f)
            )
            btnDrawable.colors = intArrayOf("#C75186".toColorInt(), "#C7397A".toColorInt())
            btnDrawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            binding.btnBrowse.background = btnDrawable
            binding.bgTopView.visibility = View.GONE

            binding.tvTitle.setTextColor("#deffffff".toColorInt())
            binding.tvContent.setTextColor("#deffffff".toColorInt())
            binding.btnBrowse.setTextColor("#deffffff".toColorInt())
        }

        val closeIconColor =
            if (isDay) "#CCCCCC".toColorInt() else "#777777".toColorInt()
        binding.ivClose.setOnClickListener { onCloseClick(it) }
        binding.ivClose.setImageDrawable(DrawableUtil.tintDrawable(closeIconColor, ResourceUtils.getDrawable(R.drawable.icon_batch_buy_close)))

        binding.btnBrowse.setOnClickListener { onActionClick(it) }

        this.binding = binding
    }

    override fun bindData(
        view: View?,
        data: BrowseTaskInfo?
    ) {
        // Nothing is shown without data or bound views.
        data ?: return
        val binding = binding ?: return
        countJob?.cancel()

        val totalSeconds = data.guideSeconds
        // The launched Job is kept in countJob so that onActionClick and onDestroy can cancel it.
        countJob = lifecycleScope.launch(SupervisorJob() + Dispatchers.Default) {
            // Cancellation is checked before and after building the button text, so a cancelled
            // job never writes to the views.
            if (!isActive) return@launch
            // Builds the button text with the icon off the main thread, then sets it on Main.
            val contentText: CharSequence = ViewStyleUtils.wrapDrawable(
                data.btnText,
                0,
                ResourceUtils.getDrawable(R.drawable.browse_third_page_icon)
            )
            if (!isActive) return@launch

            withContext(Dispatchers.Main) {
                binding.btnBrowse.text = contentText
            }

            if (data.enabled) {  // 启用倒计时
                showCountContent(totalSeconds, this)
            } else {  // 不启用倒计时，显示默认内容
                withContext(Dispatchers.Main) {
                    binding.tvContent.text = ResourceUtils.getString(R.string.h5_guide_content)
                }
            }
        }
    }

    /**
     * For totalSeconds 3 this shows 3, 2 and 1 one second apart and dismisses about three seconds
     * after the start. For 0 or a negative value the loop is skipped and the dismissal happens at
     * once.
     */
    private suspend fun showCountContent(totalSeconds: Int, scope: CoroutineScope) {
        for (i in totalSeconds downTo 1) {
            // The launching scope is passed in so each tick can stop once the job is cancelled;
            // delay also stops on cancellation.
            if (!scope.isActive) return

            updateContent(i)
            delay(1000)
        }

        if (!scope.isActive) return
        // dismissTip touches views and the dialog, so it runs on the main thread.
        withContext(Dispatchers.Main) {
            dismissTip()
        }
    }

    @WorkerThread
    private suspend fun updateContent(seconds: Int) {
        val binding = binding ?: return
        // The string resource is formatted with the remaining seconds, and the number is
        // highlighted in a colour chosen by day or night mode.
        val formatContent =
            String.format(ResourceUtils.getString(R.string.h5_guide_content_auto), seconds)
        val numColor = if (isDayMode) "#fd39a3".toColorInt()
        else "#DCfd39a3".toColorInt()
        val contentText: CharSequence = ViewStyleUtils.highlightText(
            formatContent, SpanTextUtils.SpanStyle(0).apply { color = numColor }
        )
        withContext(Dispatchers.Main) {
            binding.tvContent.text = contentText
        }
    }

    private fun onCloseClick(view: View) {
        // Goes through the base holder's closeListener rather than dismissTip, so this path does
        // not cancel countJob or call callback.
        closeListener?.onClose()
    }

    /**
     * Despite the name, it only reports the exposure state of the root view to TrackHelper, with
     * visible true on resume and false on dismiss.
     */
    private fun animateRootAlpha(visible: Boolean) {
        binding?.root?.let {
            TrackHelper.trackElement(
                it,
                TrackElement.THIRD_PAGE_TIP.id,
                ExposureTypeHelper.getType(),
                visible,
                null
            )
        }
    }

    private fun onActionClick(view: View) {
        // Stop the countdown first so it cannot call dismissTip, and with it
        // callback.onClose(), a second time.
        countJob?.cancel()
        dismissTip()
    }

    fun dismissTip() {
        // 关闭引导弹窗
        callback.onClose()
        animateRootAlpha(false)
        closeDialog()
    }

    override fun onResume() {
        animateRootAlpha(true)
    }

    override fun onDestroy() {
        // Stops the countdown so it cannot update views or dismiss after the dialog is destroyed.
        countJob?.cancel()
    }

    /**
     * A fun interface, so callers can pass a lambda.
     */
    fun interface OnCloseListener {
        fun onClose()
    }
}
