package com.tormelin.common.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.tormelin.R
import com.tormelin.frame.Utils

/** A screen's top bar: back (finishes the screen), its title (android:text) and a panel at the right. */
class NavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val rightPanel = FrameLayout(context)

    init {
        gravity = Gravity.CENTER_VERTICAL
        val back = ImageView(context).apply {
            setImageResource(R.drawable.btn_topbar_back_selector_light)
            scaleType = ImageView.ScaleType.CENTER
            setOnClickListener { (context as? Activity)?.finish() }
        }
        addView(back, LayoutParams(Utils.dpToPx(context, 44f), Utils.dpToPx(context, 44f)))
        val title = TextView(context).apply {
            text = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text)).run { getText(0).also { recycle() } }
            textSize = 17f
        }
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(rightPanel, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /** The view shown at the right of the bar, in place of any before it. */
    fun setUpRightPanel(view: View) {
        rightPanel.removeAllViews()
        rightPanel.addView(view)
    }
}
