/*
 * Receives HalfScreenAction objects, with separate entry points for clicks and for other handling.
 */
package com.tormelin.bookread.text.readfile;

public interface HalfScreenActionHandler {
    void handleAction(HalfScreenAction action);

    void handleActionClick(HalfScreenAction action);
}
