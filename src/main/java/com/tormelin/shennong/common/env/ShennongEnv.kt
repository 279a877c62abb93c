package com.tormelin.shennong.common.env

import android.content.Context
import android.os.Build
import com.tormelin.ApplicationInit
import com.tormelin.frame.FrameConst

/**
 * What the ANR hooker knows of the app it runs in: its context, whether this is a debug build,
 * whether it runs on an emulator, and the versions of the hooker's parts (sent with each report).
 * ConsumeInputEvents and ReceiverDispatcher reach it as ShennongEnv.getInstance().
 */
object ShennongEnv {
    private var sdkVersion = ""
    private var inputVersion = ""

    @JvmStatic
    fun getInstance(): ShennongEnv = this

    @JvmStatic
    fun getContext(): Context? = ApplicationInit.appContext ?: FrameConst.appContext

    @JvmStatic
    fun isDebug(): Boolean = FrameConst.DEBUG

    /** The usual marks an emulator image leaves in Build. */
    @JvmStatic
    fun isEmulator(): Boolean {
        val fingerprint = Build.FINGERPRINT ?: ""
        val model = Build.MODEL ?: ""
        val product = Build.PRODUCT ?: ""
        return fingerprint.startsWith("generic") || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator") || fingerprint.contains("sdk_gphone")
                || model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || (Build.MANUFACTURER ?: "").contains("Genymotion")
                || Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu"
                || product == "sdk" || product == "google_sdk" || product.contains("emulator")
                || product.contains("simulator")
                || ((Build.BRAND ?: "").startsWith("generic") && (Build.DEVICE ?: "").startsWith("generic"))
    }

    /** The version of the hooker (AnrHooker). */
    @JvmStatic
    fun setSdkVersion(version: String) {
        sdkVersion = version
    }

    /** The version of the input-event part (ConsumeInputEvents). */
    fun setVersion(version: String) {
        inputVersion = version
    }

    @JvmStatic
    fun versions(): String = "$sdkVersion/$inputVersion"
}
