package com.tormelin.frame.dialogfragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * The content of a dialog: [layoutId] inflated and set up once ([onBindView]), showing its data
 * ([bindData]) each time [setData] gives it new data. [show] puts it on screen in a dialog of its
 * own ([onDialogShown] then), [dismissDialog] takes it away; touching outside closes it only when
 * [isTouchable]. Hosted by a BaseDialogFragmentWithViewHolder instead, it gives its view through
 * [createView], is closed through [closeListener] ([closeDialog]) and hears the dialog's
 * lifecycle (onShow, onResume, onHide, onDestroy).
 */
abstract class BaseDialogViewHolder<D>(activity: Activity, private val layoutId: Int) {
    val context: Context = activity
    var currentData: D? = null
        private set
    var view: View? = null
        private set
    private var dialog: Dialog? = null

    val isDayMode: Boolean
        get() = (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES

    open val isTouchable: Boolean
        get() = true

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setData(data: D) {
        currentData = data
        view?.let { bindData(it, data) }
    }

    fun show() {
        if ((context as? Activity)?.isFinishing == true || isShowing) return
        val content = view ?: LayoutInflater.from(context).inflate(layoutId, null, false).also {
            view = it
            onBindView(it)
            bindData(it, currentData as D)
        }
        (content.parent as? ViewGroup)?.removeView(content)
        dialog = Dialog(context).apply {
            setContentView(content)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(isTouchable)
            show()
        }
        onDialogShown()
    }

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /** Sets the content view up (listeners, backgrounds); called once. */
    open fun onBindView(view: View) {}

    /** Shows data on the content view. */
    open fun bindData(view: View?, data: D) {}

    open fun onDialogShown() {}

    fun interface OnCloseListener {
        fun onClose()
    }

    /** Closes the dialog hosting it (a BaseDialogFragmentWithViewHolder). */
    var closeListener: OnCloseListener? = null
    /** True while the hosting dialog is on screen. */
    var isShown = false
        internal set

    val isNightMode: Boolean
        get() = !isDayMode

    /** The content view for a hosting dialog, inflated and set up on the first call. */
    fun createView(inflater: LayoutInflater, parent: ViewGroup?): View {
        view?.let { existing ->
            (existing.parent as? ViewGroup)?.removeView(existing)
            return existing
        }
        val created = inflater.inflate(layoutId, parent, false)
        view = created
        onBindView(created)
        bindData(created, currentData as D)
        return created
    }

    fun closeDialog() {
        closeListener?.onClose()
    }

    open fun onShow() {}
    open fun onResume() {}
    open fun onHide() {}
    open fun onDestroy() {}

    /** The content view, inflated and set up on the first call (left where it is attached). */
    fun getRootView(): View = view ?: createView(LayoutInflater.from(context), null)

    /** Shows the current data again. */
    fun refresh() {
        val data = currentData ?: return
        view?.let { bindData(it, data) }
    }
}
