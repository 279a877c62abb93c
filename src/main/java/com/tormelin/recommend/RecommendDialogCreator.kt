/*
 * Builds a RecommendDialog for the dialog-fragment helper. Each createDialog call makes a new view
 * holder from the activity, book id, chapter id and track element given to the constructor, fills
 * it with the stored response, and attaches it to the dialog it returns.
 */
package com.tormelin.recommend

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.tormelin.frame.dialogfragment.DialogFragmentHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.analytics.TrackElement

class RecommendDialogCreator(
    private val activity: AppCompatActivity,
    private val bookId: String,
    private val chapterId: String,
    private val trackElement: TrackElement,
    private val response: ProtocolData.Response151
) : DialogFragmentHelper.DialogCreator {

    override fun createDialog(activity: FragmentActivity?): DialogFragment? {
        val viewHolder = RecommendDialog.DialogViewHolder(
            this.activity,
            bookId,
            chapterId,
            trackElement
        )

        return RecommendDialog().apply {
            // setData runs before the holder is assigned, so the dialog receives a holder that
            // already carries the response.
            viewHolder.setData(this@RecommendDialogCreator.response)
            this.dialogViewHolder = viewHolder
        }
    }
}
