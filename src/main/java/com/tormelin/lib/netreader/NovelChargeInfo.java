package com.tormelin.lib.netreader;

import com.tormelin.netprotocol.data.Response_20002_AmountNotEnough;

/** The outcome of fetching a chapter: its text file, or for a charged chapter not bought, what it costs. */
public class NovelChargeInfo {
    public final String filePath;
    public final Response_20002_AmountNotEnough notEnough;

    public NovelChargeInfo(String filePath, Response_20002_AmountNotEnough notEnough) {
        this.filePath = filePath;
        this.notEnough = notEnough;
    }

    public boolean isCharge() {
        return notEnough != null;
    }
}
