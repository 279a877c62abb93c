package com.tormelin.bookread.text.textpanel;

/** One laid-out line of a paragraph: the characters [start, end) drawn from x. */
public class TypeSet {
    public int type = TXTtypeset.TYPE_TEXT;
    public int start;
    public int end;
    public float x;
    /** Index in the paragraph's text where this line starts (same as start). */
    public int offset;
}
