package com.tormelin.zone;

import java.io.File;

/**
 * A book's name from its local file when its links do not carry it.
 */
public class BookExtension {
    /** The file's name without its extension; the book id when there is no file. */
    public static String getBookName(String bookId, String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return bookId;
        }
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
