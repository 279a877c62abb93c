/*
 * Feeds the end-of-book H7 book to a bar built from a ViewStub. Each book the base class hands to
 * onDtoChanged is bound to the holder, and the bar's alpha and teardown go to the holder too. A
 * Continue from the bar reaches the AttachListener with that book.
 */
package com.tormelin.zone.bookstore;

import android.view.ViewStub;

import com.tormelin.bookshelf.H7ControllerBase;
import com.tormelin.netprotocol.ProtocolData;

/**
 * The H7 book's bar from a ViewStub (H7ViewAttachHolder: add to shelf, continue); continue tells
 * the listener, which shows the book's card.
 */
public class H7Controller extends H7ControllerBase {
    public interface AttachListener {
        void onAttached(ProtocolData.EndChapterBookInfoDto dto);
    }

    private final H7ViewAttachHolder holder;

    public H7Controller(ViewStub stub, final AttachListener listener) {
        holder = new H7ViewAttachHolder(stub, new H7ViewAttachHolder.H7ItemListener() {
            @Override
            public void onContinue(ProtocolData.EndChapterBookInfoDto dto) {
                if (listener != null) {
                    // With a null listener the event is dropped.
                    listener.onAttached(dto);
                }
            }
        });
    }

    @Override
    protected void onDtoChanged(ProtocolData.EndChapterBookInfoDto dto) {
        holder.bindData(dto);
    }

    @Override
    public void setAlpha(float alpha) {
        holder.setViewAlpha(alpha);
    }

    public void onDestroy() {
        holder.onDestroy();
    }
}
