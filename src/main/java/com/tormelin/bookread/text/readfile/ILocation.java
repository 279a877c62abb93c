package com.tormelin.bookread.text.readfile;

/** Where a laid-out paragraph sits on its page. */
public interface ILocation {
    float getTop();

    boolean containsY(int chapterid, float y);
}
