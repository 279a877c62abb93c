package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.text.textpanel.TypesetConfig;
import com.tormelin.bookread.text.textpanel.TypesetInfo;

/** A paragraph laid out as one block that is never split across pages (a title, a notice). */
public class OneLineParagraph extends TXTParagraph {

    public OneLineParagraph(StringBuffer text) {
        super(text);
    }

    public OneLineParagraph(OneLineParagraph other) {
        super(other);
    }

    /** Kept whole: every page shows the same block. */
    @Override
    public TXTParagraph copy() {
        return this;
    }

    /** A block shown with the text but not part of it: it takes no room in the chapter's positions. */
    @Override
    public long getEndPosition() {
        return beginPosition;
    }

    @Override
    public String getTextBetween(long begin, long end) {
        return "";
    }

    public int getLeftMargin() {
        return TypesetConfig.leftPadding;
    }

    public int getRightMargin() {
        return TypesetConfig.rightPadding;
    }

    public void recycleTypesetInfo(TypesetInfo info) {
        if (info != null && info == typesetInfo) {
            typesetInfo = null;
        }
    }
}
