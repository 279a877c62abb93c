package com.tormelin.widgets

import android.content.Context
import android.util.AttributeSet
import com.tormelin.common.view.CountdownView

/** Countdown shown as HH:MM:SS. */
class CustomCountDowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CountdownView<CustomCountDowView>(context, attrs) {

    override fun format(millis: Long): CharSequence {
        val seconds = (millis + 999) / 1000
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
    }
}
