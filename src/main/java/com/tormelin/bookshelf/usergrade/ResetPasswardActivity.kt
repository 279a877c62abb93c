/*
 * Shows the account, then on confirm checks the first password's length before comparing it with
 * the second entry, and closes with RESULT_OK only when both checks pass.
 */
package com.tormelin.bookshelf.usergrade

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tormelin.R
import com.tormelin.common.ToastUtil
import com.tormelin.frame.activity.BaseActivity

/** New password for the account (extra "account"): entered twice, it must match and be 6+ long. */
class ResetPasswardActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_reset_password)
        // With no "account" extra, the screen shows 0.
        requireViewById<TextView>(R.id.reset_account).text = intent.getLongExtra("account", 0).toString()
        val first = requireViewById<EditText>(R.id.reset_password)
        val second = requireViewById<EditText>(R.id.reset_password_again)
        requireViewById<View>(R.id.reset_confirm).setOnClickListener {
            // The password is not trimmed, so spaces count toward the six characters and must
            // match exactly in both fields.
            val password = first.text.toString()
            when {
                // Length is checked first: "abc" gets password_too_short even if both fields
                // match, and "abcdef" against "abcdeg" gets password_mismatch.
                password.length < 6 -> ToastUtil.showToast(R.string.password_too_short)
                password != second.text.toString() -> ToastUtil.showToast(R.string.password_mismatch)
                else -> {
                    // The result carries no Intent, so the caller gets only the result code and
                    // not the password.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }
}
