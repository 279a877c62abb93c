/*
 * Shows an app-rating dialog full screen and without a frame, built on a base fragment that pairs
 * an AppEvaluate response with its view holder; its window pans for the soft keyboard, and touches
 * outside it do not cancel it.
 */
package com.tormelin.score

import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import com.tormelin.R
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.netprotocol.ProtocolData

class AppScoreDialog :
    BaseDialogFragmentWithViewHolder<ProtocolData.AppEvaluate_Response, AppScoreDialogViewHolder>() {

    override fun isFullScreen(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to be called here, before the dialog is created, for the theme to take
        // effect.
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

}
