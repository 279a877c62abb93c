/*
 * Store variant of the ad-free tip holder: its tip counts as having content for any non-null data.
 * The second constructor ignores its int argument and behaves the same as the first.
 */
package com.tormelin.zone.bookstore;

import com.tormelin.frame.inflate.AsyncViewStub;
import com.tormelin.netprotocol.data.AdFreeListHeaderVo;

public class StoreWatchAdTipHolder extends WatchAdTipHolder {
    public StoreWatchAdTipHolder(AsyncViewStub viewStub) {
        super(viewStub);
    }

    @Override
    public boolean hasContent(AdFreeListHeaderVo data) {
        return data != null;
    }

    public StoreWatchAdTipHolder(AsyncViewStub viewStub, int i) {
        super(viewStub);
    }
}
