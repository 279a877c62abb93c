package com.tormelin.bookshelf;

import com.tormelin.advertise.AdResult;
import com.tormelin.netprotocol.ProtocolData;

/** An ad cell of the shelf: the server's slot and the loaded native ad shown in it. */
public class ShelfAdData {
    public ProtocolData.ShelfAdInfo adInfo;
    public AdResult nativeAd;
}
