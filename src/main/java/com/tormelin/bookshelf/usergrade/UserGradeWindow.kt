package com.tormelin.bookshelf.usergrade

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.tormelin.R

/** Tells the user the account is gone (after deletion); closing it goes on with the log-off. */
class UserGradeWindow(activity: Activity) : Dialog(activity) {
    init {
        setContentView(R.layout.window_user_grade)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.user_grade_ok)!!.setOnClickListener { dismiss() }
    }
}
