/*
 * Binds the terms content view and turns taps on its subscription, privacy and terms rows into web
 * pages opened through CDWebViewActivity. bindView registers the holder as the listener for all
 * three rows, and bindData does nothing, so all the work happens in onClick. The subscription and
 * terms URLs come straight from PackCompatConfig, while the privacy URL first gets base parameters
 * added by NetWriter.
 */
package com.tormelin.setting

import android.view.View
import com.tormelin.R
import com.tormelin.PackCompatConfig
import com.tormelin.databinding.ActTermsContentLayoutBinding
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.frame.inflate.ViewHolder
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.zone.CDWebViewActivity
import com.tormelin.mainutil.tutil.Utils

class TermsHolder(stub: AsyncViewStub?) : ViewHolder<Void?>(stub), View.OnClickListener {
    private var binding: ActTermsContentLayoutBinding? = null

    override fun bindView(view: View) {
        binding = ActTermsContentLayoutBinding.bind(view)
        // The holder itself is the listener for every row, and onClick tells the rows apart by
        // view id.
        var tmp: View? = binding!!.privacyPolicyParentGroup
        tmp?.setOnClickListener(this)
        tmp = binding?.subscriptionParentGroup
        tmp?.setOnClickListener(this)
        tmp = binding?.termsParentGroup
        tmp?.setOnClickListener(this)
    }

    override fun bindData(view: View?, data: Void?) {
    }

    override fun isDataValid(data: Void?): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        // A click proceeds only when Utils.isClickAllowed accepts this view id within 500 ms.
        // Null views are ignored.
        if (v == null || !Utils.isClickAllowed(v.id, 500)) {
            return
        }
        when (v.id) {
            R.id.subscription_parent_group -> {
                val webUrl = PackCompatConfig.getSubscriptionUrl()
                // A null or empty subscription URL ends the click without opening anything. The
                // terms row follows the same rule.
                if (webUrl.isNullOrEmpty()) {
                    return
                }
                CDWebViewActivity.start(v.context, webUrl)
            }

            R.id.privacy_policy_parent_group -> {
                val encodeUrl = PackCompatConfig.getPrivacyUrl()!!
                // The flag passed is whether the URL already contains "?". For example, a URL
                // containing "?" passes true.
                val webUrl = NetWriter.addBaseParatoUrl(encodeUrl, encodeUrl.contains("?"))
                CDWebViewActivity.start(v.context, webUrl)
            }

            R.id.terms_parent_group -> {
                val webUrl = PackCompatConfig.getAgreementUrl()
                if (webUrl.isNullOrEmpty()) {
                    return
                }
                CDWebViewActivity.start(v.context, webUrl)
            }
        }
    }
}
