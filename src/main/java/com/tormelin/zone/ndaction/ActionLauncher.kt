package com.tormelin.zone.ndaction

import android.app.Activity
import android.view.View
import com.tormelin.ViewUtils
import com.tormelin.zone.CDWebViewActivity

/**
 * Runs a link from a screen: an "ndaction:" link through the activity's ActionDispatcher, a web
 * link in the in-app browser. The handler receives the action's results (e.g. 9088 after a reward).
 */
object ActionLauncher {
    @JvmStatic
    fun execute(view: View?, url: String?, handler: ActionHandler?): Int =
        execute(ViewUtils.getActivity(view), url, handler)

    @JvmStatic
    fun execute(activity: Activity?, url: String?, handler: ActionHandler?): Int {
        if (activity == null || url.isNullOrEmpty()) return -1
        if (url.startsWith("http://") || url.startsWith("https://")) {
            CDWebViewActivity.start(activity, url)
            return 0
        }
        return ActionDispatcher.forActivity(activity).dispatch(null, url, null, handler)
    }
}
