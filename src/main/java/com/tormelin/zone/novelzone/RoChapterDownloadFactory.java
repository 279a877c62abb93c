package com.tormelin.zone.novelzone;

/**
 * Hands out the reader's chapter download. The reader installs it with setLoader; until then
 * there is none and chapter pushes download nothing.
 */
public class RoChapterDownloadFactory {
    private static volatile ROChapterLoader loader;

    public static void setLoader(ROChapterLoader chapterLoader) {
        loader = chapterLoader;
    }

    /** The loader for the book's chapters, or null while the reader has installed none. */
    public static ROChapterLoader getLoader(String bookId) {
        return loader;
    }
}
