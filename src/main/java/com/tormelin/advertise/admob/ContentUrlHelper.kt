/*
 * Copies an optional content URL from request extras into an ad request builder.
 */
package com.tormelin.advertise.admob

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import com.tormelin.frame.FrameConst
import com.google.android.gms.ads.AbstractAdRequestBuilder

/**
 * Content URL
 */
class ContentUrlHelper {
    companion object {
        /**
         * Returns quietly when there is no context or no "AD_CONTENT_URL" string in extra. When
         * FrameConst.DEBUG is set, the URL is shown in a toast before the emptiness check. An
         * empty value is therefore toasted but never set. Exceptions from setContentUrl are
         * ignored.
         */
        fun <T : AbstractAdRequestBuilder<T>> applyContentUrl(
            context: Context?,
            adRequestBuilder: AbstractAdRequestBuilder<T>,
            extra: Bundle?
        ) {
            context ?: return
            val contentUrl = extra?.getString("AD_CONTENT_URL") ?: return
            if (FrameConst.DEBUG) {
                adRequestBuilder.toString()
                Toast.makeText(context, "contentUrl:${contentUrl}", Toast.LENGTH_LONG)
                    .show()
            }
            if (contentUrl.isEmpty()) return
            try {
                adRequestBuilder.setContentUrl(contentUrl)
            } catch (e: Throwable) {
            }
        }
    }
}
