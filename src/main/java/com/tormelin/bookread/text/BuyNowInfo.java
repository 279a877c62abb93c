package com.tormelin.bookread.text;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.netprotocol.ProtocolData;

/** The buy-now offer (200186) fetched for a charged chapter, with the chapter it belongs to. */
public class BuyNowInfo {
    public final BookChapterInfo chapter;
    public final ProtocolData.Response_200186 response;

    public BuyNowInfo(BookChapterInfo chapter, ProtocolData.Response_200186 response) {
        this.chapter = chapter;
        this.response = response;
    }
}
