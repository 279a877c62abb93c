package com.tormelin.bookread.text;

import java.util.ArrayList;

/** Pulls past either end of the text since the last page turn (the distances, in px). */
public class BookExcursionStateList extends ArrayList<Integer> {
    public void reset() {
        clear();
    }
}
