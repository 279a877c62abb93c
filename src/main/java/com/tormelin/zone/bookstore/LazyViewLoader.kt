package com.tormelin.zone.bookstore

import android.view.View
import android.view.ViewStub
import com.tormelin.R
import com.tormelin.netprotocol.BaseNdData
import com.tormelin.netprotocol.ProtocolData

/**
 * The load-failed view of a page, inflated from its stub on the first failure: shown while the last
 * response failed (or there was none), with a retry button that runs [retry].
 */
class LazyViewLoader(private val stub: ViewStub, private val retry: () -> Unit) {
    private var errorView: View? = null

    fun bindData(response: BaseNdData?) {
        val failed = response == null || response === EMPTY || response.resultState != 10000
        if (!failed) {
            errorView?.visibility = View.GONE
            return
        }
        val view = errorView ?: stub.inflate().also { inflated ->
            errorView = inflated
            inflated.findViewById<View>(R.id.retry).setOnClickListener { retry() }
        }
        view.visibility = View.VISIBLE
    }

    fun isErrorShown(): Boolean = errorView?.visibility == View.VISIBLE

    companion object {
        /** No response at all (e.g. the request failed). */
        @JvmField
        val EMPTY: BaseNdData = ProtocolData.BaseResponse()
    }
}
