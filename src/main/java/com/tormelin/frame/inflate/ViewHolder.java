package com.tormelin.frame.inflate;

import android.content.Context;
import android.view.View;

/**
 * Binds data to a layout that is inflated from its AsyncViewStub on the first valid data:
 * setData(d) inflates (bindView once), shows the view and calls bindData(view, d); data that is
 * not valid (isDataValid) hides it.
 */
public abstract class ViewHolder<D> {
    protected final AsyncViewStub viewStub;
    protected View view;
    private D data;

    public ViewHolder(AsyncViewStub viewStub) {
        this.viewStub = viewStub;
    }

    /** Finds the inflated layout's views, once. */
    public abstract void bindView(View view);

    public abstract void bindData(View view, D data);

    public boolean isDataValid(D data) {
        return data != null;
    }

    public D getData() {
        return data;
    }

    public View getView() {
        return view;
    }

    public Context getContext() {
        return view != null ? view.getContext() : viewStub.getContext();
    }

    public void setData(D data) {
        this.data = data;
        if (!isDataValid(data)) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
            return;
        }
        if (view == null) {
            if (viewStub == null) {
                return;
            }
            view = viewStub.inflate();
            bindView(view);
        }
        view.setVisibility(View.VISIBLE);
        bindData(view, data);
    }
}
