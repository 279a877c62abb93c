package com.tormelin.widgets

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A vertical list layout. */
class LinearVerticalLayoutManager(context: Context) : LinearLayoutManager(context, VERTICAL, false)
