package com.tormelin.tracking;

/**
 * Extra data sent with a tracking event (the analytics properties of the block it came from).
 */
public class TrackExtraData {
    public String saExtData;

    public static class Builder {
        public final TrackExtraData extraData = new TrackExtraData();
    }
}
