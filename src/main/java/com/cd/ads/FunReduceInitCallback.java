package com.cd.ads;

public interface FunReduceInitCallback {
    /** ok: the server's ad set-up was known when the check ran. */
    void onInitFinished(boolean ok);
}
