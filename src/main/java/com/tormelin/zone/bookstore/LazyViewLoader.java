package com.tormelin.zone.bookstore;

import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.BaseNdData;

/**
 * The error page of a screen that loads its data itself: inflated only when a reply fails (or
 * none came, EMPTY), its Reload hides it and asks the screen to load again. The stub's layout is
 * layout_error (Reload and Network check).
 */
public class LazyViewLoader extends ErrorPageViewHolder {
    /** Stands for a missing reply. */
    public static final BaseNdData EMPTY = new BaseNdData();

    public LazyViewLoader(AsyncViewStub viewStub, final Runnable reload) {
        super(viewStub, null);
        reloadListener = new ReloadListener() {
            @Override
            public void onReload() {
                setData(null);
                reload.run();
            }
        };
    }

    public void bindData(BaseNdData data) {
        setData(data);
    }
}
