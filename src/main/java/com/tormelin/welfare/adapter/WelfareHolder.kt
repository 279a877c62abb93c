package com.tormelin.welfare.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.tormelin.zone.adapter.AbsRecycleViewHolder

/** A welfare page row inflated from its layout; skips binding the same content twice. */
abstract class WelfareHolder(context: Context, layoutId: Int, parent: ViewGroup?) :
    AbsRecycleViewHolder<WelfareItem>(LayoutInflater.from(context).inflate(layoutId, parent, false), 0) {

    private var boundHash: Int? = null

    /** True when hash is what the row shows already (nothing to bind); records it otherwise. */
    fun checkAndBindDataHashCode(hash: Int): Boolean {
        if (boundHash == hash) return true
        boundHash = hash
        return false
    }
}
