/*
 * Function object that returns a new, empty MutableLiveData of page results on each call.
 */
package com.tormelin.welfare.viewmodel

import androidx.lifecycle.MutableLiveData

object MainPageDataFactory : () -> MutableLiveData<WelfareViewModel.PageResult> {
    override fun invoke(): MutableLiveData<WelfareViewModel.PageResult> {
        return MutableLiveData()
    }
}
