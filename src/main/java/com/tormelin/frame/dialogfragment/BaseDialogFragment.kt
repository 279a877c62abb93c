package com.tormelin.frame.dialogfragment

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** The app's dialogs: their showing and dismissal are reported to DialogFragmentHelper's listeners. */
open class BaseDialogFragment : DialogFragment() {

    override fun onStart() {
        super.onStart()
        DialogFragmentHelper.notifyShow(this)
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        DialogFragmentHelper.notifyDismiss(this)
    }

    companion object {
        /** Shows the dialog under tag, allowing state loss; false when the manager is gone. */
        @JvmStatic
        fun showDialog(manager: FragmentManager?, dialog: DialogFragment?, tag: String?): Boolean {
            if (manager == null || dialog == null || manager.isDestroyed) return false
            manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
            return true
        }
    }
}
