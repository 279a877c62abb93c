package com.tormelin.analytics

/** The elements the app reports clicks and exposures of; [id] is the element's analytics key. */
enum class TrackElement(val id: String) {
    RECHARGE_DIALOG("recharge_dialog"),
    RETURN_RECOMMEND_RECHARGE("return_recommend_recharge");
}
