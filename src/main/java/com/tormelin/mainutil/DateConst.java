package com.tormelin.mainutil;

/**
 * Date formats of the server's replies.
 */
public class DateConst {
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
}
