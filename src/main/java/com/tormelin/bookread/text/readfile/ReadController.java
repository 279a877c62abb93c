package com.tormelin.bookread.text.readfile;

/**
 * Where the reader stands: the chapter open and the paragraph being read; its text is what a
 * report about "the current text" quotes.
 */
public class ReadController {
    public final BookChapterInfo chapterInfo;
    public int paragraphIndex;

    public ReadController(BookChapterInfo chapterInfo, int paragraphIndex) {
        this.chapterInfo = chapterInfo;
        this.paragraphIndex = paragraphIndex;
    }

    public BookChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    /** The current paragraph's text ("" when the chapter has no such paragraph). */
    public CharSequence getCurrentText() {
        String[] paragraphs = chapterInfo.getChapterContent().split("\n");
        return paragraphIndex >= 0 && paragraphIndex < paragraphs.length ? paragraphs[paragraphIndex].trim() : "";
    }
}
