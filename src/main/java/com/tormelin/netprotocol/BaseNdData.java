package com.tormelin.netprotocol;

/** Fields every server response carries. */
public class BaseNdData {
    /** 10000 is success; other values are the server's error codes (errMsg tells why). */
    public int resultState;
    public String errMsg;
    /** Seconds the response stays fresh in a cache; 0 means no refresh interval. */
    public int nextUpdateTimeSpan;
    /** Client side: when a cached copy expires (ms), 0 for never. */
    public transient long cacheExpireTime;
}
