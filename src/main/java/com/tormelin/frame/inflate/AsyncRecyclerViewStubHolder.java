/*
 * Stub holder for list rows that also records the row position; bindWithPosition sets position
 * before setData, so onBindView can already read it.
 */
package com.tormelin.frame.inflate;

/**
 * 使用{@link AsyncViewStubHolder}的列表,用这个来代替
 * <p>
 * 注意这个类里有position;
 */
public abstract class AsyncRecyclerViewStubHolder<D> extends AsyncViewStubHolder<D> {

    public int position;

    public void bindWithPosition(D dd, int pos) {
        position = pos;
        setData(dd);
    }

    public AsyncRecyclerViewStubHolder(AsyncViewStub viewStub) {
        super(viewStub);
    }

    public AsyncRecyclerViewStubHolder() {
        super();
    }
}
