package com.tormelin.bookread.text.rewards;

import android.app.Activity;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.netprotocol.data.LimitFreeCardAdReductionVo;
import com.tormelin.zone.ndaction.ActionDispatcher;
import com.tormelin.zone.ndaction.ActionHandler;

/**
 * The limited free card earned by watching videos. While the videos are not all watched, a tap
 * plays the next one (the card's video link, an nd action showing a reward ad; its reward is
 * told to the callback as a success, so the card shows the new count); once the server
 * says the card can be claimed (freeReceive), a tap asks the server for it (202) for the book
 * being read. Only the server's 10000 counts as claimed.
 */
public class LimitFreeCardWorkService {

    public interface FreeCardCallBack {
        void onResult(boolean success);
    }

    public static void receive(Activity activity, LimitFreeCardAdReductionVo card, FreeCardCallBack callBack) {
        if (activity == null || card == null) {
            return;
        }
        if (!card.freeReceive) {
            if (card.videoLink != null) {
                // Each rewarded video (9088) changes the card's count: the caller refreshes as on a claim.
                ActionDispatcher.open(activity, card.videoLink, new ActionHandler(msg -> {
                    if (msg.what == 9088) {
                        callBack.onResult(true);
                    }
                    return false;
                }));
            }
            callBack.onResult(false);
            return;
        }
        BookChapterInfo chapter = activity instanceof TextViewerActivity ? ((TextViewerActivity) activity).getTextDraw().getCurrentChapterInfo() : null;
        if (chapter == null || chapter.bookId == null) {
            callBack.onResult(false);
            return;
        }
        ((TextViewerActivity) activity).getViewModel().claimLimitCardFree(chapter.bookId, card.cardType, callBack::onResult);
    }
}
