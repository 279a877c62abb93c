package com.tormelin.bookread.text.readfile;

/** The book's introduction shown before its first chapter; pages holding it count as a chapter start. */
public class BookBriefInfoParagraph extends OneLineParagraph {
    public BookBriefInfoParagraph(StringBuffer text) {
        super(text);
    }
}
