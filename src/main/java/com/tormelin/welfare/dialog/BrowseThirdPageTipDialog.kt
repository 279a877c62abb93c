/*
 * Shows a guide popup before a browse page, but only when the BrowseTaskInfo has positive
 * guideSeconds. Otherwise the caller's callback runs at once. show gives DialogFragmentHelper a
 * creator that builds the fragment and its holder together, handing the holder the info and
 * callback. The dialog uses 91% width and cannot be cancelled or dismissed by an outside tap.
 */
package com.tormelin.welfare.dialog

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.frame.dialogfragment.DialogFragmentHelper

class BrowseThirdPageTipDialog :
    BaseDialogFragmentWithViewHolder<BrowseTaskInfo, BrowseThirdPageTipDialogHolder>() {

    companion object BrowseThirdPageTipLauncher {
        /**
         * javaClass here is the companion object's class, so the tag is
         * "BrowseThirdPageTipLauncher", not the dialog's name.
         */
        private val simpleName: String = javaClass.simpleName

        fun getTag():String=simpleName

        fun show(activity: Activity, info: BrowseTaskInfo?, callback:BrowseThirdPageTipDialogHolder.OnCloseListener){
            // A null info counts as 0 seconds. With 0 or a negative value, onClose runs
            // synchronously and no dialog is shown.
            if ((info?.guideSeconds?:0)<=0){
                // 没有引导时长时直接回调关闭
                callback.onClose()
                return
            }
            DialogFragmentHelper.show(activity,
                 BrowseThirdPageTipFactory(callback,info), simpleName)

        }

        private class BrowseThirdPageTipFactory(
            private val callback:BrowseThirdPageTipDialogHolder.OnCloseListener,
            private val info: BrowseTaskInfo?
        ):DialogFragmentHelper.DialogCreator{
            /**
             * Without an activity no dialog is built and null is returned.
             */
            override fun createDialog(activity: FragmentActivity?): DialogFragment? {
                activity ?: return null
                val dialog= BrowseThirdPageTipDialog()
                val holder=BrowseThirdPageTipDialogHolder(activity,dialog,callback)
                // The holder receives its data and callback before being attached to the new
                // dialog.
                holder.setData(info)
                dialog.viewHolder=holder
                return dialog
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        widthRatio = 0.91f
        cancelable = false
    }

    /**
     * Outside taps are refused on top of cancelable being false.
     */
    override fun allowTouchOutsideDismiss(): Boolean = false

}
