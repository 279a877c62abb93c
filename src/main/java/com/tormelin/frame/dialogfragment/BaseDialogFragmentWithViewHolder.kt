package com.tormelin.frame.dialogfragment

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * A dialog whose content is its [viewHolder]: the holder's view is the dialog's view, its close
 * listener dismisses the dialog, and it hears the dialog's lifecycle. [widthRatio] of the screen
 * width (0: wrap) unless full screen, [dimAmount] behind, [isClickDismiss] by a touch outside.
 */
open class BaseDialogFragmentWithViewHolder<T, H : BaseDialogViewHolder<T>> : BaseDialogFragment() {
    var viewHolder: H? = null
    var widthRatio = 0f
    var dimAmount = 0.6f
    var isClickDismiss = true

    open fun allowTouchOutsideDismiss(): Boolean = isClickDismiss

    override fun getLayoutId(): Int = 0

    override fun initView(view: View) {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCanceledOnTouchOutside(allowTouchOutsideDismiss())
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val holder = viewHolder ?: run {
            // Nothing to show (e.g. recreated after the process was killed): close.
            dismissAllowingStateLoss()
            return null
        }
        holder.closeListener = BaseDialogViewHolder.CloseListener { dismissAllowingStateLoss() }
        val view = holder.getRootView()
        (view.parent as? ViewGroup)?.removeView(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            if (!isFullScreen()) {
                val width = if (widthRatio > 0) (resources.displayMetrics.widthPixels * widthRatio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(dimAmount)
        }
        viewHolder?.onShow()
    }

    override fun onResume() {
        super.onResume()
        viewHolder?.onResume()
    }

    override fun onStop() {
        viewHolder?.onHide()
        super.onStop()
    }

    override fun onDestroyView() {
        viewHolder?.onDestroy()
        super.onDestroyView()
    }
}
