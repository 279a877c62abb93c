package com.tormelin.mvp;

import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly (a closed screen is not kept alive by pending requests) and builds its
 * model on first use.
 *
 * @param <V> the view
 * @param <M> the model
 */
public abstract class BasePresenter<V extends IView, M extends IModel> implements IPresent {
    private final WeakReference<V> viewRef;
    private M model;

    @SuppressWarnings("unchecked")
    public BasePresenter(IView view) {
        viewRef = new WeakReference<>((V) view);
    }

    /** The model; none unless the presenter makes one. */
    public M createModel() {
        return null;
    }

    /** The view, or null once it is gone. */
    public V getView() {
        return viewRef.get();
    }

    public M getModel() {
        if (model == null) {
            model = createModel();
        }
        return model;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onContentChanged() {
    }

    @Override
    public void onDestroy() {
        viewRef.clear();
    }
}
