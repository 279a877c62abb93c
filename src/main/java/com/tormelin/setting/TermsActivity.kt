/*
 * Hosts the terms screen: onCreate inflates the layout and builds a TermsHolder on the terms stub
 * with null data, because the holder takes Void. launch drops repeated starts through
 * Utils.isClickAllowed, keyed by the class hashCode, and starts nothing when context is null.
 */
package com.tormelin.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.tormelin.R
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.analytics.PageId
import com.tormelin.mainutil.tutil.Utils

@PageId(pageId = "100453")
class TermsActivity : BaseActivity() {
    var holder: TermsHolder? = null

    companion object {
        fun launch(context: Context? = null) {
            if (!Utils.isClickAllowed(TermsActivity::class.java.hashCode(), 500)) {
                return
            }
            val intent = Intent(context, TermsActivity::class.java)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_terms_layout)
        val termsHolder = TermsHolder(findViewById(R.id.terms_stub))
        termsHolder.setData(null)
        holder = termsHolder
    }
}
