package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.TXTtypeset;
import com.tormelin.bookread.text.textpanel.TypeSet;
import com.tormelin.bookread.text.textpanel.TypesetInfo;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

/**
 * A paragraph of a chapter, typeset into lines. A page holds a piece of it: the lines
 * [startLine, endLine) (endLine -1: to the last line), laid out from y = top. Positions are
 * character offsets in the chapter text; indexes are offsets in this paragraph's text.
 */
public class TXTParagraph implements ILayout, ILocation {
    public StringBuffer textBuffer;
    public long beginPosition;
    /** Index of the paragraph in its chapter (the pIndex of paragraph comments). */
    public int index;
    public TypesetInfo typesetInfo;
    public int startLine;
    public int endLine = -1;
    public float top;
    public float lineHeight;
    public float lineGap;
    public float paragraphGap;
    public PageBitmap owner;
    public BookChapterInfo chapter;
    /** The paint the paragraph was typeset with. */
    public Paint paint;
    public final SpeechInfo speechInfo = new SpeechInfo();

    public TXTParagraph(StringBuffer text) {
        this.textBuffer = text;
    }

    public TXTParagraph(TXTParagraph other) {
        textBuffer = other.textBuffer;
        beginPosition = other.beginPosition;
        index = other.index;
        typesetInfo = other.typesetInfo;
        startLine = other.startLine;
        endLine = other.endLine;
        top = other.top;
        lineHeight = other.lineHeight;
        lineGap = other.lineGap;
        paragraphGap = other.paragraphGap;
        chapter = other.chapter;
        paint = other.paint;
    }

    /** A piece of this paragraph for a page. */
    public TXTParagraph copy() {
        return new TXTParagraph(this);
    }

    public StringBuffer getText() {
        return textBuffer;
    }

    /** The text of one line ("" for a line the paragraph does not have). */
    public String getText(int line) {
        TypeSet set = getTypeSet(line);
        return set == null ? "" : textBuffer.substring(set.start, set.end);
    }

    public int getLineCount() {
        return typesetInfo == null ? 0 : typesetInfo.lineCount;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }

    /** One past the last line of this piece. */
    public int getLineEnd() {
        return endLine == -1 ? getLineCount() : endLine;
    }

    public TypeSet getTypeSet(int line) {
        return typesetInfo == null ? null : typesetInfo.getTypeSet(line);
    }

    public long getBeginPosition() {
        return beginPosition;
    }

    public long getEndPosition() {
        return beginPosition + textBuffer.length();
    }

    /** Chapter position where the line starts. */
    public long getLinePosition(int line) {
        return beginPosition + getLineStartIndex(line);
    }

    /** Index in this paragraph where the line starts; the text length past the last line, 0 with no lines laid out. */
    public int getLineStartIndex(int line) {
        TypeSet set = getTypeSet(Math.max(0, line));
        return set != null ? set.offset : typesetInfo == null ? 0 : textBuffer.length();
    }

    /** Index where this piece's first line starts. */
    public int getStartIndex() {
        return getLineStartIndex(startLine);
    }

    public int getCharCount() {
        return textBuffer.length();
    }

    /** Chapter position of the character at index. */
    public long getOffsetAt(int index) {
        return beginPosition + index;
    }

    /** Characters from index to the paragraph's end. */
    public int getTextLength(int from) {
        return Math.max(0, textBuffer.length() - from);
    }

    /** [start, end) of the sentence holding index, ended by . ! ? or their full-width forms. */
    public int[] getSentenceBounds(int index) {
        int start = Math.max(0, Math.min(index, textBuffer.length()));
        while (start > 0 && !isSentenceEnd(textBuffer.charAt(start - 1))) {
            start--;
        }
        int end = Math.max(start, Math.min(index, textBuffer.length()));
        while (end < textBuffer.length() && !isSentenceEnd(textBuffer.charAt(end))) {
            end++;
        }
        return new int[]{start, Math.min(textBuffer.length(), end + 1)};
    }

    private static boolean isSentenceEnd(char c) {
        return c == '.' || c == '!' || c == '?' || c == '\u3002' || c == '\uff01' || c == '\uff1f';
    }

    /** The part of the text between two chapter positions. */
    public String getTextBetween(long begin, long end) {
        int from = (int) Math.max(0, begin - beginPosition);
        int to = (int) Math.min(textBuffer.length(), end - beginPosition);
        return from < to ? textBuffer.substring(from, to) : "";
    }

    public boolean isTitle() {
        return false;
    }

    /** Whether this piece holds the paragraph's last line. */
    public boolean isParagraphEnd() {
        return getLineEnd() >= getLineCount();
    }

    /** Whether the paragraph has loaded comments. */
    public boolean isLoaded() {
        return chapter != null && chapter.getParaCommentData(index) != null;
    }

    public float getOffset() {
        return top;
    }

    public SpeechInfo getSpeechInfo() {
        return speechInfo;
    }

    public boolean isDrawable() {
        return getLineCount() > 0;
    }

    public void reloadText() {
        typesetInfo = null;
    }

    public void reset() {
        top = 0;
    }

    // ---- layout on a page

    private float step(int line) {
        return lineHeight + (line + 1 < getLineCount() ? lineGap : paragraphGap);
    }

    @Override
    public float layoutLines(float xLimit, float yLimit, int pageid) {
        top = yLimit;
        return yLimit + getHeightOffset();
    }

    @Override
    public float getHeightOffset() {
        float height = 0;
        for (int line = startLine; line < getLineEnd(); line++) {
            height += step(line);
        }
        return height;
    }

    @Override
    public float getTop() {
        return top;
    }

    public float getBottom() {
        return top + getHeightOffset();
    }

    /** Top y of a line of this piece. */
    public float getLineTop(int line) {
        float y = top;
        for (int l = startLine; l < line; l++) {
            y += step(l);
        }
        return y;
    }

    /** The line of this piece at y, or -1. */
    public int lineAt(float y) {
        float lineTop = top;
        for (int line = startLine; line < getLineEnd(); line++) {
            float next = lineTop + step(line);
            if (y >= lineTop && y < next) {
                return line;
            }
            lineTop = next;
        }
        return -1;
    }

    @Override
    public boolean containsY(int chapterid, float y) {
        return y >= top && y < getBottom();
    }

    /** x of the character at index on the given line. */
    public float xAt(int line, int index, Paint paint) {
        TypeSet set = getTypeSet(line);
        if (set == null) {
            return 0;
        }
        int to = Math.max(set.start, Math.min(index, set.end));
        return set.x + paint.measureText(textBuffer, set.start, to);
    }

    /** Index of the character under x on the given line. */
    public int indexAt(int line, float x, Paint paint) {
        TypeSet set = getTypeSet(line);
        if (set == null) {
            return 0;
        }
        if (x <= set.x || set.end <= set.start) {
            return set.start;
        }
        return set.start + TXTtypeset.fitting(paint, textBuffer, set.start, set.end, x - set.x);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        List<BookNoteBean> notes = chapter == null ? null : chapter.getNoteList();
        String keywords = owner == null ? null : owner.keywords;
        float y = top;
        for (int line = startLine; line < getLineEnd(); line++) {
            TypeSet set = getTypeSet(line);
            float baseline = y + lineHeight * 0.85F;
            canvas.drawText(textBuffer, set.start, set.end, set.x, baseline, paint);
            if (notes != null) {
                for (BookNoteBean note : notes) {
                    long from = Math.max(note.getNoteBeginLocation(), getOffsetAt(set.start));
                    long to = Math.min(note.getNoteEndLocation(), getOffsetAt(set.end));
                    if (from < to) {
                        float x1 = xAt(line, (int) (from - beginPosition), paint);
                        float x2 = xAt(line, (int) (to - beginPosition), paint);
                        canvas.drawLine(x1, baseline + 4, x2, baseline + 4, paint);
                    }
                }
            }
            if (keywords != null && keywords.length() > 0) {
                String text = textBuffer.substring(set.start, set.end);
                for (int at = text.indexOf(keywords); at >= 0; at = text.indexOf(keywords, at + 1)) {
                    float x1 = xAt(line, set.start + at, paint);
                    float x2 = xAt(line, set.start + at + keywords.length(), paint);
                    canvas.drawLine(x1, baseline + 2, x2, baseline + 2, paint);
                }
            }
            y += step(line);
        }
        ProtocolData.Response_31002_Item comment = chapter == null || !isParagraphEnd() ? null : chapter.getParaCommentData(index);
        if (comment != null && getLineCount() > 0) {
            int last = getLineCount() - 1;
            float x = xAt(last, getTypeSet(last).end, paint) + lineHeight * 0.6F;
            float cy = getLineTop(last) + lineHeight / 2;
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(x, cy, lineHeight * 0.45F, paint);
            paint.setStyle(style);
            float size = paint.getTextSize();
            paint.setTextSize(size * 0.5F);
            String count = String.valueOf(comment.count);
            canvas.drawText(count, x - paint.measureText(count) / 2, cy + size * 0.18F, paint);
            paint.setTextSize(size);
        }
    }

    public void recycle() {
        owner = null;
    }

    /** Reading-aloud state of the paragraph: below 0 until it has been read. */
    public static class SpeechInfo {
        public int state = -1;
        public Object tag;

        public Object getTag() {
            return tag;
        }
    }
}
