package com.tormelin.netprotocol.data;

import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

/**
 * A block of the detail page under its header: a list of books, or (header style S9/S10) the
 * comments.
 */
public class DetailListViewDto {
    public Header header;
    public ArrayList<ProtocolData.BookInfoViewDto> books;
    public DetailCommentDto comments;

    public static class Header {
        public String id;
        public String style;
        public String title;
    }
}
