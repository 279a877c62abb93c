/*
 * Pre-fills the field from "eMail", then on confirm trims the text, checks its address form, and
 * either shows an error toast or returns the address with RESULT_OK and closes.
 */
package com.tormelin.bookshelf.usergrade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.EditText
import com.tormelin.R
import com.tormelin.common.ToastUtil
import com.tormelin.frame.activity.BaseActivity

/** Email binding: takes an address (extra "eMail" to start from) and returns it as "eMail". */
class MailBindingActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_mail_binding)
        val input = requireViewById<EditText>(R.id.mail_input)
        input.setText(intent.getStringExtra("eMail"))
        requireViewById<View>(R.id.mail_confirm).setOnClickListener {
            val mail = input.text.toString().trim()
            if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                ToastUtil.showToast(R.string.mail_invalid)
                return@setOnClickListener
            }
            // The result uses the same key as the input extra, so a caller reads it back under
            // "eMail".
            setResult(Activity.RESULT_OK, Intent().putExtra("eMail", mail))
            finish()
        }
    }
}
