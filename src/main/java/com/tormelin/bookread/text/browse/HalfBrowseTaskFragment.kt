/*
 * The fragment is added without a view through show, which sets params and callback before the
 * transaction commits, so onCreate finds them. A fragment recreated by the system has no params
 * and finishes at once. A main-thread handler holds the delayed report, which onDestroy clears so
 * a destroyed fragment never reports. Every path ends in finish, which removes the fragment if it
 * is still added and then calls onFinish.
 */
package com.tormelin.bookread.text.browse

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tormelin.extend.HttpCallback
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.zone.ndaction.ActionDispatcher

/**
 * A browse task run for a screen: opens the task's page (its nd action), waits the browsing
 * seconds while the host activity lives, then reports the task done (1037, with the task's extra
 * parameter) and hands the server's reply to the callback. Nothing is rewarded locally.
 */
class HalfBrowseTaskFragment : Fragment() {
    interface Callback {
        fun onResponse(response: ProtocolData.Response_1037?)
        fun onFinish(activity: FragmentActivity?)
    }

    private var params: BrowseTaskParams? = null
    private var callback: Callback? = null
    private val handler = Handler(Looper.getMainLooper())
    private val done = Runnable { report() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no params, such as after a recreation through the empty constructor, there is
        // nothing to browse, so it ends immediately.
        val p = params ?: return finish()
        ActionDispatcher.open(requireActivity(), p.getNdAction(), null)
        // Negative seconds count as 0, so the report posts at once; for example, 15 seconds waits
        // 15000 ms.
        handler.postDelayed(done, p.getBrowsingSeconds().coerceAtLeast(0) * 1000L)
    }

    override fun onDestroy() {
        handler.removeCallbacks(done)
        super.onDestroy()
    }

    private fun report() {
        val p = params ?: return finish()
        // A disabled task sends no report and only finishes.
        if (!p.isEnabled()) return finish()
        val builder = HttpHelper.instance.newBuilder<ProtocolData.Response_1037>()
        builder.responseClass = ProtocolData.Response_1037::class.java
        builder.requestCode = 1037
        builder.url = NetWriter().append("ExtraParam", p.getExtraParam()).url(1037)
        builder.callback = object : HttpCallback<ProtocolData.Response_1037>(0) {
            override fun onPulled(response: ProtocolData.Response_1037?) {
                callback?.onResponse(response)
                finish()
            }

            // On an error onResponse is never called; the callback only hears onFinish.
            override fun onError(code: Int, e: Throwable?) {
                finish()
            }
        }
        builder.request()
    }

    private fun finish() {
        // The activity is read before the removal, since the fragment may be detached from it
        // afterwards.
        val activity = activity
        // The commit allows state loss because report runs from a timer or a network reply,
        // possibly after the host saved its state.
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        callback?.onFinish(activity)
    }

    companion object {
        const val TAG = "half_browse_task"

        @JvmStatic
        fun show(activity: FragmentActivity, params: BrowseTaskParams, callback: Callback) {
            val fragment = HalfBrowseTaskFragment()
            fragment.params = params
            fragment.callback = callback
            activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
        }
    }
}
