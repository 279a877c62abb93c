package com.tormelin.frame.dialogfragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

/**
 * A dialog whose content is its [viewHolder]: the holder's view is the dialog's view, its close
 * listener dismisses the dialog, and it hears the dialog's lifecycle. [widthRatio] of the screen
 * width (0: wrap), [dimAmount] behind, [cancelable] by back, [isClickDismiss] by a touch outside.
 */
open class BaseDialogFragmentWithViewHolder<T, H : BaseDialogViewHolder<out T?>> : BaseDialogFragment() {
    var viewHolder: H? = null
    var widthRatio = 0f
    var dimAmount = 0.6f
    /** Whether back closes the dialog (applied in onStart). */
    @set:JvmName("setCancelableOnStart")
    @get:JvmName("getCancelableOnStart")
    var cancelable = true
    var isClickDismiss = true
    /** Keep the holder's view when the dialog's view is made again. */
    var isReusingView = true

    open fun allowTouchOutsideDismiss(): Boolean = isClickDismiss

    /** The content is the holder's view (onCreateView), not a layout of the fragment's own. */
    override fun getLayoutId(): Int = 0

    override fun initView(view: View) {}

    /** No title and a transparent window; closable by a touch outside when outsideCancel. */
    fun configureDialog(dialog: Dialog, outsideCancel: Boolean) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(outsideCancel)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        configureDialog(dialog, allowTouchOutsideDismiss())
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val holder = viewHolder ?: run {
            dismissAllowingStateLoss()
            return null
        }
        holder.closeListener = BaseDialogViewHolder.OnCloseListener { dismissAllowingStateLoss() }
        return holder.createView(inflater, container)
    }

    override fun onStart() {
        isCancelable = cancelable
        super.onStart()
        dialog?.window?.let { window ->
            if (!isFullScreen()) {
                val width = if (widthRatio > 0) (resources.displayMetrics.widthPixels * widthRatio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(dimAmount)
        }
        viewHolder?.let {
            it.isShown = true
            it.onShow()
        }
    }

    override fun onResume() {
        super.onResume()
        viewHolder?.onResume()
    }

    override fun onStop() {
        viewHolder?.let {
            it.isShown = false
            it.onHide()
        }
        super.onStop()
    }

    override fun onDestroyView() {
        viewHolder?.onDestroy()
        if (!isReusingView) viewHolder = null
        super.onDestroyView()
    }

    /** New data for the dialog on screen. */
    fun updateData(data: T?) {
        @Suppress("UNCHECKED_CAST")
        (viewHolder as BaseDialogViewHolder<T?>?)?.setData(data)
    }
}
