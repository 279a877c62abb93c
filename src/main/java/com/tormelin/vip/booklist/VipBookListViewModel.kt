/*
 * Loads the tab list from request 154 and then pages the books of the selected tab from request
 * 155, publishing results through LiveData. requestData picks the first tab and hands it to
 * switchTab on the main thread, which resets paging and runs loadBooks on a background dispatcher;
 * loadMoreData runs loadBooks with the next page. The shared state is currentTab and page, and
 * loadBooks drops its results if the tab changed while the request was running.
 */
package com.tormelin.vip.booklist

import android.app.Application
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.viewmodel.AbsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VipBookListViewModel(application: Application) : AbsViewModel(application) {

    private val httpHelper = HttpHelper()
    //标签数据
    val tabDataList by lazy { MutableLiveData<List<ActiveDataHelper>>() }
    //书籍列表数据
    val bookDataList by lazy { MutableLiveData<ArrayList<ChannelInfo>>() }
    //加载更多开关
    val loadMoreSwitch by lazy { MutableLiveData<Boolean>() }
    //加载完成状态
    val loadFinishStatus by lazy { MutableLiveData<Boolean>() }

    var currentTab: ActiveDataHelper? = null

    /**
     * Reset to FIRST_PAGE by switchTab, raised by each load-more call and lowered again when that
     * call fails.
     */
    private var page = FIRST_PAGE
    private val pageSize = 10

    @WorkerThread
    private fun loadBooks(loadMore: Boolean = false) {
        // The tab is captured here so the later identity checks against currentTab can tell
        // whether switchTab ran during the request.
        val tab = currentTab ?: return
        val netWriter = NetWriter().apply {
            if (loadMore) {
                // The page is raised before the request is built, so a load-more from page 1
                // requests page 2.
                page++
            }
            append("pi", page)
            append("ps", pageSize)
            append("tabid", currentTab!!.id)
        }
        val url = netWriter.url(155)
        val response = httpHelper.newBuilder<ProtocolData.Response155>().apply {
            responseClass = ProtocolData.Response155::class.java
            requestCode = 155
            this.url = url
            useCache = true
        }.executeSync()
        if (response?.books == null) {
            // The increment is undone only if the tab is unchanged, because a switch has already
            // reset page to FIRST_PAGE.
            if (loadMore && currentTab === tab) {
                page--
            }
            loadFinishStatus.postValue(true)
            loading.postValue(false)
            return
        }

        //网络返回数据转换为数据集合
        val bookList = response.books.map {
            ChannelInfo().apply {
                bookId = it.bookId
                title = it.title
                tags = it.tags
                introduce = it.introduce
                cornerMark = it.cornerMark
                href = it.href
                img = it.img
                author = it.author
            }
        }

        //更新数据
        viewModelScope.launch(Dispatchers.Main) {
            // A stale response from a previous tab is discarded instead of being mixed into the
            // new tab's list.
            if (currentTab !== tab) return@launch
            val oldList = bookDataList.value ?: ArrayList()
            //分页重置数据
            if (!loadMore && oldList.isNotEmpty()) {
                oldList.clear()
            }
            oldList.addAll(bookList)
            bookDataList.value = oldList
        }
        loadFinishStatus.postValue(true)
        loading.postValue(false)

        //判断是否还有下一页数据
        if (bookList.size < pageSize) {
            loadMoreSwitch.postValue(false)
        }
    }

    fun requestData() {
        loading.value = true
        viewModelScope.launch(Dispatchers.Default) {
            val netWriter = NetWriter()
            val url154 = netWriter.url(154)
            val response = httpHelper.newBuilder<ProtocolData.Response154>().apply {
                responseClass = ProtocolData.Response154::class.java
                requestCode = 154
                url = url154
                useCache = true
            }.executeSync()
            // If the tabs are missing or empty, loading is cleared and no tab is selected, so no
            // book request follows.
            if (response?.tabs?.isNotEmpty() != true) return@launch loading.postValue(false)
            //解析154
            val tabList = response!!.tabs!!.map {
                ActiveDataHelper().apply {
                    name = it.name
                    id = it.id
                }
            }
            currentTab = tabList[0]
            tabDataList.postValue(tabList)

            // switchTab sets LiveData values directly, so it must run on the main thread.
            withContext(Dispatchers.Main) {
                switchTab(currentTab)
            }
        }
    }

    companion object {
        const val FIRST_PAGE = 1
    }

    @MainThread
    fun loadMoreData() {
        viewModelScope.launch(Dispatchers.Default) {
            loadBooks(true)
        }
    }

    @MainThread
    fun refreshCurrentTab() {
        switchTab(currentTab)
    }

    @MainThread
    fun switchTab(tab: ActiveDataHelper?) {
        tab ?: return
        currentTab = tab
        page = FIRST_PAGE
        loadMoreSwitch.value = true
        loading.value = true
        viewModelScope.launch(Dispatchers.Default) {
            loadBooks()
        }
    }
}
