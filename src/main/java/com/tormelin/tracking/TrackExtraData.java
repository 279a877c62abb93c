package com.tormelin.tracking;

/**
 * Extra data sent with a tracking event (the analytics properties of the block it came from).
 */
public class TrackExtraData {
    public String saExtData;

    public static class Builder {
        public final TrackExtraData extraData = new TrackExtraData();
    }

    /** How an exposed block was shown (e.g. a market card's kind). */
    public String exposeType;
}
