/*
 * Supplies VIP channel data to observers through LiveData: loadChannels publishes the channel
 * list, and loadPageData fetches request-code 153 data for one channel and publishes it paired
 * with that channel. A per-channel busy map allows one request at a time per channel, and the
 * inherited loading flag signals progress.
 */
package com.tormelin.vip

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tormelin.extend.HttpHelper
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import com.tormelin.viewmodel.AbsViewModel
import com.tormelin.vip.page.VipChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VipViewModel(application: Application) : AbsViewModel(application) {

    private val httpHelper = HttpHelper()

    /**
     * 全部频道列表
     */
    val channelList: MutableLiveData<List<VipChannel>> by lazy {
        MutableLiveData<List<VipChannel>>()
    }

    /**
     * 刷新的某个频道的数据和频道信息
     */
    val pageDataPair by lazy {
        MutableLiveData<Pair<VipChannel, ProtocolData.Response153>>()
    }

    /**
     * 频道是否在加载中的状态
     */
    private val channelStates = HashMap<VipChannel, Boolean>()

    /**
     * 加载频道列表
     */
    fun loadChannels() {
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.Main) {
            channelList.postValue(
                listOf(
                    VipChannel()
                )
            )
        }
    }

    /**
     * 加载某个频道的数据
     */
    fun loadPageData(channelInfo: VipChannel, isShowAnim: Boolean = false) {
        if (isShowAnim) {
            loading.postValue(true)
        }
        // A missing entry reads as null, so a channel that was never requested before passes this
        // check.
        if (channelStates[channelInfo] == true) {
            //如果在加载接口的中不在重复发送
            return
        }
        channelStates[channelInfo] = true
        viewModelScope.launch(Dispatchers.Main) {
            val response = httpHelper.newBuilder<ProtocolData.Response153>().apply {
                responseClass = ProtocolData.Response153::class.java
                requestCode = 153
            }.setNetWriter(NetWriter()).execute()
            // Cleared before the response is checked, so a null result still lets the channel be
            // requested again, though nothing is posted for it.
            channelStates[channelInfo] = false
            response?.let { pageDataPair.postValue(Pair(channelInfo, it)) }
            loading.postValue(false)
        }
    }
}
