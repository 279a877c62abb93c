/*
 * Shows a countdown as zero-padded hours, minutes and seconds and reports its end through
 * FinishCallback. start cancels any earlier job and draws the first value. It then launches a
 * once-a-second flow in the activity's lifecycle scope, and each value goes through updateTime.
 * Once ten or fewer seconds remain, updateTime starts a looping scale pulse on the layout root.
 * The isAnimating flag keeps that pulse to a single run until stop or cancelAnimation clears it.
 */
package com.tormelin.recharge.retention

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.tormelin.databinding.PayCardCountDownLayoutBinding
import com.tormelin.common.view.DrawableUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch
import com.tormelin.frame.Utils as ClickUtil

class CountDownHelper(
    val act: FragmentActivity,
    val layoutBinding: PayCardCountDownLayoutBinding,
    val callBack: FinishCallback
) {
    /**
     * The lifecycle scope cancels the countdown job when the activity is destroyed.
     */
    val scope: LifecycleCoroutineScope = act.lifecycleScope

    var job: Job? = null

    /**
     * One drawable instance is set on all three backgrounds, so any later change to it shows on
     * each of them.
     */
    init {
        val background = DrawableUtil.createGradientDrawable(
            act,
            intArrayOf(
                Color.parseColor("#ffeb80"), Color.parseColor("#fffef6")
            ),
            GradientDrawable.Orientation.TOP_BOTTOM
        )
        background.cornerRadius = ClickUtil.dpToPx(5f).toFloat()

        layoutBinding.hourBg.background = background
        layoutBinding.minuteBg.background = background
        layoutBinding.secondBg.background = background
    }

    // Reads as 0 while the countdown layout is not shown
    var remainingSeconds = 0
        get() = if (layoutBinding.root.isShown) field else 0

    fun updateTime(seconds: Int) {
        remainingSeconds = seconds

        var tempTime = seconds
        // Example: 3725 gives h=1, m=2, s=5, shown as 01:02:05; hours are not wrapped.
        val s = tempTime % 60
        tempTime /= 60
        val m = tempTime % 60
        val h = tempTime / 60

        val sStr = s.toString()
        val mStr = m.toString()
        val hStr = h.toString()

        // Pad each part to two digits
        if (hStr.length < 2) {
            layoutBinding.hour.text = "0$h"
        } else {
            layoutBinding.hour.text = hStr
        }

        if (mStr.length < 2) {
            layoutBinding.minute.text = "0$m"
        } else {
            layoutBinding.minute.text = mStr
        }

        if (sStr.length < 2) {
            layoutBinding.second.text = "0$s"
        } else {
            layoutBinding.second.text = sStr
        }

        // This runs on every tick, so the pulse begins at the first value of 10 or less, including
        // a start below 10.
        if (seconds <= 10) {
            startPulseAnimation()
        }
    }

    fun start(seconds: Int) {
        remainingSeconds = seconds
        // Cancelling first keeps a single flow writing to the views.
        job?.cancel()

        updateTime(seconds)

        // For example, start(3) shows 00:00:03, then 2, 1 and 0 one second apart, then the flow
        // completes. With seconds of 0 or less the range is empty, so completion comes at once.
        // onCompletion also runs when the job is cancelled.
        job = scope.launch {
            // Emits seconds - 1 down to 0, one value per second
            flow {
                for (i in (1..seconds).reversed()) {
                    delay(1000)
                    emit(i - 1)
                }
            }
                .onStart { }
                .onCompletion { notifyFinished() }
                .catch { it.message }
                .collect {
                    updateTime(it)
                }
        }
    }

    /**
     * Cancelling the job here also reaches notifyFinished through the flow's onCompletion.
     */
    fun stop() {
        cancelAnimation()
        job?.cancel()
    }

    fun setVisibility(visibility: Int) {
        layoutBinding.root.visibility = visibility
    }

    var isAnimating = false
    var animatorSet: AnimatorSet? = null

    fun startPulseAnimation() {
        // Repeated calls from later ticks return here, so only one AnimatorSet runs at a time.
        if (isAnimating) return
        isAnimating = true
        animatorSet = AnimatorSet().apply {
            playTogether(
                createScaleXAnimator(layoutBinding.root),
                createScaleYAnimator(layoutBinding.root)
            )
        }
        animatorSet?.start()
    }

    fun cancelAnimation() {
        animatorSet?.cancel()
        isAnimating = false
    }

    /**
     * The scale goes from 1 to 1.05 in one second and then reverses, repeating without end. Only
     * cancelAnimation stops it.
     */
    fun createScaleXAnimator(view: View): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.05f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 1000
        }
    }

    fun createScaleYAnimator(view: View): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.05f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 1000
        }
    }

    fun notifyFinished() {
        callBack.onFinish()
    }

    interface FinishCallback {
        fun onFinish()
    }

}
