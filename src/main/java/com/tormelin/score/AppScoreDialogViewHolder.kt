package com.tormelin.score

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.tormelin.R
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.zone.ndaction.ActionDispatcher

/**
 * The rating dialog's content: the server's title and text, a button that runs its link (the
 * store page to rate on) and closes, and a close button.
 */
class AppScoreDialogViewHolder(activity: Activity) :
    BaseDialogViewHolder<ProtocolData.AppEvaluate_Response>(activity, R.layout.dialog_app_score) {

    override fun onBindView(view: View) {
        view.requireViewById<View>(R.id.score_close).setOnClickListener { closeListener?.onClose() }
        view.requireViewById<View>(R.id.score_rate).setOnClickListener {
            val link = currentData?.href
            if (!link.isNullOrEmpty()) {
                ActionDispatcher.open(it, link, null)
            }
            closeListener?.onClose()
        }
    }

    override fun bindData(view: View?, data: ProtocolData.AppEvaluate_Response) {
        view ?: return
        view.requireViewById<TextView>(R.id.score_title).text = data.title
        view.requireViewById<TextView>(R.id.score_content).text = data.content
        if (!data.btnText.isNullOrEmpty()) {
            view.requireViewById<TextView>(R.id.score_rate).text = data.btnText
        }
    }
}
