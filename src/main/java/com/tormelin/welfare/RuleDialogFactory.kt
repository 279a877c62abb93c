/*
 * Builds the rules dialog for DialogFragmentHelper: a WelfareRuleDialog whose view holder is
 * filled with the header's content. No dialog is created without an activity.
 */
package com.tormelin.welfare

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.tormelin.frame.dialogfragment.DialogFragmentHelper
import com.tormelin.netprotocol.data.WelfarePageHeaderVo
import com.tormelin.welfare.dialog.WelfareRuleDialog

/**
 * 主要处理规则的弹窗
 */
class RuleDialogFactory(
        private val headerVo: WelfarePageHeaderVo?
    ) : DialogFragmentHelper.DialogCreator {
        override fun createDialog(activity: FragmentActivity?): DialogFragment? {
            activity ?: return null
            val ruleBuilder = WelfareRuleDialog.RuleViewHolder(activity).apply {
                // headerVo and its content must both be non-null here, because the !! throws
                // otherwise.
                setData(headerVo?.content!!)
            }

            return WelfareRuleDialog().apply {
                viewHolder = ruleBuilder
            }
        }
    }
