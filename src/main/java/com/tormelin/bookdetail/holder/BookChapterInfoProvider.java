package com.tormelin.bookdetail.holder;

/**
 * Marks a screen that shows a book's chapter info (the reader's page) rather than the detail
 * page: the market cards there follow the reading theme's colours.
 */
public interface BookChapterInfoProvider {
}
