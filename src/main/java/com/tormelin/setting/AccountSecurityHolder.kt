/*
 * Binds the account security content view and routes taps on its delete-account and my-device rows
 * to onClick, which drops repeated taps through Utils.isClickAllowed. Delete-account is handed
 * back to the owning screen through viewCallBack, while my-device opens DeviceActivity directly.
 * The my-device row is visible only when the current session reports showMyDevice.
 */
package com.tormelin.setting

import android.app.Activity
import android.view.View
import com.tormelin.R
import com.tormelin.databinding.ActAccountSecurityContentLayoutBinding
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.frame.inflate.ViewHolder
import com.tormelin.mvp.devices.DeviceActivity
import com.tormelin.ViewUtils
import com.tormelin.mainutil.tutil.Utils
import com.tormelin.zone.sessionmanage.SessionManage

class AccountSecurityHolder(
    asyncViewStub: AsyncViewStub?,
    val viewCallBack: AccountSecurityActivity.ResultCallback
) : ViewHolder<Void?>(asyncViewStub), View.OnClickListener {

    private var binding: ActAccountSecurityContentLayoutBinding? = null

    override fun bindView(view: View) {
        binding = ActAccountSecurityContentLayoutBinding.bind(view)?.apply {
            // The same holder listens on both rows, and onClick tells them apart by view id.
            var tmp: View? = deleteAccountParentGroup
            tmp?.setOnClickListener(this@AccountSecurityHolder)
            tmp = myDeviceParentGroup
            tmp?.setOnClickListener(this@AccountSecurityHolder)
        }
    }

    override fun bindData(view: View?, data: Void?) {
        binding?.apply {
            // With no session info the comparison yields false, so the row is treated the same as
            // when the flag is off.
            ViewUtils.setVisible(
                myDeviceParentGroup,
                SessionManage.sessionInfo?.showMyDevice == true
            )
        }
    }

    override fun isDataValid(data: Void?): Boolean {
        return true
    }

    override fun onClick(v: View?) {
        // A click is handled only when Utils.isClickAllowed accepts this view id within a 500
        // ms window. Null views are ignored.
        if (v == null || !Utils.isClickAllowed(v.id, 500)) {
            return
        }
        when (v.id) {
            R.id.delete_account_parent_group -> {
                viewCallBack.onResult()
            }

            R.id.my_device_parent_group -> {
                // The safe cast yields null when the view's context is not an Activity, and that
                // null is passed on as is.
                DeviceActivity.start(v.context as? Activity)
            }

            else -> {
            }
        }
    }
}
