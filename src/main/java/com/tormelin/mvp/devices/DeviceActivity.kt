/*
 * Opens a screen that shows this phone's maker and model from Build, formatted through the
 * device_this string. start does nothing when it is given a null activity.
 */
package com.tormelin.mvp.devices

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import com.tormelin.R
import com.tormelin.frame.activity.BaseActivity

/** My device: the device this account is used on. */
class DeviceActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(activity: Activity?) {
            activity?.startActivity(Intent(activity, DeviceActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_device)
        requireViewById<TextView>(R.id.device_name).text = getString(R.string.device_this, Build.MANUFACTURER, Build.MODEL)
    }
}
