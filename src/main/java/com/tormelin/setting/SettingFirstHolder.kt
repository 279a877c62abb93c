/*
 * Binds the first settings page's content view to a SettingFirstInfo and turns taps on its rows
 * into screen launches. bindView styles the two panels and the switch button, registers this
 * holder for every row's clicks, stores the binding and starts an async app-version lookup.
 * bindData then fills titles and values, and three update methods run after it to apply the custom
 * email text, the linked-account icons and the phone number. Taps are throttled and then
 * dispatched by view id. Background work runs in the callback's lifecycleScope and reaches back to
 * the holder through a WeakReference.
 */
package com.tormelin.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.tormelin.frame.Utils
import com.tormelin.mainutil.tutil.Utils as TUtil
import com.tormelin.AboutActivity
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.PackCompatConfig
import com.tormelin.bookshelf.usergrade.BindAccountActivity
import com.tormelin.bookshelf.usergrade.MailBindingActivity
import com.tormelin.bookshelf.usergrade.PhoneBindingActivity
import com.tormelin.bookshelf.usergrade.ResetPasswardActivity
import com.tormelin.common.ToastUtil
import com.tormelin.databinding.ActSettingFirstPageContentLayoutBinding
import com.tormelin.frame.inflate.AsyncViewStub
import com.tormelin.frame.inflate.ViewHolder
import com.tormelin.zone.CDWebViewActivity
import com.tormelin.zone.sessionmanage.signin.SwitchAccountActivity
import drawable.DrawableUtil
import com.tormelin.storage.KVFactory
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.tormelin.resources.ResourceUtils
import com.tormelin.changdulib.util.StringUtil

/**
 * Passes the AsyncViewStub on to the base ViewHolder and keeps the activity callback for launching
 * screens, showing dialogs and scoping coroutines.
 */
class SettingFirstHolder(
    viewStub: AsyncViewStub?,
    viewCallBack: SettingFirstPageActivity.ActivityCallback,
) : ViewHolder<SettingFirstInfo>(viewStub), View.OnClickListener {
    /**
     * The open methods start their screens through this callback, and it also provides the waiting
     * indicator, the switch dialog and the coroutine scope. Several branches in onClick start
     * their screens from the view's context instead.
     */
    val viewCallBack: SettingFirstPageActivity.ActivityCallback = viewCallBack

    /**
     * Stays null until bindView finishes. Methods that read it return early, or skip their update,
     * while it is null.
     */
    var binding: ActSettingFirstPageContentLayoutBinding? = null

    override fun bindView(view: View) {
        val binding = ActSettingFirstPageContentLayoutBinding.bind(view)
        // The phone row is shown only when this bool resource is true. bindData still sets its
        // title either way.
        val showBindPhone = ResourceUtils.getBoolean(R.bool.show_bind_phone)
        binding.phoneGroup.root.visibility = if (showBindPhone) View.VISIBLE else View.GONE

        // This one flat drawable becomes the divider of both panels below.
        val dividerDrawable =
            DrawableUtil.createDrawable(
                binding.root.context,
                Color.parseColor("#e5e5e5"),
                0,
                0,
                0
            )
        // Sized 0 by 0.5dp, with both values converted to pixels for the app context.
        dividerDrawable.setSize(Utils.dpToPx(ApplicationInit.appContext, 0f), Utils.dpToPx(ApplicationInit.appContext, 0.5F))

        binding.settingPanel.dividerDrawable = dividerDrawable
        // SHOW_DIVIDER_MIDDLE draws dividers only between children, so a panel with three rows
        // gets two lines and none at the top or bottom. The dividerPadding of 12dp insets each
        // line at both ends.
        binding.settingPanel.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        binding.settingPanel.dividerPadding = Utils.dpToPx(ApplicationInit.appContext, 12F)

        binding.accountPanel.dividerDrawable = dividerDrawable
        binding.accountPanel.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
        binding.accountPanel.dividerPadding = Utils.dpToPx(ApplicationInit.appContext, 12F)

        // Two color stops, drawn left to right, for the switch button background.
        val colors =
            intArrayOf(Color.parseColor("#f966a9"), Color.parseColor("#f94698"))
        binding.switchBtn.background = DrawableUtil.createGradient(
            binding.root.context,
            colors,
            GradientDrawable.Orientation.LEFT_RIGHT,
            0,
            0,
            Utils.dpToPx(ApplicationInit.appContext, 25F)
        )

        // Every row reports to this holder's onClick, which tells them apart by view id. A row
        // registered here therefore also needs a matching branch there.
        binding.readSettingGroup.root.setOnClickListener(this)
        binding.emailGroup.root.setOnClickListener(this)
        binding.accountConnectGroup.setOnClickListener(this)
        binding.resetPwdGroup.root.setOnClickListener(this)
        binding.clearCacheGroup.root.setOnClickListener(this)
        binding.notificationGroup.root.setOnClickListener(this)
        binding.helpCallBackGroup.root.setOnClickListener(this)
        binding.netcheckGroup.root.setOnClickListener(this)
        binding.aboutGroup.root.setOnClickListener(this)
        binding.termsGroup.root.setOnClickListener(this)
        binding.accountSecurityGroup.root.setOnClickListener(this)
        binding.phoneGroup.root.setOnClickListener(this)
        binding.switchBtn.setOnClickListener(this)

        binding.root.context
        binding.accountConnectGroup.visibility = View.VISIBLE

        //版本号
        binding.aboutGroup.value.setTextColor(Color.parseColor("#fd39a3"))

        // Assigned before updateAppVersion runs, because that method returns at once while the
        // field is null.
        this.binding = binding

        //显示版本号
        updateAppVersion()
    }

    /**
     * Does nothing for null info or before bindView. The plain value assignments come first
     * because the update calls at the end overwrite some of them.
     */
    override fun bindData(view: View?, info: SettingFirstInfo?) {
        if (info == null) {
            return
        }

        val binding = binding ?: return

        binding.readSettingGroup.title.setText(info.readSettingTitle)
        binding.readSettingGroup.value.text = info.readSettingValue
        binding.accountConnectTitle.text = info.accountConnectTitle
        binding.accountConnectHint.text = info.accountConnectHint

        binding.emailGroup.title.text = info.emailTitle
        binding.emailGroup.value.text = info.emailValue
        binding.resetPwdGroup.title.text = info.resetPwdTitle
        binding.accountSecurityGroup.title.text = info.accountSecurityTitle
        binding.clearCacheGroup.title.text = info.clearCacheTitle
        binding.notificationGroup.title.text = info.notificationTitle
        binding.helpCallBackGroup.title.text = info.helpTitle
        binding.netcheckGroup.title.text = info.netcheckTitle
        binding.termsGroup.title.text = info.termsTitle
        binding.aboutGroup.title.text = info.aboutTitle
        binding.phoneGroup.title.text = info.phoneTitle

        // 自定义文本
        updateCustomText()

        //隐藏item
        updateItemVisibility()

        //手机用户
        updateUserText()
    }

    /**
     * 更新自定义展示数据
     */
    fun updateCustomText() {
        // Reads the holder's data, not a parameter. A null or empty customEmailText leaves
        // whatever emailValue bindData wrote.
        val info = data ?: return
        val binding = binding ?: return
        if (!info.customEmailText.isNullOrEmpty()) {
            binding.emailGroup.value.text = info.customEmailText
        }
    }

    fun updateUserText() {
        val info = data ?: return
        val binding = binding ?: return
        // Same rule for the phone: a null or empty phone keeps the value text already set.
        if (!info.phone.isNullOrEmpty()) {
            binding.phoneGroup.value.text = info.phone
        }
    }

    fun openHelpPage() {
        val binding = binding ?: return

        val intent = Intent(binding.root.context, CDWebViewActivity::class.java)
        // The help URL comes from PackCompatConfig and is passed under CDWebViewActivity.KEY_URL.
        intent.putExtra(CDWebViewActivity.KEY_URL, PackCompatConfig.getHelpUrl())
        viewCallBack.startActivity(intent)
    }

    fun openNetCheck() {
        val binding = binding ?: return
        val intent = Intent(binding.root.context, NetCheckActivity::class.java)
        viewCallBack.startActivity(intent)
    }

    /**
     * 更新app 版本的异步调用
     */
    fun updateAppVersion() {
        val binding = binding ?: return
        // The IO coroutine holds only this weak reference. If the holder has been collected by the
        // time the main-thread block runs, nothing is updated.
        val weakHolder = WeakReference(this)
        viewCallBack.lifecycleScope.launch(
            Dispatchers.IO
        ) {
            var localVer = ""
            try {
                // Falls back to an empty string when versionName is null or the lookup throws. For
                // example, "2.3.1" is shown as "V2.3.1", while a failure shows only "V".
                localVer = ApplicationInit.appContext.packageManager.getPackageInfo(ApplicationInit.appContext.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            }

            withContext(Dispatchers.Main) {
                val holder = weakHolder.get() ?: return@withContext
                holder.binding?.aboutGroup?.value?.text = "V$localVer"
            }
        }
    }

    /**
     * 打开关于页面
     */
    fun openAbout() {
        val binding = binding ?: return
        val intent = Intent(binding.root.context, AboutActivity::class.java)
        viewCallBack.startActivity(intent)
    }

    /**
     * 开始清理缓存
     */
    fun doClearCacheJob() {
        // The waiting indicator is shown here and hidden in handleClearCacheResult once the size
        // is known.
        viewCallBack.showWaiting()
        val weakReference = WeakReference(this)
        // Passing a new SupervisorJob in the launch context makes that job the coroutine's parent
        // in place of the scope's own job.
        viewCallBack.lifecycleScope.launch(
            SupervisorJob().plus(Dispatchers.IO),
        ) {
            // Called with two nulls. The total is then read from the static
            // ClearCacheActivity.cacheSize.
            ClearCacheActivity.calculateCacheSize(null, null)
            withContext(Dispatchers.Main) {
                val holder = weakReference.get() ?: return@withContext
                // Only a strictly positive size counts as cache. A size of 0 leads to the
                // empty-cache toast.
                holder.handleClearCacheResult(ClearCacheActivity.cacheSize > 0L)
            }
        }
    }

    /**
     * 缓存统计结果回调
     */
    private fun handleClearCacheResult(hasCache: Boolean) {
        val binding = binding ?: return
        viewCallBack.hideWaiting()

        // With no cache the user gets a toast. Any cached bytes open ClearCacheActivity, which
        // receives no extras.
        if (!hasCache) {
            ToastUtil.showToast(R.string.tv_cache_empty)
        } else {
            val intent = Intent(binding.root.context, ClearCacheActivity::class.java)
            viewCallBack.startActivity(intent)
        }
    }

    //切换账号
    fun openSwitchAccount() {
        // Reached only from the switch button, when the account key built in onClick is non-empty.
        // Launched for a result with request code 1100.
        val binding = binding ?: return
        binding.root?.let { view ->
            val intent = Intent(view.context, SwitchAccountActivity::class.java)
            viewCallBack.startActivityForResult(intent, 1100)
        }
    }

    //修改密码
    fun openResetPassword() {
        val binding = binding ?: return
        // Returns without launching when there is no data. The extra keys are used exactly as
        // written, so the receiving screen must read the same strings.
        val info = data ?: return
        val intent = Intent(binding.root.context, ResetPasswardActivity::class.java).apply {
            putExtra("account", info.account)
            putExtra("isAutoAccount ", info.isAutoAccount)
        }
        viewCallBack.startActivityForResult(intent, 1013)
    }

    //更新手机
    fun openPhoneBinding(view: View) {
        // Uses the clicked view's context and sends the current phone and account, with request
        // code 1011.
        val intent = Intent(view.context, PhoneBindingActivity::class.java).apply {
            putExtra("phone", this@SettingFirstHolder.data!!.phone)
            putExtra("account", this@SettingFirstHolder.data!!.account)
        }
        viewCallBack.startActivityForResult(intent, 1011)
    }

    //绑定邮箱点击
    private fun handleEmailBinding() {
        val binding = binding ?: return
        // A non-empty action stored under BIND_EMAIL_ACTION in the default KV store takes
        // precedence over the built-in binding screen and is handed to executeNdAction.
        val bindEmailAction = KVFactory.getDefault()
            .getString("BIND_EMAIL_ACTION", "")
        if (!StringUtil.isEmpty(bindEmailAction)) {
            viewCallBack.executeNdAction(bindEmailAction)
        } else {
            //已经绑定邮箱
            if (data!!.emailBound) {
                return
            }
            val intent = Intent(binding.root.context, MailBindingActivity::class.java).apply {
                putExtra("eMail", this@SettingFirstHolder.data!!.email)
            }
            viewCallBack.startActivityForResult(intent, 1010)
        }
    }

    /**
     * 已绑定账号图标的显示
     */
    fun updateItemVisibility() {
        val info = data ?: return
        val binding = binding ?: return
        // Each icon follows only its own flag.
        binding.firstAccountIcon.visibility = if (info.firstAccountBound) View.VISIBLE else View.GONE
        binding.thirdAccountIcon.visibility = if (info.thirdAccountBound) View.VISIBLE else View.GONE
        binding.secondAccountIcon.visibility = if (info.secondAccountBound) View.VISIBLE else View.GONE
        binding.fourthAccountIcon.visibility = if (info.fourthAccountBound) View.VISIBLE else View.GONE

        // The nested checks reach the GONE branch only when all four flags are false. For example,
        // with only thirdAccountBound true the checks fall through, the icon row is shown and the
        // hint is hidden.
        if (!info.secondAccountBound) {
            if (!info.firstAccountBound) {
                if (!info.thirdAccountBound) {
                    if (!info.fourthAccountBound) {
                        binding.accountConnectIcons.visibility = View.GONE
                        binding.accountConnectHint.visibility = View.VISIBLE
                        return
                    }
                }
            }
        }
        binding.accountConnectIcons.visibility = View.VISIBLE
        binding.accountConnectHint.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }

        // A click is dropped when TUtil.isClickAllowed rejects it for this view id with the 500
        // value, so a fast double tap does not open two screens.
        if (!TUtil.isClickAllowed(v.id, 500)) {
            return
        }

        // Ids with no branch here are ignored.
        when (v.id) {
            R.id.account_security_group -> {
                AccountSecurityActivity.start(v.context)
            }

            R.id.reset_pwd_group -> {
                openResetPassword()
            }

            R.id.phone_group -> {
                openPhoneBinding(v)
            }

            R.id.email_group -> {
                handleEmailBinding()
            }
            R.id.account_connect_group -> {
                BindAccountActivity.start(v.context as? Activity)
            }
            R.id.notification_group -> {
                NotificationSettingActivity.start(v.context as? Activity)
            }
            // Opens SettingAll directly from the view's context rather than through viewCallBack.
            R.id.read_setting_group -> {
                val intent = Intent(v.context, SettingAll::class.java)
                v.context.startActivity(intent)
            }
            R.id.clear_cache_group -> {
                doClearCacheJob()
            }
            R.id.help_call_back_group -> {
                openHelpPage()
            }

            R.id.netcheck_group -> {
                openNetCheck()
            }
            R.id.about_group -> {
                openAbout()
            }
            R.id.terms_group -> {
                TermsActivity.launch(v.context)
            }
            R.id.switch_btn -> {
                val info = data!!
                // With user_exit_check_phone true the key is the phone number. Otherwise it is
                // email followed by linkedAccount, with null treated as empty; for example, a null
                // email and "abc" give "abc".
                val useAccountKey = if (ResourceUtils.getBoolean(R.bool.user_exit_check_phone)) {
                    info.phone
                } else {
                    (info.email ?: "") + (info.linkedAccount ?: "")
                }
                // A null or empty key shows the switch dialog instead of opening
                // SwitchAccountActivity.
                if (TextUtils.isEmpty(useAccountKey)) {
                    viewCallBack.showSwitchDialog()
                } else {
                    openSwitchAccount()
                }
            }
        }
    }
}
