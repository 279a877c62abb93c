/*
 * Builds the welfare page's result dialogs on demand for a DialogFragmentHelper. Each creator
 * returns null when no activity is given. Otherwise it makes and fills the view holder first and
 * then puts it on a new dialog fragment. SignResultDialogCreator does no building itself: it
 * passes the sign-in response's check-in rewards to TaskResultDialogCreator.
 */
package com.tormelin.welfare

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.tormelin.frame.dialogfragment.DialogFragmentHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.WelfarePageHeaderVo
import com.tormelin.netprotocol.data.WelfareSignRewardInfoVo
import com.tormelin.welfare.dialog.AutoExchangeGiftDialog
import com.tormelin.welfare.dialog.SignResultDialog

/** The gift auto-exchange notice for the header. */
class GiftCountDialogCreator(private val header: WelfarePageHeaderVo) : DialogFragmentHelper.DialogCreator {
    override fun createDialog(activity: FragmentActivity?): DialogFragment? {
        // A holder needs an activity to inflate from, so without one no dialog is made and the
        // caller gets null.
        activity ?: return null
        val holder = AutoExchangeGiftDialog.AutoExchangeGiftHolder(activity).apply { setData(header) }
        return AutoExchangeGiftDialog().apply { viewHolder = holder }
    }
}

/** The rewards a sign-in got. */
class SignResultDialogCreator(private val response: ProtocolData.Response_5302) : DialogFragmentHelper.DialogCreator {
    /**
     * A null checkInRewardList becomes an empty list, so a dialog is still built, just with no
     * rewards in it.
     */
    override fun createDialog(activity: FragmentActivity?): DialogFragment? =
        TaskResultDialogCreator(response.checkInRewardList ?: arrayListOf()).createDialog(activity)
}

/** The rewards a task claim got. */
class TaskResultDialogCreator(private val rewards: ArrayList<WelfareSignRewardInfoVo>) : DialogFragmentHelper.DialogCreator {
    override fun createDialog(activity: FragmentActivity?): DialogFragment? {
        activity ?: return null
        val holder = SignResultDialog.DialogViewHolder(activity).apply { setData(rewards) }
        return SignResultDialog().apply { viewHolder = holder }
    }
}
