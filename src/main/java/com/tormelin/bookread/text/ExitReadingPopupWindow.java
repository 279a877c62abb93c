package com.tormelin.bookread.text;

import com.tormelin.netprotocol.ProtocolData;

/** The exit-reading popup (recommended books shown when leaving the reader). */
public class ExitReadingPopupWindow {
    /** What the reader hears back: the popup closed, or a book was chosen to read. */
    public interface Listener {
        void onCancel();

        void onReadBook(ProtocolData.Response_400262_BookInfo book);
    }
}
