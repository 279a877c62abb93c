package com.tormelin.bookdetail.data;

import com.tormelin.BookShelf;
import com.tormelin.netprotocol.ProtocolData;

/**
 * A book on the detail screen: what the list it came from knew of it (bookDefault), and its
 * detail (148) once loaded. Whether it is on the shelf is one value, the detail's
 * navigation.hasCollect.
 */
public class BookDetailData {
    public ProtocolData.BookInfoViewDto bookDefault;
    public ProtocolData.Response148 detailInfo;
    /** Lines the title may take: one when several books are swiped through, else two. */
    public int nameMaxLines = 2;

    public BookDetailData(ProtocolData.BookInfoViewDto bookDefault) {
        this.bookDefault = bookDefault;
    }

    public ProtocolData.Response148 getDetailInfo() {
        return detailInfo;
    }

    /** Keeps the detail; a book the local shelf holds counts as collected. */
    public void setDetail(ProtocolData.Response148 detail) {
        detailInfo = detail;
        if (detail != null && detail.navigation != null && bookDefault != null
                && BookShelf.isInShelf(String.valueOf(bookDefault.bookId))) {
            detail.navigation.hasCollect = true;
        }
    }

    public void checkBookNameLine(boolean isMultipleBooks) {
        nameMaxLines = isMultipleBooks ? 1 : 2;
    }

    public boolean isInShelf() {
        return detailInfo != null && detailInfo.navigation != null && detailInfo.navigation.hasCollect;
    }

    public void setInShelf(boolean inShelf) {
        if (detailInfo != null && detailInfo.navigation != null) {
            detailInfo.navigation.hasCollect = inShelf;
        }
    }
}
