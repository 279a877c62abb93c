package com.tormelin.frame.dialogfragment

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The content of a dialog: inflates [layoutId], is set up once ([onBindView]) and shows its data
 * ([bindData]) each time [setData] gives it new data. The dialog hosting it is closed through
 * [closeListener] (or [closeDialog]), and passes its lifecycle on (onShow, onResume, onHide,
 * onDestroy).
 */
abstract class BaseDialogViewHolder<T>(activity: Activity, private val layoutId: Int) {
    fun interface OnCloseListener {
        fun onClose()
    }

    val context: Context = activity
    var view: View? = null
        private set
    var data: T? = null
        private set
    var closeListener: OnCloseListener? = null
    /** True while the hosting dialog is on screen. */
    var isShown = false
        internal set

    val isNightMode: Boolean
        get() = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    val isDayMode: Boolean get() = !isNightMode

    /** The content view, inflated and set up on the first call. */
    fun createView(inflater: LayoutInflater, parent: ViewGroup?): View {
        view?.let { existing ->
            (existing.parent as? ViewGroup)?.removeView(existing)
            return existing
        }
        val created = inflater.inflate(layoutId, parent, false)
        view = created
        onBindView(created)
        bindData(created, data)
        return created
    }

    fun setData(data: T?) {
        this.data = data
        view?.let { bindData(it, data) }
    }

    fun closeDialog() {
        closeListener?.onClose()
    }

    /** Sets the content view up (listeners, backgrounds); called once. */
    open fun onBindView(view: View) {}

    /** Shows data on the content view. */
    open fun bindData(view: View?, data: T?) {}

    open fun onShow() {}
    open fun onResume() {}
    open fun onHide() {}
    open fun onDestroy() {}
}
