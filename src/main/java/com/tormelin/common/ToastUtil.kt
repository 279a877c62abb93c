package com.tormelin.common

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.tormelin.ApplicationInit
import com.tormelin.resources.ResourceUtils

/** Short toasts from any thread; empty texts are not shown. */
object ToastUtil {
    @JvmStatic
    fun show(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        val show = Runnable { Toast.makeText(ApplicationInit.appContext, text, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
    }

    @JvmStatic
    fun show(resId: Int) {
        show(ResourceUtils.getString(resId))
    }
}
