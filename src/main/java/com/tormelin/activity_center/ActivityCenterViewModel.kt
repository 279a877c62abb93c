/*
 * Loads activity summaries page by page with request 5701 and appends each page to listData, which
 * the screen observes. The page counter and a generation counter are read and written on the main
 * thread. Each request captures both values, so a failed page can be rolled back and results from
 * before the last reload are dropped. The network call runs on IO, and the result is applied on
 * Main. loadMoreSwitch turns off when a page returns fewer than PAGE_SIZE items.
 */
package com.tormelin.activity_center

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.ActivityCenterSummaryVo
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.viewmodel.AbsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Throws if the application is null.
 */
class ActivityCenterViewModel(application: Application?): AbsViewModel(application!!) {

    companion object{
        const val PAGE_SIZE = 20
    }

    private val httpHelper by lazy {
        HttpHelper()
    }

    /**
     * 1-based number of the most recently requested page.
     */
    private var page = 1

    /**
     * Incremented by each reloadFirstPage; responses carrying an older value are ignored.
     */
    private var generation = 0

    var loadJob: Job? = null

    /**
     * This Job replaces the viewModelScope job for requests launched with it, so onCleared cancels
     * them through ioContext.
     */
    private val ioContext = SupervisorJob() + Dispatchers.IO

    val listData by lazy {
        MutableLiveData<ArrayList<ActivityCenterSummaryVo>>().apply {
            value = arrayListOf<ActivityCenterSummaryVo>()
        }
    }

    val loadMoreSwitch by lazy {
        MutableLiveData<Boolean>().apply {
            value = true
        }
    }

    //拉取活动中心列表
    fun loadData() {
        // Snapshots used to check, once the response arrives, whether the page and generation have
        // changed.
        val requestPage = page
        val requestGeneration = generation
        val netWriter = NetWriter().apply {
            append("pi", page)
            append("ps", PAGE_SIZE)
        }
        val url = netWriter.url(5701)
        viewModelScope.launch(ioContext) {
            val response = httpHelper.newBuilder<ProtocolData.Response_5701>().apply {
                this.responseClass = ProtocolData.Response_5701::class.java
                this.requestCode = 5701
                this.url = url
            }.executeSync()
            withContext(Dispatchers.Main) {
                if (requestGeneration != generation) return@withContext
                // Rolls back only a failed request for a later page when no newer page was
                // requested meanwhile; for example, page 3 fails while page is still 3, so page
                // becomes 2 and the next loadNextPage asks for 3 again.
                if (response == null && requestPage > 1 && page == requestPage) {
                    page = requestPage - 1
                }
                if (response?.items.isNullOrEmpty()) {
                    // An empty or failed result re-posts the current list so observers still stop
                    // their indicators; loadMoreSwitch keeps its value.
                    listData.postValue(listData.value ?: arrayListOf())
                } else {
                    val dataList = listData.value ?: arrayListOf()
                    // The existing list is mutated in place and posted again.
                    dataList.addAll(response!!.items!!)
                    listData.postValue(dataList)
                    // For example, 12 items (fewer than 20) turn load-more off; exactly 20 keep it
                    // on, even if that was the last page.
                    if ((response?.items?.size ?: 0) < PAGE_SIZE){
                        loadMoreSwitch.postValue(false)
                    }else{
                        loadMoreSwitch.postValue(true)
                    }
                }
            }
        }
    }

    //加载下一页
    fun loadNextPage(){
        // The page number advances before the request and steps back if the request fails.
        page++
        loadData()
    }

    //刷新数据延时器
    fun refreshDelayed(){
        loadJob?.cancel()
        // Cancelling the previous job means only the last call within 500 ms reloads.
        loadJob = viewModelScope.launch(SupervisorJob() + Dispatchers.Main) {
            delay(500)
            reloadFirstPage()
        }
    }

    //重新加载第一页
    fun reloadFirstPage(){
        page = 1
        // Makes any in-flight request from before this reload stale.
        generation++
        listData.value?.clear()
        loadData()
    }

    override fun onCleared() {
        loadJob?.cancel()
        ioContext.cancel()
        httpHelper.release()
        super.onCleared()
    }
}
