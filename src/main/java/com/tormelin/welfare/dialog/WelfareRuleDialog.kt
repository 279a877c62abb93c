/*
 * Shows a rules text in a dialog that cannot be cancelled, with a close button. The holder builds
 * the rounded background and the click listener once in onBindView. bindData then puts the given
 * string into the content view and makes that view scrollable.
 */
package com.tormelin.welfare.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.tormelin.R
import com.tormelin.common.view.DrawableUtil
import com.tormelin.frame.Utils
import com.tormelin.frame.dialogfragment.BaseDialogViewHolder
import com.tormelin.databinding.WelfareGiftRuleDialogBinding
import com.tormelin.frame.dialogfragment.BaseDialogFragmentWithViewHolder




class WelfareRuleDialog : BaseDialogFragmentWithViewHolder<String, WelfareRuleDialog.RuleViewHolder>() {

    class RuleViewHolder(val activity: FragmentActivity) : BaseDialogViewHolder<String?>(activity, R.layout.welfare_gift_rule_dialog) {
        private var binding: WelfareGiftRuleDialogBinding? = null

        override fun onBindView(view: View) {
            binding = WelfareGiftRuleDialogBinding.bind(view).apply {
                // -1 as an ARGB colour is opaque white; the corners are rounded by 18dp.
                root.background = DrawableUtil.createRoundDrawable(activity, -1, 0, 0, Utils.dpToPx(18F))
                close.setOnClickListener { handleCloseClick(it) }
            }
        }

        override fun bindData(dialogView: View?, item: String?) {
            binding?.let {
                // A null or empty string leaves the content view's existing text unchanged.
                item?.takeIf { it.isNotEmpty() }?.let { rules ->
                    it.content.text = rules
                }
                // Set on every bind, whether or not the text changed, so long rules scroll inside
                // the TextView itself.
                it.content.movementMethod = ScrollingMovementMethod.getInstance()
            }
        }

        private fun handleCloseClick(view: View) {
            closeListener?.onClose()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dimAmount = 0.85f
        cancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = super.onCreateDialog(savedInstanceState).apply {
        configureDialog(this, false)
    }
}
