/*
 * Fills the caller's reference with loaded battery data, and creates new data when loading gives
 * null.
 */
package com.tormelin.viewmodel

import crash.CrashReporter
import kotlin.jvm.internal.Ref

suspend inline fun configBatteryData(batteryActiveData: Ref.ObjectRef<BatteryActiveHelper.BatteryActiveData?>) {
    try {
        batteryActiveData.element = BatteryActiveHelper.loadBatteryActiveData()
        if (batteryActiveData.element == null)
            batteryActiveData.element = BatteryActiveHelper.createBatteryActiveData()
    } catch (e: Exception) {
        // Exceptions are reported here, not rethrown, so element can keep its earlier value or
        // stay null.
        CrashReporter.report(e)
    }
}
