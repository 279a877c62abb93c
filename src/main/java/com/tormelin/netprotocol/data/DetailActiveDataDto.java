package com.tormelin.netprotocol.data;

/**
 * An offer that runs out: the server sends the seconds left (countDown), the client keeps the
 * moment it ends (localEndTime, ms) from when the reply was read.
 */
public class DetailActiveDataDto {
    public long countDown;
    public transient long localEndTime;

    public long getCountDown() {
        return countDown;
    }

    /** Called by the JSON reader: the end is counted from now. */
    public void setCountDown(long seconds) {
        countDown = seconds;
        localEndTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0;
    }
}
