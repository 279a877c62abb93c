package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.alibaba.fastjson.JSONObject;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.favorite.data.BookNoteBean;

import java.util.LinkedList;

/**
 * One page of laid-out text: the paragraph pieces on it (in page coordinates, y from the page
 * top), its chapter, its size and, once placed, its top on screen and its neighbours. It draws
 * straight onto the canvas it is given.
 */
public class PageBitmap {
    private static int nextId = 1;

    public final int id;
    public BookChapterInfo chapterInfo;
    /** Index of the page in its chapter, and the chapter's page count. */
    public int pageIndex;
    public int pageCount;
    public final LinkedList<TXTParagraph> paragraphs = new LinkedList<>();
    public int width;
    public float height;
    /** y below the last line, bottom padding included. */
    public float contentHeight;
    /** Top of the page on screen (scroll mode). */
    public float top;
    /** Room above the page's first line that belongs to the page before it (0: none). */
    public float topOffset;
    public boolean ready;
    public boolean isChapterEnd;
    public boolean loading;
    public boolean drawn;
    public boolean inView;
    public boolean exposed;
    /** The page is taken by one panel (a charged chapter's pay panel) rather than text. */
    public boolean wholePage;
    public boolean showAttachView;
    public int pageNumber;
    public PageBitmap prev;
    public PageBitmap next;
    public PagebitmapAttachView attachView;
    public String keywords;
    private int drawVersion;
    private PageInvalidate invalidator;

    public PageBitmap() {
        synchronized (PageBitmap.class) {
            id = nextId++;
        }
    }

    public LinkedList<TXTParagraph> getParagraphs() {
        return paragraphs;
    }

    public BookChapterInfo getChapterInfo() {
        return chapterInfo;
    }

    public TXTParagraph getHeadParagraph() {
        return paragraphs.isEmpty() ? null : paragraphs.getFirst();
    }

    public boolean containsParagraph(Class<? extends TXTParagraph> type) {
        for (TXTParagraph paragraph : paragraphs) {
            if (type.isInstance(paragraph)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasContent() {
        return !paragraphs.isEmpty();
    }

    public boolean isWholePage() {
        return wholePage;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getBottom() {
        return top + height;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public boolean isInView() {
        return inView;
    }

    public void setInView(boolean inView) {
        this.inView = inView;
    }

    /** Chapter position where the page's text starts (its first text line). */
    public long getStartLocation() {
        for (TXTParagraph paragraph : paragraphs) {
            if (!paragraph.isTitle()) {
                return paragraph.getLinePosition(paragraph.getStartLine());
            }
        }
        return 0L;
    }

    /** Chapter position just past the page's last character. */
    public long getEndLocation() {
        for (int i = paragraphs.size() - 1; i >= 0; i--) {
            TXTParagraph paragraph = paragraphs.get(i);
            if (!paragraph.isTitle()) {
                return paragraph.getLinePosition(paragraph.getLineEnd());
            }
        }
        return 0L;
    }

    public long getParagraphPosition(int paragraphIndex) {
        if (paragraphIndex < 0 || paragraphIndex >= paragraphs.size()) {
            return 0L;
        }
        TXTParagraph paragraph = paragraphs.get(paragraphIndex);
        return paragraph.getLinePosition(paragraph.getStartLine());
    }

    /** Characters of text on the page. */
    public int getCharCount() {
        int count = 0;
        for (TXTParagraph paragraph : paragraphs) {
            if (!paragraph.isTitle()) {
                count += paragraph.getLineStartIndex(paragraph.getLineEnd()) - paragraph.getStartIndex();
            }
        }
        return count;
    }

    /** Index of the paragraph holding the chapter position, or -1. */
    public int findIndex(long position) {
        for (int i = 0; i < paragraphs.size(); i++) {
            TXTParagraph paragraph = paragraphs.get(i);
            if (!paragraph.isTitle() && position >= paragraph.getBeginPosition() && position < paragraph.getEndPosition()) {
                return i;
            }
        }
        return -1;
    }

    /** The paragraph, line and line start at page y (the nearest ones above or below the text). */
    public ParaInfo findParaInfo(float y) {
        ParaInfo info = new ParaInfo();
        if (paragraphs.isEmpty()) {
            return info;
        }
        int found = paragraphs.size() - 1;
        for (int i = 0; i < paragraphs.size(); i++) {
            if (y < paragraphs.get(i).getBottom()) {
                found = i;
                break;
            }
        }
        TXTParagraph paragraph = paragraphs.get(found);
        int line = paragraph.lineAt(y);
        if (line < 0) {
            line = y < paragraph.getTop() ? paragraph.getStartLine() : Math.max(paragraph.getStartLine(), paragraph.getLineEnd() - 1);
        }
        info.paragraphIndex = found;
        info.lineIndex = line;
        info.offset = paragraph.getLineStartIndex(line);
        return info;
    }

    private TXTParagraph paragraphAt(float y) {
        for (TXTParagraph paragraph : paragraphs) {
            if (y >= paragraph.getTop() && y < paragraph.getBottom()) {
                return paragraph;
            }
        }
        return null;
    }

    /** Top of the text line at y (y itself between lines). */
    public float lineTopAt(float y) {
        TXTParagraph paragraph = paragraphAt(y);
        int line = paragraph == null ? -1 : paragraph.lineAt(y);
        return line < 0 ? y : paragraph.getLineTop(line);
    }

    /** Bottom of the text line at y (y itself between lines). */
    public float lineBottomAt(float y) {
        TXTParagraph paragraph = paragraphAt(y);
        int line = paragraph == null ? -1 : paragraph.lineAt(y);
        return line < 0 ? y : paragraph.getLineTop(line) + paragraph.lineHeight;
    }

    /** Whether y falls inside a text line rather than on its top edge. */
    public boolean isLineCut(float y) {
        return lineTopAt(y) < y && y < lineBottomAt(y);
    }

    /** Whether there is a text line at page y. */
    public boolean hasTextAt(float y) {
        TXTParagraph paragraph = paragraphAt(y);
        return paragraph != null && paragraph.lineAt(y) >= 0;
    }

    /** Whether (x, y) falls on text; readID is the caller's tag and is not used for the test. */
    public boolean hitTest(float x, float y, int readID) {
        return x >= TypesetConfig.leftPadding && x <= width - TypesetConfig.rightPadding && hasTextAt(y);
    }

    /** The text of the saved note under (x, y) on the paragraph at paragraphIndex, else "". */
    public String getTextAt(int paragraphIndex, float x, float y) {
        if (paragraphIndex < 0 || paragraphIndex >= paragraphs.size() || !hitTest(x, y, 0) || chapterInfo == null
                || chapterInfo.getNoteList() == null) {
            return "";
        }
        TXTParagraph paragraph = paragraphs.get(paragraphIndex);
        int line = paragraph.lineAt(y);
        if (line < 0 || paragraph.isTitle()) {
            return "";
        }
        long at = paragraph.getOffsetAt(paragraph.indexAt(line, x, paragraph.paint));
        for (BookNoteBean note : chapterInfo.getNoteList()) {
            if (at >= note.getNoteBeginLocation() && at < note.getNoteEndLocation()) {
                return note.text == null ? paragraph.getTextBetween(note.getNoteBeginLocation(), note.getNoteEndLocation()) : note.text;
            }
        }
        return "";
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
        invalidate();
    }

    public void setInvalidate(PageInvalidate invalidator) {
        this.invalidator = invalidator;
    }

    public int getDrawVersion() {
        return drawVersion;
    }

    /** Asks for a redraw of this page. */
    public void invalidate() {
        drawVersion++;
        if (invalidator != null) {
            invalidator.invalidatePageBitmap(this);
        }
    }

    /** The page's text must be laid out again (font or size changed); it is no longer ready. */
    public void invalidateContent() {
        ready = false;
        drawVersion++;
    }

    public void onAttached() {
        drawn = false;
        exposed = false;
    }

    public void expose() {
        exposed = true;
    }

    public void refreshView() {
        if (attachView != null) {
            attachView.bind(this);
        }
    }

    public void cancel() {
        loading = false;
    }

    public void clearContent() {
        paragraphs.clear();
    }

    public void recycle() {
        clearContent();
        ready = false;
        prev = null;
        next = null;
        invalidator = null;
    }

    public void draw(Canvas canvas, Paint paint, float x, float y) {
        canvas.save();
        canvas.translate(x, y);
        for (TXTParagraph paragraph : paragraphs) {
            paragraph.draw(canvas, paint);
        }
        canvas.restore();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("chapter", chapterInfo == null ? -1 : chapterInfo.chapterIndex);
        json.put("page", pageIndex);
        json.put("height", height);
        json.put("paragraphs", paragraphs.size());
        json.put("start", getStartLocation());
        return json;
    }

    /** Where an offset on the page falls: a paragraph, a line of it, and where that line starts. */
    public static class ParaInfo {
        public int paragraphIndex;
        public int lineIndex;
        public int offset;
    }
}
