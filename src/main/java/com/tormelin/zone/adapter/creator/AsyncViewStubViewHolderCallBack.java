package com.tormelin.zone.adapter.creator;

import com.tormelin.frame.inflate.AsyncViewStubHolder;
import com.tormelin.frame.interf.ICallBack;

/**
 * Callback of an AsyncViewStubHolder, typed by its data and holder.
 */
public interface AsyncViewStubViewHolderCallBack<D, VH extends AsyncViewStubHolder<D>> extends ICallBack {
}
