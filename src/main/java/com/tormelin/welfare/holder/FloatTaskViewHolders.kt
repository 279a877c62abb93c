package com.tormelin.welfare.holder

import android.app.Activity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.netprotocol.data.SuspensionTaskVo
import com.tormelin.widgets.CustomCountDowView

/**
 * A floating task at a side of the welfare page, inflated from its stub on first showing: icon and
 * text (a tap is the task's click), its wait countdown (the end reloads the page), an expand button
 * (the task in the bottom bar) and a close button.
 */
abstract class FloatTaskViewHolder(private val activity: Activity, private val stubId: Int) {
    private var root: View? = null
    /** The task given to show, and the one on screen (null while hidden). */
    protected var task: SuspensionTaskVo? = null
    var showing: SuspensionTaskVo? = null
        private set

    val isShowing: Boolean get() = root?.visibility == View.VISIBLE

    /** The stub has been inflated. */
    fun isDetached(): Boolean = root != null

    fun bindData(task: SuspensionTaskVo?) {
        this.task = task
        if (isShowing) show()
    }

    fun show() {
        val t = task ?: return hide()
        val view = root ?: (activity.findViewById<ViewStub>(stubId)?.inflate() ?: return).also { setUp(it) }
        view.findViewById<TextView>(R.id.title).text = t.text
        DrawablePulloverFactory.createDrawablePullover().pullForImageView(t.icon, view.findViewById<ImageView>(R.id.icon))
        val countdown = view.findViewById<CustomCountDowView>(R.id.countdown)
        val wait = t.countEndTime - System.currentTimeMillis()
        countdown.visibility = if (wait > 0) View.VISIBLE else View.GONE
        if (wait > 0) countdown.start(wait) else countdown.reset()
        view.visibility = View.VISIBLE
        showing = t
    }

    fun hide() {
        root?.visibility = View.GONE
        root?.findViewById<CustomCountDowView>(R.id.countdown)?.reset()
        showing = null
    }

    /** Hides the float and forgets what it showed. */
    fun reset() {
        hide()
    }

    fun release() {
        root?.findViewById<CustomCountDowView>(R.id.countdown)?.reset()
    }

    private fun setUp(view: View) {
        root = view
        view.setOnClickListener { v -> showing?.let { onTaskClick(v, it) } }
        view.findViewById<View>(R.id.expand).setOnClickListener { onExpand(showing) }
        view.findViewById<View>(R.id.close).setOnClickListener {
            hide()
            onClose()
        }
        view.findViewById<CustomCountDowView>(R.id.countdown).setOnCountdownEndListener { onCountdownEnd() }
    }

    protected abstract fun onTaskClick(v: View, task: SuspensionTaskVo)
    protected abstract fun onExpand(task: SuspensionTaskVo?)
    protected abstract fun onClose()
    protected abstract fun onCountdownEnd()
}

/** The floating task at the left: the page's suspension task. */
class LeftFloatViewHolder(activity: Activity, private val callback: Callback) :
    FloatTaskViewHolder(activity, R.id.left_float_stub) {

    interface Callback {
        fun onRefresh()
        fun onTaskClick(v: View, taskData: SuspensionTaskVo)
        fun onTaskShow(singleTaskInfo: SuspensionTaskVo?)
        fun onTaskClose()
        fun onFloatRefresh()
    }

    override fun onTaskClick(v: View, task: SuspensionTaskVo) = callback.onTaskClick(v, task)
    override fun onExpand(task: SuspensionTaskVo?) = callback.onTaskShow(task)
    override fun onClose() {
        callback.onTaskClose()
        callback.onFloatRefresh()
    }
    override fun onCountdownEnd() = callback.onRefresh()
}

/** The floating task at the right: the task waiting to be claimed. */
class RightFloatViewHolder(activity: Activity, private val listener: RightFloatListener) :
    FloatTaskViewHolder(activity, R.id.right_float_stub) {

    interface RightFloatListener {
        fun onRefresh()
        fun onTaskClick(view: View, taskData: SuspensionTaskVo)
        fun onShowBottomTask(vo: SuspensionTaskVo?)
    }

    override fun onTaskClick(v: View, task: SuspensionTaskVo) = listener.onTaskClick(v, task)
    override fun onExpand(task: SuspensionTaskVo?) = listener.onShowBottomTask(task)
    override fun onClose() {}
    override fun onCountdownEnd() = listener.onRefresh()
}
