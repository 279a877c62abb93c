/*
 * Parts of a task row that are inflated from a ViewStub only when needed. A generic holder keeps
 * the stub and the latest data, and subclasses decide what counts as empty and how to draw it.
 * Data may be set before or after show: show inflates the stub once and binds whatever data is
 * held, while setData only stores the data until the view exists, and after that hides the view
 * for empty data or binds it. The subclasses draw a progress bar with ladder steps, a row of book
 * covers, and a list of games, each game with a button.
 */
package com.tormelin.welfare

import android.view.Gravity
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.tormelin.R
import com.tormelin.common.data.DrawablePulloverFactory
import com.tormelin.frame.Utils
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.GameTaskInfoVo
import com.tormelin.netprotocol.data.TaskVo
import com.tormelin.zone.ndaction.ActionDispatcher

/**
 * A part of a task row kept in a ViewStub: inflated by [show] (for the row's panel type), bound
 * with [setData]; [hasData] only when inflated and given something to show.
 */
abstract class TaskViewStubHolder<D>(private val stub: ViewStub) {
    /**
     * Null until the first show; a ViewStub can be inflated only once, so later calls reuse this
     * view.
     */
    protected var view: View? = null
    /**
     * Holds data set before inflation, so show can bind it later.
     */
    private var data: D? = null

    fun show() {
        val v = view ?: stub.inflate().also { view = it }
        v.visibility = View.VISIBLE
        data?.let { bind(v, it) }
    }

    fun setData(data: D?) {
        this.data = data
        val v = view ?: return
        // Once inflated, empty data hides the view instead of binding it.
        v.visibility = if (isEmpty(data)) View.GONE else View.VISIBLE
        if (!isEmpty(data)) bind(v, data!!)
    }

    fun hasData(): Boolean = view != null && !isEmpty(data)

    protected open fun isEmpty(data: D?): Boolean = data == null

    protected abstract fun bind(view: View, data: D)
}

/** A daily reading task's progress and its steps. */
class DailyReadTaskProgressViewStubHolder(stub: ViewStub, private val callback: WelfareTaskCallback) :
    TaskViewStubHolder<TaskVo>(stub) {

    /**
     * A condition value of 0 or less leaves no progress to show.
     */
    override fun isEmpty(data: TaskVo?) = data == null || data.taskConditionValue <= 0

    override fun bind(view: View, data: TaskVo) {
        val bar = view.findViewById<ProgressBar>(R.id.task_progress)
        bar.max = data.taskConditionValue
        // Progress is capped at the condition, so a progress of 7 against 5 shows a full bar of 5.
        bar.progress = data.taskProgress.coerceAtMost(data.taskConditionValue)
        // Each ladder step shows its text, with a check mark before reached steps, and steps are
        // joined by two spaces. Only a null ladder list falls back to "progress/condition", such
        // as "3/5".
        val steps = data.ladderTaskProgress?.joinToString("  ") { (if (it.reached) "\u2713 " else "") + it.text }
        view.findViewById<TextView>(R.id.task_progress_text).text =
            steps ?: "${data.taskProgress}/${data.taskConditionValue}"
    }
}

/** The books of a reading task; a tap opens the book. */
class BookTaskViewStubHolder(stub: ViewStub, private val callback: WelfareTaskCallback) :
    TaskViewStubHolder<ArrayList<ProtocolData.BookInfoViewDto>>(stub) {

    override fun isEmpty(data: ArrayList<ProtocolData.BookInfoViewDto>?) = data.isNullOrEmpty()

    override fun bind(view: View, data: ArrayList<ProtocolData.BookInfoViewDto>) {
        val row = view as LinearLayout
        // Cleared first, because bind runs again on each show or setData.
        row.removeAllViews()
        for (book in data) {
            val cell = LinearLayout(row.context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER_HORIZONTAL }
            val cover = ImageView(row.context)
            cell.addView(cover, LinearLayout.LayoutParams(Utils.dpToPx(48f), Utils.dpToPx(64f)))
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(book.img, cover)
            cell.addView(TextView(row.context).apply { text = book.title; maxLines = 1; textSize = 11f })
            cell.setOnClickListener { ActionDispatcher.open(it, book.href, null) }
            // Each cell has width 0 and weight 1, so the books share the row's width equally.
            row.addView(cell, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}

/** The games of a play-games task, each with its own button. */
class TaskPlayGameViewStubHolder(stub: ViewStub, private val listener: GameTaskListener) :
    TaskViewStubHolder<List<GameTaskInfoVo>>(stub) {

    override fun isEmpty(data: List<GameTaskInfoVo>?) = data.isNullOrEmpty()

    override fun bind(view: View, data: List<GameTaskInfoVo>) {
        val list = view as LinearLayout
        list.removeAllViews()
        for (game in data) {
            val row = LinearLayout(list.context).apply { gravity = Gravity.CENTER_VERTICAL }
            val icon = ImageView(list.context)
            row.addView(icon, LinearLayout.LayoutParams(Utils.dpToPx(32f), Utils.dpToPx(32f)))
            DrawablePulloverFactory.createDrawablePullover().pullForImageView(game.icon, icon)
            row.addView(TextView(list.context).apply { text = game.title }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            val button = TextView(list.context).apply {
                text = game.btnText
                // Task status 1 picks one background; any other status picks the other.
                setBackgroundResource(if (game.taskStatus == 1) R.drawable.bg_ff943b_16 else R.drawable.bg_fb5a9c_16)
                // The click and the game go to the listener, which decides what to do.
                setOnClickListener { listener.onGameTaskClick(it, game) }
            }
            row.addView(button)
            list.addView(row)
        }
    }
}
