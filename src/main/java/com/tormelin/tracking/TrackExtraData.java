package com.tormelin.tracking;

/**
 * Extra data sent with a tracking event (the analytics properties of the block it came from).
 */
public class TrackExtraData {
    public String saExtData;

    public static class Builder {
        public final TrackExtraData extraData = new TrackExtraData();

        public Builder setRefId(String refId) {
            extraData.refId = refId;
            return this;
        }

        public Builder setRefTrackId(String refTrackId) {
            extraData.refTrackId = refTrackId;
            return this;
        }

        public Builder setTrackId(String trackId) {
            extraData.trackId = trackId;
            return this;
        }

        public Builder setSourceType(int sourceType) {
            extraData.sourceType = sourceType;
            return this;
        }

        public TrackExtraData create() {
            return extraData;
        }
    }

    /** How an exposed block was shown (e.g. a market card's kind). */
    public String exposeType;

    /** The item the event is about came from this book (refId) and block (refTrackId). */
    public String refId;
    public String refTrackId;
    /** The item's own tracking data. */
    public String trackId;
    public int sourceType;

    /** The server's tracking JSON of the element the event is about. */
    public String sensorsData;
}
