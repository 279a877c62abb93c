/*
 * Function object returning a new, empty MutableLiveData of TaskStepResult, the dialog payload the
 * reward requests post, on each call.
 */
package com.tormelin.welfare.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormelin.welfare.dialog.TaskStepResultDialog

object TaskPopDataFactory : () -> MutableLiveData<TaskStepResultDialog.TaskStepResult> {
    override fun invoke(): MutableLiveData<TaskStepResultDialog.TaskStepResult> {
        return MutableLiveData()
    }
}
