package com.tormelin.bookread.text;

import com.tormelin.ApplicationInit;

import java.io.File;

/**
 * Reader set-up at start-up: the folder chapters are cached in.
 */
public class ReadInit {
    public static File chapterDir;

    public static void init() {
        chapterDir = new File(ApplicationInit.appContext.getFilesDir(), "chapters");
        chapterDir.mkdirs();
    }
}
