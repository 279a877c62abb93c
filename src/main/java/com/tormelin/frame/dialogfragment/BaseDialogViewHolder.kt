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
 * [isTouchable].
 */
abstract class BaseDialogViewHolder<D>(activity: Activity, private val layoutId: Int) {
    val context: Context = activity
    var currentData: D? = null
        private set
    private var view: View? = null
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

    /** Closes the dialog hosting this content (set by the dialog). */
    fun interface CloseListener {
        fun onClose()
    }

    var closeListener: CloseListener? = null

    /** The content view for a dialog that hosts it: inflated and set up on the first call. */
    fun getRootView(): View = view ?: LayoutInflater.from(context).inflate(layoutId, null, false).also {
        view = it
        onBindView(it)
        currentData?.let { data -> bindData(it, data) }
    }

    /** Shows the current data again. */
    fun refresh() {
        val content = view ?: return
        currentData?.let { bindData(content, it) }
    }

    /** The hosting dialog's lifecycle: on screen, resumed, off screen, gone. */
    open fun onShow() {}
    open fun onResume() {}
    open fun onHide() {}
    open fun onDestroy() {}
}
