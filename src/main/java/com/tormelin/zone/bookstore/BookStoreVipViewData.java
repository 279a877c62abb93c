package com.tormelin.zone.bookstore;

import com.tormelin.netprotocol.data.UserBookStoreVipVo;

/**
 * The VIP row above a channel's blocks.
 */
public class BookStoreVipViewData extends BookStoreData1 {
    public UserBookStoreVipVo vipInfo;

    /** The argument is BookStoreData's, unused as in BookStoreData1(int); the row is always TYPE_VIP. */
    public BookStoreVipViewData(int viewType) {
        super(TYPE_VIP, null);
    }
}
