package com.tormelin.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

/**
 * Base of the screens' view models: [loading] is true while a request the screen waits on runs
 * (the screen shows its waiting spinner).
 */
open class AbsViewModel(application: Application) : AndroidViewModel(application) {
    val loading = MutableLiveData<Boolean>()
}
