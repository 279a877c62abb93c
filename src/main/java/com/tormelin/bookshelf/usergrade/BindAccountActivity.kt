/*
 * The four slots are filled once, in onCreate, from the current session; a screen that stays open
 * does not update.
 */
package com.tormelin.bookshelf.usergrade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.tormelin.R
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.zone.sessionmanage.SessionManage

/** Linked accounts: which of the four third-party accounts the user has linked. */
class BindAccountActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, BindAccountActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_bind_account)
        // With no session, every slot shows the not-linked text.
        val info = SessionManage.sessionInfo
        show(R.id.bind_first_state, info?.qqId)
        show(R.id.bind_second_state, info?.wechatId)
        show(R.id.bind_third_state, info?.weiboId)
        show(R.id.bind_fourth_state, info?.googleId)
    }

    private fun show(id: Int, linkedId: String?) {
        // A null or empty id shows bind_state_none and any other id shows binded; requireViewById
        // throws if the layout lacks the view.
        requireViewById<TextView>(id).setText(if (linkedId.isNullOrEmpty()) R.string.bind_state_none else R.string.binded)
    }
}
