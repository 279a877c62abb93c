package com.tormelin.zzz
import androidx.recyclerview.widget.RecyclerView
fun f(rv: RecyclerView) { rv.recycledViewPool.setMaxRecycledViews(1, 2); val a: RecyclerView.Adapter<*>? = rv.adapter }
