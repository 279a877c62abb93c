package com.tormelin.bookread.text.textpanel;

/** The screen height the reader lays pages out for (a fixed height when set, else -1). */
public class DisplayInfoHelper {
    private static final DisplayInfoHelper INSTANCE = new DisplayInfoHelper();
    private int screenHeight = -1;

    public static DisplayInfoHelper getInstance() {
        return INSTANCE;
    }

    public void setScreenHeight(int height) {
        screenHeight = height;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
