/*
 * Confirms a payment by polling protocol 200185 and reporting the result to a listener on the main
 * thread. requestPayResult answers at once when the earlier payResponse already succeeded or when
 * earlier queries have used up the attempts. Otherwise it caps the attempts at 5, shows a waiting
 * indicator and starts requestPayConfirm in a coroutine. requestPayConfirm sends synchronous
 * requests one second apart and stops at the first success.
 */
package com.tormelin.frame.pay

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.tormelin.extend.HttpHelper
import com.tormelin.extend.Utils
import com.tormelin.frame.activity.BaseActivity
import com.tormelin.netprotocol.ProtocolData
import com.tormelin.netprotocol.netreader.NetWriter
import java.lang.ref.WeakReference
import java.util.HashMap
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import crash.CrashReporter
import com.tormelin.changdulib.util.StringUtil

/**
 * 订单查询服务
 */
object PayResultConfirmHelper {

    /**
     * Success needs all three: a non-null response, resultState 10000 and isSuc true.
     */
    fun isPaySuccess(response: ProtocolData.Response200185?) =
        response != null && response!!.resultState == 10000 && response!!.isSuc

    /**
     * 支付结果查询
     *
     * @param result  异步订单查询
     */
    private suspend fun requestPayConfirm(
        result: PayManager.PayResult?,
        tryTime: Int
    ): ProtocolData.Response200185? {
        // Stays null when tryTime is zero or negative, or when no attempt completes; otherwise it
        // holds the last response, even an unsuccessful one.
        var response: ProtocolData.Response200185? = null
        try {
            val protocol = 200185
            val url = NetWriter().url(protocol)
            val params = HashMap<String, String>()
            if (result != null && !StringUtil.isEmpty(result.customData)) {
                params["customData"] = result.customData
            }
            for (index in 0 until tryTime) {
                // The wait also comes before the first attempt, so three attempts take at least
                // three seconds.
                delay(1000L)
                val builder = HttpHelper.instance.newBuilder<ProtocolData.Response200185>()
                builder.responseClass = ProtocolData.Response200185::class.java
                builder.params = params
                // Each attempt has a 3000 ms timeout and is marked silent.
                val timeoutBuilder = builder.timeout(3000L)
                timeoutBuilder.silent = true
                timeoutBuilder.url = url
                timeoutBuilder.requestCode = protocol
                response = timeoutBuilder.executeSync() as ProtocolData.Response200185?
                if (isPaySuccess(response)) {
                    break
                }
            }
        } catch (e: InterruptedException) {
            CrashReporter.report(e)
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt()
        } catch (e: Exception) {
            // Any failure ends the loop, and the response from the last completed attempt is
            // returned.
            CrashReporter.report(e)
        }
        return response
    }

    /**
     * 查询充值订单信息
     *
     * @param activity 付款调起的页面
     * @param result  异步订单查询
     */
    fun requestPayResult(
        activity: Activity?,
        result: PayManager.PayResult?,
        tryTime: Int,
        payConfirmResultListener: PayConfirmResultListener
    ) {
        // With a null result the listener is never called.
        if (result == null) {
            return
        }
        var leftTryTime = tryTime
        if (result.payResponse != null) {
            if (isPaySuccess(result.payResponse)) {
                payConfirmResultListener.onPayConfirmResult(result.payResponse)
                return
            }
            // 已查询过的次数从重试次数中扣除
            if (result.queryCount > 0) {
                // For example, tryTime 5 and queryCount 2 leave 3 attempts, while queryCount 5
                // leaves 0, so the listener gets the earlier response at once.
                val time: Int = leftTryTime - result.queryCount
                if (time < 1) {
                    payConfirmResultListener.onPayConfirmResult(result.payResponse)
                    return
                }
                leftTryTime = time
            }
        }
        // For example, tryTime 8 gives 5 attempts.
        val clampedTryTime = min(leftTryTime, 5)
        (activity as? BaseActivity)?.showWaiting(0)
        // The weak reference keeps the coroutine from holding the activity; if the activity is
        // gone, hideWaiting is skipped.
        val weakReference = WeakReference(activity)
        (if (activity is FragmentActivity) {
            // This scope is cancelled when the activity is destroyed, so the listener may then
            // never be called.
            activity.lifecycleScope
        } else {
            Utils.appScope()
        }).launch(SupervisorJob().plus(Dispatchers.IO)) {
            val response: ProtocolData.Response200185? =
                requestPayConfirm(result, clampedTryTime)
            withContext(Dispatchers.Main) {
                (weakReference.get() as? BaseActivity)?.hideWaiting()
                payConfirmResultListener.onPayConfirmResult(response)
            }
        }
    }

    fun requestPayResultDefault(
        activity: Activity?,
        result: PayManager.PayResult?,
        payConfirmResultListener: PayConfirmResultListener
    ) {
        // Allows up to 5 attempts.
        requestPayResult(activity, result, 5, payConfirmResultListener)
    }

    interface PayConfirmResultListener {
        fun onPayConfirmResult(response: ProtocolData.Response200185?)
    }

}
