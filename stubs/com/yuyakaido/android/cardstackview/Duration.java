// Stand-in for CardStackView (not served): swipe animation length in ms.
package com.yuyakaido.android.cardstackview;

public enum Duration {
    Normal(250);

    public final int duration;

    Duration(int duration) {
        this.duration = duration;
    }
}
