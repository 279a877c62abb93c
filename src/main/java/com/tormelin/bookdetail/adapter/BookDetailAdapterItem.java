package com.tormelin.bookdetail.adapter;

import com.tormelin.netprotocol.data.DetailListViewDto;

/** One row of a detail page: the header, or a block (books or comments) of the detail. */
public class BookDetailAdapterItem {
    public int itemType;
    public DetailListViewDto listData;
}
