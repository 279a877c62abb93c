/*
 * Callback contract that adds hooks for binding and recycling a typed view holder to the inherited
 * success and failure handlers.
 */
package com.tormelin.zone.adapter.creator.widget;

import com.tormelin.frame.interf.ICallBack;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public interface RecyclerViewHolderCallBack<VH extends AbsRecycleViewHolder<D>, D> extends ICallBack {

	@Override
	public void onSuccess(Object data);

	@Override
	public void onFail(Object data);

	public void bindHolder(VH holder);

	public void recycleHolder(VH holder);

}
