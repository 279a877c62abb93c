/*
 * Runs the first settings page, copying account info from SessionManage into one SettingFirstInfo
 * that a SettingFirstHolder shows. onCreate builds the holder with an ActivityCallback that
 * reaches the activity through a weak reference, hands it settingData, and then calls
 * loadUserInfo. loadUserInfo fills settingData on an IO coroutine and asks the holder to refresh
 * on the main thread. Email and phone binding run as child screens, and onActivityResult handles
 * their results by patching the email text, reloading the account info, or closing the page.
 */
package com.tormelin.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.coroutineScope
import com.tormelin.resources.ResourceUtils
import com.tormelin.R
import com.tormelin.bookshelf.usergrade.MailBindingActivity
import com.tormelin.bookshelf.usergrade.PhoneBindingActivity
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.share.ShareHelper
import com.tormelin.utils.dialog.CommonDialog
import com.tormelin.changdulib.util.StringUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.tormelin.storage.KVFactory
import com.tormelin.analytics.PageId
import com.tormelin.mainutil.tutil.Utils
import com.tormelin.zone.sessionmanage.SessionManage
import java.lang.ref.WeakReference

@PageId(pageId = "100238")
class SettingFirstPageActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            // Starts are rate-limited by Utils.isClickAllowed, keyed by this class's hashCode with
            // a 500 ms window. With a null context the intent is still built, but nothing is
            // started.
            if (!Utils.isClickAllowed(SettingFirstPageActivity::class.java.hashCode(), 500)) {
                return
            }
            val intent = Intent(context, SettingFirstPageActivity::class.java)
            context?.startActivity(intent)
        }
    }

    private var holder: SettingFirstHolder? = null
    /**
     * The object is created on first use. The same instance goes to the holder and is later filled
     * in by loadUserInfo.
     */
    private val settingData: SettingFirstInfo by lazy {
        SettingFirstInfo()
    }

    interface ActivityCallback {
        fun startActivity(intent: Intent)

        fun startActivityForResult(intent: Intent, requestCode: Int)

        fun showSwitchDialog()

        fun executeNdAction(url: String?)

        val lifecycleScope: LifecycleCoroutineScope

        fun showWaiting()

        fun hideWaiting()
    }

    private fun bindEmail() {
        val actionUrl = KVFactory.getDefault()
            .getString("BIND_EMAIL_ACTION", "")
        // A non-empty stored action URL takes priority over the built-in binding screen. With no
        // action URL and an email that is already bound, nothing happens.
        if (!StringUtil.isEmpty(actionUrl)) {
            executeNdAction(actionUrl)
        } else if (!settingData.emailBound) {
            val bindingIntent = Intent(
                this@SettingFirstPageActivity,
                MailBindingActivity::class.java
            )
            bindingIntent.putExtra("eMail", settingData.email)
            // onActivityResult handles request code 1010 by reading the "eMail" extra back.
            startActivityForResult(bindingIntent, 1010)
        }
    }

    private fun showSwitchPhoneDialog() {
        val dialog = CommonDialog(
            this@SettingFirstPageActivity,
            "",
            ResourceUtils.getString(R.string.still_switch_hint),
            getString(R.string.still_switch),
            getString(R.string.edit_phone_text4)
        )
        // Button 1 continues switching accounts through the holder. Button 2 opens phone binding,
        // or falls back to bindEmail when the show_bind_phone resource is false.
        dialog.buttonListener = object : CommonDialog.ButtonListener {
            override fun doButton1() {
                dialog.dismiss()
                holder?.openSwitchAccount()
            }

            override fun doButton2() {
                if (resources.getBoolean(R.bool.show_bind_phone)) {
                    val bindingIntent = Intent(
                        this@SettingFirstPageActivity,
                        PhoneBindingActivity::class.java
                    )
                    bindingIntent.putExtra(
                        "account",
                        settingData.account
                    )
                    bindingIntent.putExtra(
                        "phone",
                        settingData.phone
                    )
                    startActivity(bindingIntent)
                } else {
                    bindEmail()
                }
                dialog.dismiss()
            }
        }
        // Android can throw when a dialog is attached to a finishing or destroyed activity, so a
        // late call shows nothing.
        if (!isFinishing && !isDestroyed) {
            dialog.show()
        }
    }

    fun loadUserInfo() {
        // the holder is only referenced weakly while the account info is read
        val weakHolder = WeakReference(holder)
        // The account info is read off the main thread. This coroutine is a child of the lifecycle
        // scope, so it is cancelled when the screen is destroyed. The holder is still checked again
        // before any view is touched.
        lifecycle.coroutineScope.launch(Dispatchers.IO) {
            // Without session info there is nothing to show, so the coroutine ends without
            // touching settingData.
            val accountInfo = SessionManage.sessionInfo ?: return@launch
            if (weakHolder.get() == null) {
                return@launch
            }
            // Each of the four bound flags is true exactly when the matching id is non-null and
            // non-empty.
            settingData.firstAccountBound = !accountInfo.qqId.isNullOrEmpty()
            settingData.secondAccountBound = !accountInfo.wechatId.isNullOrEmpty()
            settingData.thirdAccountBound = !accountInfo.weiboId.isNullOrEmpty()
            settingData.fourthAccountBound = !accountInfo.googleId.isNullOrEmpty()
            settingData.qqId = accountInfo.qqId
            settingData.email = accountInfo.email
            settingData.emailBound = accountInfo.isEmailBound
            settingData.account = accountInfo.userId
            settingData.userName = accountInfo.userName
            settingData.phone = accountInfo.phone
            settingData.customEmailText = if (!accountInfo.email.isNullOrEmpty()) {
                accountInfo.email + if (accountInfo.isEmailBound) "(" + ResourceUtils.getString(R.string.binded) + ")" else ("(" + ResourceUtils.getString(
                    R.string.usergrade_edit_none_email
                ) + ")")
            } else {
                ""
            }
            withContext(Dispatchers.Main) {
                // The holder is read again on the main thread because it may have been cleared
                // while the IO work ran. The three update calls then refresh the views from the
                // filled settingData.
                val callback = weakHolder.get() ?: return@withContext
                callback.updateCustomText()
                callback.updateItemVisibility()
                callback.updateUserText()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result reaches ShareHelper first, whatever its request code, before this screen's
        // own codes are handled.
        ShareHelper.of(this).onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            1010 -> {
                data?.apply {
                    // The returned email is written into the holder's data as is, without the
                    // bound-state suffix that loadUserInfo adds, and only the custom text is
                    // refreshed.
                    val email = extras!!.getString("eMail")
                    email?.apply {
                        val tmp = holder?.data as SettingFirstInfo?
                        tmp?.customEmailText = email
                        holder?.updateCustomText()
                    }

                }
            }

            1013 -> {

            }

            1100 -> {
                // An OK result that carries data closes this page. Any other result for 1100
                // reloads the account info instead.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    finish()
                    return
                }
                loadUserInfo()
            }

            1011 -> {
                loadUserInfo()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.act_setting_first_page_layout)
        // Each forwarded call goes through this weak reference and does nothing once the activity
        // has been collected.
        val activityRef = WeakReference<SettingFirstPageActivity>(this)
        val activityCallback = object : ActivityCallback {
            override fun startActivity(intent: Intent) {
                activityRef.get()?.startActivity(intent)
            }

            override fun startActivityForResult(intent: Intent, requestCode: Int) {
                activityRef.get()?.startActivityForResult(intent, requestCode)
            }

            override fun showSwitchDialog() {
                activityRef.get()?.showSwitchPhoneDialog()
            }

            override fun executeNdAction(url: String?) {
                activityRef.get()?.executeNdAction(url)
            }

            override val lifecycleScope: LifecycleCoroutineScope
                get() = lifecycle.coroutineScope

            override fun showWaiting() {
                activityRef.get()?.showWaiting(0)
            }

            override fun hideWaiting() {
                activityRef.get()?.hideWaiting()
            }
        }
        val holder = SettingFirstHolder(findViewById(R.id.setting_stub), activityCallback)
        // The field must be set before loadUserInfo runs, because loadUserInfo wraps it in a weak
        // reference and returns early when it is null.
        this.holder = holder
        holder.setData(settingData)
        loadUserInfo()
    }
}
