package com.tormelin.share;

/** Share targets as the server's share report (3007, ShareTo) counts them. */
public class ShareConst {
    /** The server's code of a share target: the target's own code; an unknown (negative) one is 0. */
    public static int getShareTo(int shareTo) {
        return Math.max(shareTo, 0);
    }
}
