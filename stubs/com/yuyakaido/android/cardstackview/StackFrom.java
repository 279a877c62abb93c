// Stand-in for CardStackView (not served): where the cards behind the top one peek out (None: right
// behind it; Top/Bottom: each one translation interval further up/down).
package com.yuyakaido.android.cardstackview;

public enum StackFrom {
    None(0), Top(-1), Bottom(1);

    final int sign;

    StackFrom(int sign) {
        this.sign = sign;
    }
}
