package com.tormelin.favorite.data;

/** A note on a stretch of a chapter: chapter positions [begin, end), the text and the reader's comment. */
public class BookNoteBean {
    public String bookId;
    public int chapterIndex;
    public String chapterName;
    private long noteBeginLocation;
    private long noteEndLocation;
    private int color;
    /** The selected text. */
    public String text;
    /** What the reader wrote about it. */
    public String note;
    public long time;

    public long getNoteBeginLocation() {
        return noteBeginLocation;
    }

    public void setNoteBeginLocation(long location) {
        this.noteBeginLocation = location;
    }

    public long getNoteEndLocation() {
        return noteEndLocation;
    }

    public void setNoteEndLocation(long location) {
        this.noteEndLocation = location;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
