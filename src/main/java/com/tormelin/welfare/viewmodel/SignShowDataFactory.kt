/*
 * Function object that returns a new, empty MutableLiveData of SignData on each call.
 */
package com.tormelin.welfare.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.welfare.SignData

object SignShowDataFactory : () -> MutableLiveData<SignData> {
    override fun invoke(): MutableLiveData<SignData> {
        return MutableLiveData()
    }
}
