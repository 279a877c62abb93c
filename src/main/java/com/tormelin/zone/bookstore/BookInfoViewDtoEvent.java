package com.tormelin.zone.bookstore;

import android.view.View;

import com.tormelin.netprotocol.ProtocolData;

/**
 * Clicks and exposures of a book shown in the store.
 */
public interface BookInfoViewDtoEvent {
    void onItemClick(View view, ProtocolData.BookInfoViewDto data);

    /** duration: how long (ms) the view has been shown. */
    void onItemExposed(View view, ProtocolData.BookInfoViewDto data, int duration);
}
