/*
 * Shows the app's own push switch, stored under KEY_PUSH_ENABLED in the default store, beside the
 * system's notification permission. The permission is read once in onCreate, so it is not
 * refreshed if the user changes it elsewhere and comes back.
 */
package com.tormelin.setting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.tormelin.R
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.storage.KVFactory

/** Notification settings: the app's push switch, and whether the system lets it notify. */
class NotificationSettingActivity : BaseActivity() {
    companion object {
        const val KEY_PUSH_ENABLED = "push_enabled"

        @JvmStatic
        fun start(activity: Activity?) {
            // A null activity starts nothing.
            activity?.startActivity(Intent(activity, NotificationSettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_notification_setting)
        val push = requireViewById<CompoundButton>(R.id.notification_push_switch)
        // A switch that was never saved reads as on.
        push.isChecked = KVFactory.getDefault().getBoolean(KEY_PUSH_ENABLED, true)
        // Each toggle is saved at once, with no separate save step.
        push.setOnCheckedChangeListener { _, checked -> KVFactory.getDefault().putBoolean(KEY_PUSH_ENABLED, checked) }
        val allowed = NotificationManagerCompat.from(this).areNotificationsEnabled()
        requireViewById<TextView>(R.id.notification_system_state)
            .setText(if (allowed) R.string.notification_system_on else R.string.notification_system_off)
    }
}
