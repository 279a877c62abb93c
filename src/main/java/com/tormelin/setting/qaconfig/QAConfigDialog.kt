/*
 * Lets a tester choose a backend environment and two switches, then saves the choice and restarts
 * the app. initView starts a coroutine on the main dispatcher that reads QA_CONFIG.json from the
 * data directory, turns each host list into a map, fills the spinner with the environment names
 * behind a leading "no set" entry, and restores the saved selection from QAConfigHelp. The switch
 * listeners keep openBall and retry in fields, and the confirm button saves them with the chosen
 * environment through QAConfigHelp before launching Guide2Activity and killing the process. The
 * coroutine scope uses a supervisor job and a handler that only logs uncaught errors.
 */
package com.tormelin.setting.qaconfig

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.alibaba.fastjson.JSON
import com.tormelin.R
import com.tormelin.common.guide.Guide2Activity
import com.tormelin.databinding.DialogAppConfigBinding
import com.tormelin.frame.dialogfragment.BaseDialogFragment
import com.tormelin.setting.qaconfig.data.QAConfigBean
import com.tormelin.setting.qaconfig.data.QALocalHostConfigBean
import com.tormelin.setting.qaconfig.data.QASelConfigBean
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import fileconfig.FileSetup

class QAConfigDialog : BaseDialogFragment() {

    companion object {
        /**
         * Creates the dialog, shows it under the tag "QAConfig" and returns that same instance.
         */
        fun show2(activity: FragmentActivity): QAConfigDialog {
            val returnDialog = QAConfigDialog()
            returnDialog.show(activity.supportFragmentManager, "QAConfig")
            return returnDialog
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_app_config;
    }

    /**
     * Selection saved by an earlier confirm and loaded in initView; it stays null when
     * QAConfigHelp returns none, which the confirm check depends on.
     */
    private var selConfig: QASelConfigBean? = null

    /**
     * Current switch states: seeded from the saved selection, changed by the switch listeners, and
     * written out on confirm.
     */
    private var openBall = false
    private var retry = false

    var dismissListener: DismissListener? = null

    override fun initView(view: View) {
        var layoutBing = DialogAppConfigBinding.bind(view)

        val keyList = arrayListOf<CharSequence>()
        // Set only when the JSON parses; if it stays null, the spinner gets no entries and the
        // confirm lookup finds no environment.
        var qaLocalConfigBeanList: ArrayList<QALocalHostConfigBean>? = null

        // Runs on Dispatchers.Main.immediate, so the body starts at once on the main thread and
        // can touch views directly; any Throwable inside it dismisses the dialog.
        scope.launch {
            try {
                val file = File(FileSetup.getDataDir(), "QA_CONFIG.json")
                val configStr = if (file.exists() && file.isFile) {
                    file.readText()
                } else {
                    null
                }
                if (!configStr.isNullOrEmpty()) {
                    try {
                        val configBean = JSON.parseObject(configStr, QAConfigBean::class.java)

                        qaLocalConfigBeanList = configBean.hosts
                    } catch (e: Exception) {
                        Log.e("QAConfigDialog", "QA_CONFIG.json could not be parsed", e)
                    }
                    // With this placeholder at index 0, each spinner position equals the index of
                    // its bean in qaLocalConfigBeanList, so position 0 is "no set".
                    val localHostConfigBean = QALocalHostConfigBean()
                    localHostConfigBean.env = "no set"
                    qaLocalConfigBeanList?.add(
                        0,
                        localHostConfigBean
                    )
                    // Each host entry is split at underscores into key and value, e.g. "api_host"
                    // gives api -> host and "a_b_c" gives a -> b. An entry with no underscore
                    // throws at index 1, which the outer catch turns into a dismiss. When the list
                    // is null, the elvis branch dismisses the dialog.
                    qaLocalConfigBeanList?.forEach {
                        keyList.add(it.env.toString())
                        //组装hosts
                        val hosts = hashMapOf<String, String>()
                        it.hostList?.forEach { host ->
                            hosts[host.split("_")[0]] = host.split("_")[1]
                        }
                        it.hostMap = hosts
                    } ?: dismiss()

                    // context is null once the fragment is detached, and then no adapter is set.
                    context?.let {
                        val adapter = ArrayAdapter(
                            it,
                            android.R.layout.simple_spinner_item,
                            keyList
                        )
                        layoutBing.spinnerEnv.adapter = adapter
                    }

                }
                // Runs even when no config file was read. The saved environment is matched to a
                // spinner entry by its env name, not by index, so it still selects correctly if
                // the file's order changes.
                selConfig = QAConfigHelp.getSelConfig();
                selConfig?.let {
                    openBall = it.isOpenBall
                    retry = it.isRetry
                    layoutBing.switchOpenBall.isChecked = openBall
                    layoutBing.switchRetry.isChecked = retry
                    for ((index, key) in keyList.withIndex()) {
                        if (it.qaLocalConfigBean?.env == key) {
                            layoutBing.spinnerEnv.setSelection(index)
                            break
                        }
                    }
                }
            } catch (exception: Throwable) {
                exception.printStackTrace()
                dismiss()
            }
        }

        layoutBing.switchOpenBall.setOnCheckedChangeListener { button, isChecked ->
            openBall = isChecked
            SensorsDataAutoTrackHelper.trackViewOnClick(button)

        }
        layoutBing.switchRetry.setOnCheckedChangeListener { button, isChecked ->
            retry = isChecked
            SensorsDataAutoTrackHelper.trackViewOnClick(button)
        }
        layoutBing.btnClose.setOnClickListener { v: View? ->
            dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        // Time of the last accepted confirm, kept by the listener below; a second tap within 500
        // ms is ignored, e.g. taps at 1000 and 1300 ms apply only the first.
        var curTime: Long = 0
        layoutBing.btnConfirm.setOnClickListener { v: View? ->

            if (curTime >0  && System.currentTimeMillis() - curTime < 500) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return@setOnClickListener
            }
            // With no saved selection and none chosen there is nothing to apply, so a toast is
            // shown instead of restarting.
            if (selConfig == null && layoutBing.spinnerEnv.selectedItemPosition <= 0) {
                Toast.makeText(context, "已是外网环境", Toast.LENGTH_SHORT).show()
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
                return@setOnClickListener
            }
            curTime = System.currentTimeMillis()
            // The chosen environment and switches are saved before the restart applies them.
            val chosen = qaLocalConfigBeanList?.getOrNull(layoutBing.spinnerEnv.selectedItemPosition)
            QAConfigHelp.saveSelConfig(QASelConfigBean().also {
                it.isOpenBall = openBall
                it.isRetry = retry
                it.qaLocalConfigBean = chosen
            })
            restartApp()
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    override fun isFullScreen(): Boolean {
        return true
    }

    /**
     * The scope is created with the instance, so it exists before initView runs. SupervisorJob
     * keeps one failed child from cancelling the others, and uncaught errors go to
     * CoroutineErrorHandler.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate + CoroutineErrorHandler(
        CoroutineExceptionHandler
    ))

    /**
     * Registered under the CoroutineExceptionHandler key so that coroutines in the scope use it as
     * their handler. It logs the message at info level, or an empty string when there is no
     * message.
     */
    class CoroutineErrorHandler(key: CoroutineContext.Key<*>) :
        AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.i("QAConfigDialog", exception?.message ?: "")
        }

    }

    /**
     * Starts Guide2Activity in a new task and then kills the current process, so the app comes
     * back up in a new process. With no context nothing is started, but the process is still
     * killed.
     */
    fun restartApp() {
        val intent = Intent(context, Guide2Activity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context?.startActivity(intent)
        Process.killProcess(Process.myPid())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.Theme_Dialog)
        useBaseStyle = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    interface DismissListener {
        fun onDismiss()
    }
}
