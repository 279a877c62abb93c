package com.tormelin.common.data;

import android.content.Context;

/** Makes (and takes back) the objects of one kind that DataCache and DataRegistry hand out. */
public interface DataFactory {
    Object create(Context context);

    Object create();

    void release(Object obj);
}
