/*
 * Reads and saves the user's interest tags through protocol 1038 and offers a picker of the
 * default tags. showDefaultInterestTagsDialog fetches the defaults, switches to the main thread to
 * find the activity in front, and show puts the tags in a three-column grid. The OK button gathers
 * the category ids of the checked tags and saves them on an IO coroutine. User info is refreshed
 * only when that save succeeds.
 */
package com.tormelin.interesttag

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tormelin.ApplicationInit
import com.tormelin.R
import com.tormelin.desk.toJoinedString
import com.tormelin.extend.HttpHelper
import com.tormelin.frame.activity.CdActivityLifeControllerProvider
import com.tormelin.interesttag.list.InterestTagListAdapter
import com.tormelin.mainutil.SessionUtils
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.InterestTagsVo
import com.tormelin.netprotocol.netreader.NetWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The user's interest tags (protocol 1038): read them (fromType: 0 the user's, 1 the defaults
 * offered to a new user), save the chosen categories (param cIDs), and the dialog offering the
 * defaults.
 */
object InterestTag {
    const val PROTOCOL = 1038

    /**
     * The same protocol serves both reading and saving; only the parameter sent (fromType or cIDs)
     * tells them apart. The result may be null when no response comes back.
     */
    fun getInterestTags(httpHelper: HttpHelper, fromType: Int): ProtocolData.Response_1038? {
        val writer = NetWriter().append("fromType", fromType)
        return httpHelper.newBuilder<ProtocolData.Response_1038>().apply {
            responseClass = ProtocolData.Response_1038::class.java
            requestCode = PROTOCOL
            url = writer.url(PROTOCOL)
        }.executeSync()
    }

    /**
     * ids is one joined string of category ids, as built in show.
     */
    fun saveTagIDs(httpHelper: HttpHelper, ids: String): ProtocolData.BaseResponse? {
        val writer = NetWriter().append("cIDs", ids)
        return httpHelper.newBuilder<ProtocolData.BaseResponse>().apply {
            responseClass = ProtocolData.BaseResponse::class.java
            requestCode = PROTOCOL
            url = writer.url(PROTOCOL)
        }.executeSync()
    }

    /** The default tags, offered on the screen in front when the user has chosen none yet. */
    suspend fun showDefaultInterestTagsDialog(httpHelper: HttpHelper) {
        // No dialog when the request fails or the tag list is missing or empty.
        val tags = getInterestTags(httpHelper, 1)?.tags?.takeIf { it.isNotEmpty() } ?: return
        // A tag that is already checked means the user has chosen before, so nothing is offered.
        if (tags.any { it.isChecked }) return
        withContext(Dispatchers.Main) {
            // The activity in front comes from the application's lifecycle controller. Nothing
            // shows if the context provides no controller or no activity is on top.
            val activity = (ApplicationInit.appContext as? CdActivityLifeControllerProvider)
                ?.activityLifeController?.topActivity ?: return@withContext
            show(activity, tags, httpHelper)
        }
    }

    private fun show(activity: Activity, tags: List<InterestTagsVo>, httpHelper: HttpHelper) {
        // A finishing activity cannot host the dialog.
        if (activity.isFinishing) return
        val adapter = InterestTagListAdapter(activity)
        val list = RecyclerView(activity).apply {
            layoutManager = GridLayoutManager(activity, 3)
            this.adapter = adapter
        }
        // A click reads the tag's data from the view's tag and toggles it in the adapter. It then
        // redraws only that cell's selection.
        adapter.onItemClickListener = android.view.View.OnClickListener { v ->
            val vo = v.getTag(R.id.style_click_wrap_data) as? InterestTagsVo ?: return@OnClickListener
            adapter.updateSelectState(vo)
            (list.findContainingViewHolder(v) as? InterestTagListAdapter.ItemViewHolder)?.updateSelected(vo.isChecked)
        }
        // The OK handler filters this same tags list by isChecked.
        adapter.setDataArray(tags)
        AlertDialog.Builder(activity)
            .setView(list)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val ids = ArrayList<String>()
                // A tag can carry several category ids, and all of them are merged. For example,
                // checked tags with cIDs [3,5] and [8] give [3,5,8].
                tags.filter { it.isChecked }.forEach { ids.addAll(it.cIDs) }
                // With nothing checked, no save request is sent.
                if (ids.isEmpty()) return@setPositiveButton
                // A fresh scope that is not tied to the activity, so the save goes on after the
                // dialog or screen closes.
                CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                    val result = saveTagIDs(httpHelper, ids.toJoinedString())
                    // 10000 is the success state; only then is the user info reloaded.
                    if (result?.resultState == 10000) SessionUtils.refreshUserInfo()
                }
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
