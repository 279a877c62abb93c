// Stand-in for CardStackView (not served): what CardStackLayoutManager tells about the top card.
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {
    /** While the top card is dragged; ratio 0..1 of the way to a full swipe. */
    void onCardDragging(Direction direction, float ratio);

    void onCardSwiped(Direction direction);

    void onCardRewound();

    /** A drag let go short of the swipe threshold: the card went back. */
    void onCardCanceled();

    void onCardAppeared(View view, int position);

    void onCardDisappeared(View view, int position);
}
