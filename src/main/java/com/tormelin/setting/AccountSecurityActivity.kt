/*
 * Shows the account security screen and runs the logoff flow. onCreate builds a holder over an
 * async view stub and gives it a callback that opens a confirmation dialog. Confirming sends
 * request 1101 on an IO coroutine. On success a grade window appears, and closing it reloads user
 * info, then finishes the screen, clears account data and refreshes login state. Callbacks and
 * coroutines hold the activity only through weak references, so they skip their work once it has
 * been collected.
 */
package com.tormelin.setting

import com.tormelin.analytics.PageId
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import androidx.lifecycle.coroutineScope
import com.tormelin.AccountDataCleaner
import com.tormelin.R
import com.tormelin.bookshelf.usergrade.UserGradeWindow
import com.tormelin.common.ToastUtil
import com.tormelin.extend.HttpHelper
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.mainutil.ActivityCallback
import com.tormelin.mainutil.SessionUtils
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.utils.dialog.CommonDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.tormelin.resources.ResourceUtils
import com.tormelin.frame.Utils
import java.lang.ref.WeakReference

@PageId(pageId = "100455")
class AccountSecurityActivity : BaseActivity() {

    private var presenter: AccountSecurityHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.act_account_security_layout)

        // The holder's callback holds only this weak reference, so it never keeps the activity
        // alive and does nothing once the activity is gone.
        val ref = WeakReference(this)

        presenter = AccountSecurityHolder(
            findViewById<AsyncViewStub>(R.id.account_security_stub),
            LogoffEntryCallback(ref)
        ).apply {
            setData(null)
        }

    }

    private fun doCancellation() {
        val weakAct = WeakReference(this)

        // Every path below that hides the spinner does so on the main thread through the weak
        // reference, so a collected activity is simply skipped.
        showWaiting(0)
        lifecycle.coroutineScope.launch(SupervisorJob() + Dispatchers.IO) {
            // request 1101 cancels the current account
            val url = NetWriter().url(1101)
            val builder = HttpHelper.instance.newBuilder<ProtocolData.BaseResponse>()
            builder.responseClass = ProtocolData.BaseResponse::class.java
            builder.requestCode = 1101
            builder.url = url
            // A null response (no answer) hides the spinner and leaves the screen unchanged.
            val response = builder.executeSync()
            // Only 10000 counts as success. A resultState of, say, 10001 hides the spinner here
            // and then fails the success check below, leaving the screen as it was.
            if (response == null || response.resultState != 10000) {
                withContext(Dispatchers.Main) { weakAct.get()?.hideWaiting() }
            }
            response ?: return@launch

            if (response.resultState == 10000) {
                withContext(Dispatchers.Main) {
                    val activity = weakAct.get() ?: return@withContext
                    activity.hideWaiting()
                    val dialog = UserGradeWindow(activity)
                    dialog.setOnDismissListener {
                        // Only onSuccess acts, so if the user info request fails, the screen stays
                        // open and account data is not cleared.
                        SessionUtils.requestUserInfo(0L, object : ActivityCallback {
                            override fun onError() {}

                            override fun onSuccess(response: ProtocolData.GetUserInfoResponse) {
                                val activity = weakAct.get()

                                // Finishing is skipped for a destroyed or collected activity, but
                                // clearing data, the toast and the login refresh still run.
                                if (!Utils.isDestroyed(activity)) {
                                    activity?.finish()
                                }
                                AccountDataCleaner.clear()
                                ToastUtil.showToast(R.string.after_logoff_new_visitor, Gravity.CENTER)
                                SessionUtils.refreshLoginState()
                            }

                            override fun onComplete() {}
                            override fun onStart() {}
                        })
                    }
                    dialog.show()
                }
            }

        }
    }

    private fun showLogoffDialog() {
        val dialog = CommonDialog(
            this,
            ResourceUtils.getString(R.string.logoff),
            ResourceUtils.getString(R.string.confirm_logoff_content),
            getString(R.string.confirm_logoff),
            getString(R.string.cancel)
        )
        dialog.buttonListener = object : CommonDialog.ButtonListener {
            override fun doButton1() {
                // The request starts before the dialog closes, and its spinner is managed by
                // doCancellation, not by this dialog.
                doCancellation()
                dialog.dismiss()
            }

            override fun doButton2() {
                dialog.dismiss()
            }
        }
        // A dialog is shown only while the activity can still host a window.
        if (!isFinishing && !isDestroyed) dialog.show()
    }

    /**
     * Single no-argument notification from the holder. LogoffEntryCallback implements it to open
     * the logoff dialog.
     */
    interface ResultCallback {
        fun onResult()
    }

    // Opens the logoff confirmation for the activity held by the weak reference.
    class LogoffEntryCallback(private val weakAct: WeakReference<AccountSecurityActivity>) : ResultCallback {
        override fun onResult() {
            val activity = weakAct.get() ?: return
            activity.showLogoffDialog()
        }
    }

    companion object {

        fun start(context: Context? = null) {
            // No activity is started when Utils reports the context as destroyed.
            if (Utils.isDestroyed(context)) {
                return
            }
            val intent = Intent(context, AccountSecurityActivity::class.java)
            context?.startActivity(intent)
        }
    }

}
