/*
 * Builds a Book from a read link. An "ndaction:" link is parsed first, its inner URL goes to
 * URLHelper.parseBook, and its params add the real id, chapter index (-1 if absent) and online
 * flag (0 if absent). Every book keeps the original link as its source.
 */
package com.tormelin.common;

import com.tormelin.bookread.book.Book;
import com.tormelin.zone.ndaction.ActionEntity;

/** The book a read link names: id (bookid), name, real id, chapter index, online flag and source. */
public class BookLoader {
    public static Book createBook(String url) {
        ActionEntity entity = url != null && url.startsWith("ndaction:") ? ActionEntity.parse(url, null) : null;
        Book parsed = URLHelper.parseBook(entity == null ? url : entity.getUrl());
        // An unparsable link still gives an empty Book, so the result is never null.
        Book book = parsed == null ? new Book() : parsed;
        if (entity != null) {
            // The link's name param fills in only when the parsed URL gave no name.
            if (book.getName() == null) {
                book.setName(entity.getParam("name"));
            }
            book.setRealId(entity.getParam("realid"));
            book.setChapterIndex(com.tormelin.mainutil.mutil.NumberUtils.parseInt(entity.getParam("chapterindex"), -1));
            book.setOnline(com.tormelin.mainutil.mutil.NumberUtils.parseInt(entity.getParam("online"), 0));
        }
        book.setSourceUrl(url);
        return book;
    }
}
