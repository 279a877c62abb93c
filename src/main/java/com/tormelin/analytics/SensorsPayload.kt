package com.tormelin.analytics

import android.os.Bundle

/** Extra properties of a tracked click or exposure. */
class SensorsPayload {
    var subtitle: String? = null

    fun toBundle(into: Bundle) {
        subtitle?.let { into.putString("subtitle", it) }
    }

    class Builder {
        val payload = SensorsPayload()

        fun build(): SensorsPayload = payload
    }
}
