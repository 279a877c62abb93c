/*
 * Shows a sign-in day's rewards in a bubble, inflated from its stub on the first non-empty bind
 * and reused after that. Each bind fills the bubble with an icon and title per reward and moves it
 * just below the tapped view. The host passes touches to handleTouch and back presses to
 * onBackPressed. Each returns true when it closed the bubble and so used up the event.
 */
package com.tormelin.welfare.holder

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.frame.Utils
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo

/**
 * The rewards of a sign-in day, in a bubble below the tapped day; a touch elsewhere or back closes it.
 */
class SignRewardListHolder(private val activity: Activity, private val stub: ViewStub) {
    private var root: View? = null

    val isShowing: Boolean get() = root?.visibility == View.VISIBLE

    fun bindRewards(anchor: View, rewards: ArrayList<WelfareSignRewardInfoVo>?) {
        // A null or empty list hides the bubble rather than showing it empty.
        if (rewards.isNullOrEmpty()) {
            hide()
            return
        }
        // A ViewStub can be inflated only once, so the inflated view is kept in root and reused.
        val view = root ?: stub.inflate().also { root = it }
        val list = view.findViewById<LinearLayout>(R.id.reward_list)
        list.removeAllViews()
        for (reward in rewards) {
            val icon = ImageView(activity)
            list.addView(icon, LinearLayout.LayoutParams(Utils.dpToPx(28f), Utils.dpToPx(28f)))
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(reward.img, icon)
            list.addView(TextView(activity).apply { text = reward.title })
        }
        val at = IntArray(2)
        // Window coordinates of the anchor: with the anchor at (100, 400) and 60px tall, the
        // bubble moves to x 100, y 460.
        anchor.getLocationInWindow(at)
        view.translationX = at[0].toFloat()
        view.translationY = (at[1] + anchor.height).toFloat()
        view.visibility = View.VISIBLE
    }

    fun hide() {
        root?.visibility = View.GONE
    }

    /** A touch outside the open bubble closes it and is used up. */
    fun handleTouch(ev: MotionEvent): Boolean {
        // Before the first inflate there is no bubble, so the touch is left alone.
        val view = root ?: return false
        if (!isShowing) return false
        val r = Rect()
        view.getGlobalVisibleRect(r)
        // A touch inside the bubble returns false, so the bubble's own views still get it.
        if (r.contains(ev.rawX.toInt(), ev.rawY.toInt())) return false
        hide()
        return true
    }

    fun onBackPressed(): Boolean {
        if (!isShowing) return false
        hide()
        return true
    }
}
