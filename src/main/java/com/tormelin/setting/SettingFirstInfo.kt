/*
 * Holds the settings page's row titles next to the account state they describe. Each String title
 * is read from string resources once, when an instance is built. The account fields start empty
 * (null, false or 0) until a caller fills them in.
 */
package com.tormelin.setting

import com.tormelin.R
import com.tormelin.resources.ResourceUtils

/** What the settings page shows: its row titles, and the account they describe. */
class SettingFirstInfo {
    /**
     * Unlike the other titles, this one stays a resource id, so whoever shows it must resolve it.
     */
    val readSettingTitle: Int = R.string.setting_read
    /**
     * Stays null until a caller sets it.
     */
    var readSettingValue: String? = null
    val accountConnectTitle: String = ResourceUtils.getString(R.string.setting_account_connect)
    val accountConnectHint: String = ResourceUtils.getString(R.string.setting_account_connect_hint)
    val emailTitle: String = ResourceUtils.getString(R.string.setting_email)
    /**
     * The placeholder text used while customEmailText is null.
     */
    val emailValue: String = ResourceUtils.getString(R.string.usergrade_edit_none_email)
    val resetPwdTitle: String = ResourceUtils.getString(R.string.setting_reset_password)
    val accountSecurityTitle: String = ResourceUtils.getString(R.string.setting_account_security)
    val clearCacheTitle: String = ResourceUtils.getString(R.string.setting_clear_cache)
    val notificationTitle: String = ResourceUtils.getString(R.string.setting_notification)
    val helpTitle: String = ResourceUtils.getString(R.string.setting_help)
    val netcheckTitle: String = ResourceUtils.getString(R.string.setting_net_check)
    val termsTitle: String = ResourceUtils.getString(R.string.setting_terms)
    val aboutTitle: String = ResourceUtils.getString(R.string.setting_about)
    val phoneTitle: String = ResourceUtils.getString(R.string.setting_phone)

    /** The email with its bound state, shown instead of emailValue when set. */
    var customEmailText: String? = null
    /**
     * The four bound flags start false and change only when a caller sets them.
     */
    var firstAccountBound = false
    var secondAccountBound = false
    var thirdAccountBound = false
    var fourthAccountBound = false
    var qqId: String? = null
    var email: String? = null
    var emailBound = false
    /**
     * Stays 0 until an account id is set.
     */
    var account: Long = 0
    var userName: String? = null
    var phone: String? = null
    var isAutoAccount = false
    var linkedAccount: String? = null
}
