package com.cd.ads;

/**
 * Whether ad functions are reduced for this user, as the server's ad init type says (0: no ad
 * SDK is to be set up).
 */
public enum AdsControl {
    INSTANCE;

    private FunReduceInitCallback callback;
    private volatile boolean funReduce;

    public synchronized void setCallback(FunReduceInitCallback callback) {
        this.callback = callback;
    }

    public boolean isFunReduce() {
        return funReduce;
    }

    /** adInitType -1 means the server has not told it yet. */
    public void init(int adInitType) {
        funReduce = adInitType == 0;
        FunReduceInitCallback cb;
        synchronized (this) {
            cb = callback;
        }
        if (cb != null) {
            cb.onInitFinished(adInitType != -1);
        }
    }
}
