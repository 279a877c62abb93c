/*
 * Backs the interest-tag screen: it loads the tag list, shows the default tag dialog and saves the
 * user's chosen tags, running each request on the IO dispatcher. loadData and saveData set the
 * shared loading flag to true before launching and to false only after posting their result, so
 * observers see loading wrap each request. Results reach the UI through two LiveData objects that
 * are created on first access.
 */
package com.tormelin.interesttag

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tormelin.desk.toJoinedString
import com.tormelin.extend.HttpHelper
import com.tormelin.mainutil.SessionUtils
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.data.InterestTagsVo
import com.tormelin.viewmodel.AbsViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InterestTagViewModel(application: Application) : AbsViewModel(application) {
    val httpHelper = HttpHelper()
    /**
     * The lazy holder builds the MutableLiveData the first time its getter is read, and each later
     * read returns that same instance.
     */
    private val interestTagsData = lazy { MutableLiveData<ProtocolData.Response_1038>() }
    private val saveResultData = lazy { MutableLiveData<ProtocolData.BaseResponse>() }
    val interestTagsLiveData: MutableLiveData<ProtocolData.Response_1038>
        get() = interestTagsData.value
    val saveResultLiveData: MutableLiveData<ProtocolData.BaseResponse>
        get() = saveResultData.value

    fun loadData(fromType: Int = 0) {
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            val response = InterestTag.getInterestTags(httpHelper, fromType)
            interestTagsLiveData.postValue(response)
            loading.postValue(false)
        }
    }

    fun onShowData() {
        // Passing a SupervisorJob makes it this coroutine's parent instead of viewModelScope's
        // job, so clearing the view model does not cancel the call.
        viewModelScope.launch(SupervisorJob() + Dispatchers.IO) {
            InterestTag.showDefaultInterestTagsDialog(httpHelper)
        }
    }

    fun saveData(selectedDataList: List<InterestTagsVo>) {
        loading.postValue(true)
        viewModelScope.launch(SupervisorJob() + Dispatchers.IO) {
            // Joins the cIDs of every selected tag into one list, so tags with ["1","2"] and ["3"]
            // give ["1","2","3"].
            val idList = ArrayList<String>()
            for (interestTag in selectedDataList) {
                idList.addAll(interestTag.cIDs)
            }
            val ids = idList.toJoinedString()
            val result = InterestTag.saveTagIDs(httpHelper, ids)
            // 10000 marks a successful response
            if (result != null && result.resultState == 10000) {
                // The user info refresh runs on the main thread and only after a successful save,
                // while the result, even null, is posted in every case.
                withContext(Dispatchers.Main) {
                    SessionUtils.refreshUserInfo()
                }
            }
            saveResultLiveData.postValue(result)
            loading.postValue(false)
        }
    }
}
