package com.tormelin.reader.draw;

/** Told when the reading view shows another page (index: 0 a fresh start, 1 back, 2 on). */
public interface PageSwitchListener {
    void onPageSwitched(int index);
}
