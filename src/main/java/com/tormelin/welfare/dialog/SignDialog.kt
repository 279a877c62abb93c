/*
 * Hosts a WelfareSignDialog view holder and, in onCreate, sets widthRatio to 0.85 and
 * isClickDismiss to false.
 */
package com.tormelin.welfare.dialog

import android.os.Bundle
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder
import com.tormelin.welfare.SignData

/** The sign-in dialog hosting a [WelfareSignDialog]. */
class SignDialog : BaseDialogFragmentWithViewHolder<SignData, WelfareSignDialog>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        widthRatio = 0.85f
        isClickDismiss = false
    }
}
