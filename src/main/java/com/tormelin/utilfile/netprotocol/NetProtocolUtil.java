package com.tormelin.utilfile.netprotocol;

/**
 * Reads numbers the server sends as text.
 */
public class NetProtocolUtil {
    /** The number in the text ("12", " 7 "), 0 when there is none. */
    public static int formatNum(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
