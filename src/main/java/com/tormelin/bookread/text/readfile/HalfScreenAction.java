package com.tormelin.bookread.text.readfile;

/** An action asked for from the pay panel's half-screen rows: its type (5: open ndAction) and link. */
public class HalfScreenAction {
    public int type;
    public String ndAction;

    public HalfScreenAction(int type) {
        this.type = type;
    }
}
