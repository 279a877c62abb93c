/*
 * Copies the fields DtoFrameView needs from a Response141 into a new DtoResult. The book list and
 * vip data are the same objects as in the response, not copies.
 */
package com.tormelin.dto;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Turns a channel page's reply into the rows DtoFrameView shows.
 */
public class DtoResultConverter {
    public static ProtocolData.DtoResult convert(ProtocolData.Response141 response) {
        ProtocolData.DtoResult result = new ProtocolData.DtoResult();
        result.resultState = response.resultState;
        result.errMsg = response.errMsg;
        result.vipData = response.vip;
        result.bookList = response.bookList;
        result.pageIndex = response.pageIndex;
        result.hasMore = response.hasMore;
        return result;
    }
}
