/*
 * Holds typed references to the first settings page. This covers eleven setting rows, each wrapped
 * in a SettingItemLayoutBinding, plus two panels and an account-connect area with a title, a hint,
 * an icon container, four icons and a switch button. `bind` looks up each id with findViewById in
 * a fixed order and throws NullPointerException naming the first missing resource, so a returned
 * binding has every field set. Each row view is wrapped in its nested binding right after it is
 * found. `inflate` creates the tree unattached, adds it to the parent only when asked, and then
 * binds it.
 */
package com.tormelin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.tormelin.R;

/** View binding of layout/act_setting_first_page_content_layout.xml (written like the generated ones). */
public final class ActSettingFirstPageContentLayoutBinding {
    /**
     * The root is kept as a plain View, so the layout's root may be of any view class.
     */
    @NonNull
    private final View rootView;
    /**
     * Each row shares the SettingItemLayoutBinding type, so a row's own child views are reached
     * through its nested binding, not through this class.
     */
    @NonNull
    public final SettingItemLayoutBinding readSettingGroup;
    @NonNull
    public final SettingItemLayoutBinding emailGroup;
    @NonNull
    public final SettingItemLayoutBinding resetPwdGroup;
    @NonNull
    public final SettingItemLayoutBinding phoneGroup;
    @NonNull
    public final SettingItemLayoutBinding accountSecurityGroup;
    @NonNull
    public final SettingItemLayoutBinding clearCacheGroup;
    @NonNull
    public final SettingItemLayoutBinding notificationGroup;
    @NonNull
    public final SettingItemLayoutBinding helpCallBackGroup;
    @NonNull
    public final SettingItemLayoutBinding netcheckGroup;
    @NonNull
    public final SettingItemLayoutBinding termsGroup;
    @NonNull
    public final SettingItemLayoutBinding aboutGroup;
    /**
     * The two panels are typed as LinearLayout; bind assigns them without an explicit cast, so a
     * view of another class fails there with ClassCastException.
     */
    @NonNull
    public final LinearLayout settingPanel;
    @NonNull
    public final LinearLayout accountPanel;
    /**
     * The account-connect group, icon container and four icons are held as plain View, so only
     * their presence is checked, not their class.
     */
    @NonNull
    public final View accountConnectGroup;
    @NonNull
    public final TextView accountConnectTitle;
    @NonNull
    public final TextView accountConnectHint;
    @NonNull
    public final View accountConnectIcons;
    @NonNull
    public final View firstAccountIcon;
    @NonNull
    public final View secondAccountIcon;
    @NonNull
    public final View thirdAccountIcon;
    @NonNull
    public final View fourthAccountIcon;
    /**
     * The switch button is the last view bind checks.
     */
    @NonNull
    public final TextView switchBtn;

    /**
     * Private: instances come only from bind, once every lookup has succeeded.
     */
    private ActSettingFirstPageContentLayoutBinding(@NonNull View rootView, @NonNull SettingItemLayoutBinding readSettingGroup, @NonNull SettingItemLayoutBinding emailGroup, @NonNull SettingItemLayoutBinding resetPwdGroup, @NonNull SettingItemLayoutBinding phoneGroup, @NonNull SettingItemLayoutBinding accountSecurityGroup, @NonNull SettingItemLayoutBinding clearCacheGroup, @NonNull SettingItemLayoutBinding notificationGroup, @NonNull SettingItemLayoutBinding helpCallBackGroup, @NonNull SettingItemLayoutBinding netcheckGroup, @NonNull SettingItemLayoutBinding termsGroup, @NonNull SettingItemLayoutBinding aboutGroup, @NonNull LinearLayout settingPanel, @NonNull LinearLayout accountPanel, @NonNull View accountConnectGroup, @NonNull TextView accountConnectTitle, @NonNull TextView accountConnectHint, @NonNull View accountConnectIcons, @NonNull View firstAccountIcon, @NonNull View secondAccountIcon, @NonNull View thirdAccountIcon, @NonNull View fourthAccountIcon, @NonNull TextView switchBtn) {
        this.rootView = rootView;
        this.readSettingGroup = readSettingGroup;
        this.emailGroup = emailGroup;
        this.resetPwdGroup = resetPwdGroup;
        this.phoneGroup = phoneGroup;
        this.accountSecurityGroup = accountSecurityGroup;
        this.clearCacheGroup = clearCacheGroup;
        this.notificationGroup = notificationGroup;
        this.helpCallBackGroup = helpCallBackGroup;
        this.netcheckGroup = netcheckGroup;
        this.termsGroup = termsGroup;
        this.aboutGroup = aboutGroup;
        this.settingPanel = settingPanel;
        this.accountPanel = accountPanel;
        this.accountConnectGroup = accountConnectGroup;
        this.accountConnectTitle = accountConnectTitle;
        this.accountConnectHint = accountConnectHint;
        this.accountConnectIcons = accountConnectIcons;
        this.firstAccountIcon = firstAccountIcon;
        this.secondAccountIcon = secondAccountIcon;
        this.thirdAccountIcon = thirdAccountIcon;
        this.fourthAccountIcon = fourthAccountIcon;
        this.switchBtn = switchBtn;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ActSettingFirstPageContentLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout parameters during inflation; attaching is a separate step
        // that follows.
        View root = inflater.inflate(R.layout.act_setting_first_page_content_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActSettingFirstPageContentLayoutBinding bind(@NonNull View rootView) {
        // View.findViewById also matches the root itself, so a root carrying one of these ids
        // would be returned for it.
        View readSettingGroupView = rootView.findViewById(R.id.read_setting_group);
        if (readSettingGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.read_setting_group));
        }
        // Each row is bound as soon as its view is found and before the next lookup, so rows are
        // processed in the order listed.
        SettingItemLayoutBinding readSettingGroup = SettingItemLayoutBinding.bind(readSettingGroupView);
        View emailGroupView = rootView.findViewById(R.id.email_group);
        if (emailGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.email_group));
        }
        // The email row is bound next, after the read-setting row has passed its check.
        SettingItemLayoutBinding emailGroup = SettingItemLayoutBinding.bind(emailGroupView);
        View resetPwdGroupView = rootView.findViewById(R.id.reset_pwd_group);
        if (resetPwdGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.reset_pwd_group));
        }
        SettingItemLayoutBinding resetPwdGroup = SettingItemLayoutBinding.bind(resetPwdGroupView);
        View phoneGroupView = rootView.findViewById(R.id.phone_group);
        if (phoneGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.phone_group));
        }
        SettingItemLayoutBinding phoneGroup = SettingItemLayoutBinding.bind(phoneGroupView);
        View accountSecurityGroupView = rootView.findViewById(R.id.account_security_group);
        if (accountSecurityGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.account_security_group));
        }
        SettingItemLayoutBinding accountSecurityGroup = SettingItemLayoutBinding.bind(accountSecurityGroupView);
        View clearCacheGroupView = rootView.findViewById(R.id.clear_cache_group);
        if (clearCacheGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.clear_cache_group));
        }
        // Example: if clear_cache_group and about_group are both missing, the first six rows are
        // bound and the exception names clear_cache_group, because it is checked first.
        SettingItemLayoutBinding clearCacheGroup = SettingItemLayoutBinding.bind(clearCacheGroupView);
        View notificationGroupView = rootView.findViewById(R.id.notification_group);
        if (notificationGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.notification_group));
        }
        SettingItemLayoutBinding notificationGroup = SettingItemLayoutBinding.bind(notificationGroupView);
        View helpCallBackGroupView = rootView.findViewById(R.id.help_call_back_group);
        if (helpCallBackGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.help_call_back_group));
        }
        SettingItemLayoutBinding helpCallBackGroup = SettingItemLayoutBinding.bind(helpCallBackGroupView);
        View netcheckGroupView = rootView.findViewById(R.id.netcheck_group);
        if (netcheckGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.netcheck_group));
        }
        SettingItemLayoutBinding netcheckGroup = SettingItemLayoutBinding.bind(netcheckGroupView);
        View termsGroupView = rootView.findViewById(R.id.terms_group);
        if (termsGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.terms_group));
        }
        SettingItemLayoutBinding termsGroup = SettingItemLayoutBinding.bind(termsGroupView);
        // The about row is the last of the eleven rows; the panels and account views are checked
        // only after every row exists.
        View aboutGroupView = rootView.findViewById(R.id.about_group);
        if (aboutGroupView == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.about_group));
        }
        SettingItemLayoutBinding aboutGroup = SettingItemLayoutBinding.bind(aboutGroupView);
        // Unlike the rows, the panels are used directly with no nested binding.
        LinearLayout settingPanel = rootView.findViewById(R.id.setting_panel);
        if (settingPanel == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.setting_panel));
        }
        LinearLayout accountPanel = rootView.findViewById(R.id.account_panel);
        if (accountPanel == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.account_panel));
        }
        // The account-connect views follow the panels and are checked in their own fixed order.
        View accountConnectGroup = rootView.findViewById(R.id.account_connect_group);
        if (accountConnectGroup == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.account_connect_group));
        }
        // The title and hint must be TextViews for the assignment to succeed.
        TextView accountConnectTitle = rootView.findViewById(R.id.account_connect_title);
        if (accountConnectTitle == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.account_connect_title));
        }
        TextView accountConnectHint = rootView.findViewById(R.id.account_connect_hint);
        if (accountConnectHint == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.account_connect_hint));
        }
        View accountConnectIcons = rootView.findViewById(R.id.account_connect_icons);
        if (accountConnectIcons == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.account_connect_icons));
        }
        // The four icons are checked first to fourth, so a message names the earliest missing
        // icon.
        View firstAccountIcon = rootView.findViewById(R.id.first_account_icon);
        if (firstAccountIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.first_account_icon));
        }
        View secondAccountIcon = rootView.findViewById(R.id.second_account_icon);
        if (secondAccountIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.second_account_icon));
        }
        View thirdAccountIcon = rootView.findViewById(R.id.third_account_icon);
        if (thirdAccountIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.third_account_icon));
        }
        View fourthAccountIcon = rootView.findViewById(R.id.fourth_account_icon);
        if (fourthAccountIcon == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.fourth_account_icon));
        }
        // If every earlier view exists, a missing switch_btn is the only way bind can still throw
        // here.
        TextView switchBtn = rootView.findViewById(R.id.switch_btn);
        if (switchBtn == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.switch_btn));
        }
        // Many parameters share a type, so arguments passed in the wrong order would still
        // compile; their order must match the constructor's parameter list.
        return new ActSettingFirstPageContentLayoutBinding((View) rootView, readSettingGroup, emailGroup, resetPwdGroup, phoneGroup, accountSecurityGroup, clearCacheGroup, notificationGroup, helpCallBackGroup, netcheckGroup, termsGroup, aboutGroup, settingPanel, accountPanel, accountConnectGroup, accountConnectTitle, accountConnectHint, accountConnectIcons, firstAccountIcon, secondAccountIcon, thirdAccountIcon, fourthAccountIcon, switchBtn);
    }
}
