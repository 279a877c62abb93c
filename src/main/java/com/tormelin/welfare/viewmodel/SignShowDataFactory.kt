package com.tormelin.welfare.viewmodel

import androidx.lifecycle.MutableLiveData
import sign.SignData

/**
 * Every call returns a new empty LiveData, so callers never share one instance.
 */
object SignShowDataFactory : () -> MutableLiveData<SignData> {
    override fun invoke(): MutableLiveData<SignData> {
        return MutableLiveData()
    }
}
