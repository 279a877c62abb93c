/*
 * Function object that returns a new, empty MutableLiveData of BrowseTaskInfo on each invoke call.
 */
package com.tormelin.welfare.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.welfare.dialog.BrowseTaskInfo

object BrowseThirdPageTipFactory : () -> MutableLiveData<BrowseTaskInfo> {
    override fun invoke(): MutableLiveData<BrowseTaskInfo> {
        return MutableLiveData()
    }

}
