/*
 * Runs two looping button effects: a marquee that slides a highlight view across by animating
 * translationX, and a pulse that scales a view between 96% and full size. Both animations are
 * built on the first start call and kept in fields. Later calls reuse them until reset cancels
 * them and drops them. pause affects only the marquee. Start calls made off the main thread return
 * without doing anything.
 */
package com.tormelin.welfare.dialog

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.TextView
import com.tormelin.frame.Utils

/**
 * 按钮动画管理器
 */
 class AnimationHelper{
    /**
     * 按钮脉冲扩散动画
     */
    private var scaleAnimation: Animation? = null
    /**
     * 跑马灯动画
     */
    private var marqueeAnimator: ObjectAnimator? = null

    /**
     * 脉冲动画所在View
     */
    private var animatedView: View? = null

    /**
     * 重置动画
     */
    fun reset(){
        // Cancelling and then nulling all three fields makes the next start call rebuild its
        // animation from the current view sizes and target view.
        marqueeAnimator?.cancel()
        animatedView?.clearAnimation()
        scaleAnimation?.cancel()
        animatedView?.clearAnimation()
        scaleAnimation=null
        animatedView=null
        marqueeAnimator=null
    }

    /**
     * 启动跑马灯动画
     *
     * @param tv 需要添加跑马灯动画展示的 textview
     * @param animView 跑马灯动画所在view
     * @param reuse 是否复用
     */
    fun startMarquee(tv: TextView, animView: View, reuse: Boolean = false) {

        // Off the main thread the call is dropped with no retry or callback.
        if(!Utils.isMainThread()){
            return
        }

        // With reuse, the cached animator restarts from its stored start value without
        // re-measuring the views.
        if (reuse && marqueeAnimator != null) {
            marqueeAnimator?.start()
            return
        }

        // Widths are read as currently laid out. Before layout both are 0, so the animator would
        // run from 0 to 0 and nothing would move.
        val arrowWidth: Int = tv.width
        val animatedViewWidth: Int = animView.width

        animView.visibility = View.VISIBLE
        // The view starts one full width to its left, just off its own position; a 40 px view
        // starts at -40.
        val startOffset = -animatedViewWidth.toFloat()
        animView.translationX = startOffset

        // Only the first build fixes the range. A later non-reuse call moves the view to the new
        // offset, but the existing animator keeps its original start and end values.
        if (marqueeAnimator == null) {
            // 无限重复滚动，移动距离为文字宽度的38倍
            marqueeAnimator = ObjectAnimator.ofFloat(
                animView,
                "translationX",
                startOffset,
                arrowWidth * 38f
            )
            // One pass takes 4800 ms and repeats until cancel or reset.
            marqueeAnimator?.setDuration(4800)
            marqueeAnimator?.repeatCount = ValueAnimator.INFINITE
        }

        marqueeAnimator?.let {
            // A paused animator still counts as started, so resume continues from the paused point
            // instead of jumping back to the start.
            if (it.isStarted) {
                it.resume()
            } else {
                it.start()
            }
        }
    }

    /**
     * 启动脉冲扩散动画
     */
    fun startPulse(view: View) {

        if(!Utils.isMainThread()){
            return
        }

        // Stops any animation the view is already running before the pulse is attached.
        view.clearAnimation()

        // The animation and animatedView are assigned only on the first call. Later calls, even on
        // another view, reuse that instance, and reset clears only the first view.
        scaleAnimation ?: run {
            animatedView = view
            // 参数顺序：fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue
            // 1.0f 为原始大小，0.96f 为原始大小的96%
            val anim = ScaleAnimation(
                0.96f, 1.0f, // X 轴缩放比例范围
                0.96f, 1.0f, // Y 轴缩放比例范围
                Animation.RELATIVE_TO_SELF,  // 缩放中心点 X 轴方式
                0.5f,                       // 缩放中心点 X 坐标位置（50%）
                Animation.RELATIVE_TO_SELF, // 缩放中心点 Y 轴方式
                0.5f                        // 缩放中心点 Y 坐标位置（50%）
            )
            // Each half cycle takes 850 ms. With REVERSE the view grows from 96% to 100% and
            // shrinks back, so one full pulse lasts 1700 ms.
            anim.duration = 850
            scaleAnimation = anim

            scaleAnimation?.let {
                // 设置动画反复播放，INFINITE 表示无限循环
                it.repeatCount = Animation.INFINITE
                // 设置动画的重复方向为逆向（从反方向播放）
                it.repeatMode = Animation.REVERSE

                // 启动动画
                it.start()
            }
        }

        // Runs on every call, so the cached animation is attached to whichever view is passed.
        scaleAnimation?.let {
            // 启动动画
            view.startAnimation(it)
        }
    }

    /**
     * Only the marquee pauses; the pulse keeps running.
     */
    fun pause(){
        marqueeAnimator?.pause()
    }

    /**
     * Clears only view animations such as the pulse. The marquee animator and the cached fields
     * are left as they are.
     */
    fun clearAnimation(view: View) {
        view.clearAnimation()
    }
}
