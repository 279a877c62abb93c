/*
 * Enumerates the screen elements whose clicks and exposures are reported, each constant carrying
 * one fixed string key for the analytics events.
 */
package com.tormelin.analytics

/** The elements the app reports clicks and exposures of; [id] is the element's analytics key. */
enum class TrackElement(val id: String) {
    RECHARGE_DIALOG("recharge_dialog"),
    RETURN_RECOMMEND_RECHARGE("return_recommend_recharge"),
    ACTIVITY_CENTER_ITEM("activity_center_item"),
    NAVIGATOR_TAB("welfare_navigator_tab"),
    RULE_BUTTON("welfare_rule_button"),
    WELFARE_PAGE("welfare_page"),
    SIGN_TASK("welfare_sign_task"),
    SIGN_DIALOG("welfare_sign_dialog"),
    COMPLETE_TASK("welfare_complete_task"),
    EXPOSE_TASK("welfare_task"),
    SHOW_MORE("welfare_show_more"),
    REWARD_POPUP("welfare_reward_popup"),
    THIRD_PAGE_TIP("welfare_third_page_tip"),
    BOTTOM_FLOAT_TASK("welfare_bottom_float_task"),
    BOTTOM_FLOAT_NEXT_TASK("welfare_bottom_float_next_task"),
    WATCH_AD_UNLOCK("read_watch_ad_unlock"),
    BANNER("reading_banner"),
    RECOMMEND_DIALOG("recommend_dialog"),
    WATCH_VIDEO_DEL_AD("read_watch_video_del_ad");

    /**
     * Returns id unchanged, so code and id always give the same string; changing a constant's id
     * string changes both wherever either is read.
     */
    val code: String get() = id
}
