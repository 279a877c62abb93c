package com.tormelin.bookshelf;

import android.view.View;
import android.view.ViewStub;

/**
 * A view kept in a ViewStub until the first data comes: then inflated and set up once
 * ({@link #onCreateView}), and shown with each data ({@link #onBindView}).
 */
public abstract class ViewStubHolder<T> {
    private ViewStub stub;
    public View view;
    public T data;

    public ViewStubHolder(ViewStub stub) {
        this.stub = stub;
    }

    public void bindData(T data) {
        this.data = data;
        if (data == null) {
            return;
        }
        if (view == null) {
            if (stub == null) {
                return;
            }
            view = stub.inflate();
            stub = null;
            onCreateView(view);
        }
        onBindView(view, data);
    }

    public void postToMainThread(Runnable r) {
        com.tormelin.frame.FrameConst.post(view, r);
    }

    public abstract void onCreateView(View view);

    public abstract void onBindView(View view, T data);

    public void onDestroy() {
    }
}
