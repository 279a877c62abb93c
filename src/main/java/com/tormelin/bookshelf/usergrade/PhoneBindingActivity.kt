/*
 * Shows the account number, pre-fills the phone field, and on confirm returns the trimmed number
 * with RESULT_OK if it passes a simple character and length check.
 */
package com.tormelin.bookshelf.usergrade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tormelin.R
import com.tormelin.common.ToastUtil
import com.tormelin.frame.activity.BaseActivity

/** Phone binding for the account (extras "account", "phone"); returns the number as "phone". */
class PhoneBindingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_phone_binding)
        // With no "account" extra, the screen shows 0.
        requireViewById<TextView>(R.id.phone_account).text = intent.getLongExtra("account", 0).toString()
        val input = requireViewById<EditText>(R.id.phone_input)
        input.setText(intent.getStringExtra("phone"))
        requireViewById<View>(R.id.phone_confirm).setOnClickListener {
            val phone = input.text.toString().trim()
            // The trimmed text needs at least five characters, each a digit or '+': "+12345"
            // passes, "1234" is too short, and "+86 123" fails on the inner space.
            if (phone.length < 5 || !phone.all { it.isDigit() || it == '+' }) {
                ToastUtil.showToast(R.string.phone_invalid)
                return@setOnClickListener
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("phone", phone))
            finish()
        }
    }
}
