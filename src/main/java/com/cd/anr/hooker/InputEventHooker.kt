/*
 * Keeps each event an input receiver dispatches, with that receiver, and posts a timeout on
 * ConsumeInputEvents' handler for it. When the timeout fires, the event was not dispatched again
 * and it was not finished, finishIfOpen finishes it through the receiver's own finishInputEvent.
 * The two hooks share the pending map, keyed by the event object, and start must have run before
 * any event is tracked.
 */
package com.cd.anr.hooker

import android.view.InputEvent
import com.cd.anr.hooker.util.CommonUtils
import com.tencent.matrix.util.MatrixLog
import top.canyie.pine1.Pine
import top.canyie.pine1.callback.MethodHook
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap

/**
 * Finishes input events the app has not finished in time: each event dispatched to an
 * InputEventReceiver is remembered until its finishInputEvent; one still open after
 * ConsumeInputEvents.inputDelayTime() is finished (unhandled) so the input channel moves on, and
 * reported. Needs Pine's method hooks (ART only).
 */
object InputEventHooker {
    private const val TAG = "Matrix.InputEventHooker"

    /**
     * Set before the lookups, so a start that failed is not tried again.
     */
    @Volatile
    private var isStarted = false
    private var finishMethod: Method? = null
    /**
     * Event to the receiver it was dispatched to; the finish hook or finishIfOpen removes it,
     * whichever comes first.
     */
    private val pending = ConcurrentHashMap<InputEvent, Any>()
    /**
     * Holds the token of the latest dispatch of each event: if the same event object is dispatched
     * twice, the first timeout finds the second token and does nothing.
     */
    private val dispatchTokens = ConcurrentHashMap<InputEvent, Any>()

    fun start() {
        if (isStarted) return
        isStarted = true
        try {
            val clazz = Class.forName(ConsumeInputEvents.CLASS_INPUTEVENT_RECEIVER)
            val finish = clazz.getDeclaredMethod("finishInputEvent", InputEvent::class.java, Boolean::class.javaPrimitiveType)
            finish.isAccessible = true
            finishMethod = finish
            // first throws when no dispatchInputEvent takes an InputEvent second; the catch below
            // then leaves both methods unhooked.
            val dispatch = clazz.declaredMethods.first {
                it.name == "dispatchInputEvent" && it.parameterTypes.size == 2 && it.parameterTypes[1] == InputEvent::class.java
            }
            MatrixLog.i(TAG, "start --> " + Pine.hook(dispatch, object : MethodHook() {
                override fun beforeCall(callFrame: Pine.CallFrame?) {
                    val event = callFrame?.args?.get(1) as? InputEvent ?: return
                    val receiver = callFrame.thisObject ?: return
                    val token = Any()
                    dispatchTokens[event] = token
                    pending[event] = receiver
                    // With no thread handler no timeout is posted, and the event waits for its
                    // normal finish.
                    ConsumeInputEvents.threadHandler?.postDelayed({
                        if (dispatchTokens.remove(event, token)) finishIfOpen(event)
                    }, ConsumeInputEvents.inputDelayTime())
                }
            }))
            // The entry is removed before the real finish runs, so a later timeout finds nothing
            // to finish.
            MatrixLog.i(TAG, "start --> " + Pine.hook(finish, object : MethodHook() {
                override fun beforeCall(callFrame: Pine.CallFrame?) {
                    (callFrame?.args?.get(0) as? InputEvent)?.let { pending.remove(it) }
                }
            }))
        } catch (e: Throwable) {
            MatrixLog.e(TAG, "start --> error : $e")
        }
    }

    private fun finishIfOpen(event: InputEvent) {
        // Removing before finishing means the finish hook, which this invoke also passes through,
        // sees no entry.
        val receiver = pending.remove(event) ?: return
        try {
            finishMethod?.invoke(receiver, event, false)
            CommonUtils.reportData("autoFinishInputEvents", "input event finished by the hooker", event.toString(),
                3, 0L, 0L, ConsumeInputEvents.inputDelayTime())
        } catch (e: Throwable) {
            MatrixLog.e(TAG, "finishIfOpen --> error : $e")
        }
    }
}
