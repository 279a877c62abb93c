package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.ApplicationInit;
import com.tormelin.R;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterTitleParagraph;
import com.tormelin.bookread.text.readfile.TXTParagraph;
import com.tormelin.setting.SettingContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays a chapter's text out: paragraphs are broken into lines with Paint.breakText within the
 * text width, and the lines are cut into pages of the text height. A chapter is typeset once per
 * font setting and size; its pages are then built on demand from the recorded page starts.
 */
public class TXTtypeset {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_ELLIPSIS = 1;

    private final Paint paint;
    private int width;
    private int height;
    private int textStyle;
    private int fontStyle;
    private boolean indent = true;
    private int textFormat;
    private int skinType;
    /** Bumped whenever the size or font changes, so stale chapter layouts are redone. */
    private int version;

    public TXTtypeset(Paint paint) {
        this.paint = paint;
    }

    public void setPageSize(int width, int height) {
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            version++;
        }
    }

    /** Called after the font settings changed. */
    public void invalidate() {
        version++;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Paint getPaint() {
        return paint;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public boolean isIndent() {
        return indent;
    }

    public void setIndent(boolean indent) {
        this.indent = indent;
    }

    public int getTextFormat() {
        return textFormat;
    }

    public void setTextFormat(int textFormat) {
        this.textFormat = textFormat;
    }

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }

    /** The text without its leading blanks (ASCII and full-width spaces, tabs). */
    public static StringBuffer removeIndent(StringBuffer text) {
        int i = 0;
        while (i < text.length() && (Character.isWhitespace(text.charAt(i)) || text.charAt(i) == '\u3000')) {
            i++;
        }
        return new StringBuffer(text.substring(i));
    }

    /**
     * Breaks text[start..] into lines that fit the text width less indentWidth. With
     * firstLineIndent (and indenting on) the first line starts two character widths further in.
     * A line that would end inside a word is ended at the word's start when the line has a space.
     */
    public TypesetInfo typeset(CharSequence text, int start, boolean firstLineIndent, int indentWidth) {
        TypesetInfo info = new TypesetInfo();
        int left = TypesetConfig.leftPadding + indentWidth;
        float maxWidth = Math.max(1, width - TypesetConfig.leftPadding - TypesetConfig.rightPadding - indentWidth);
        float firstIndent = firstLineIndent && indent ? paint.measureText("\u3000\u3000") : 0;
        int length = text.length();
        int pos = start;
        while (pos < length) {
            float lineIndent = info.lineCount == 0 ? firstIndent : 0;
            float available = maxWidth - lineIndent;
            int count = fitting(paint, text, pos, length, available);
            int end = pos + count;
            if (end < length && isWordChar(text.charAt(end)) && isWordChar(text.charAt(end - 1))) {
                int space = end - 1;
                while (space > pos && text.charAt(space) != ' ') {
                    space--;
                }
                if (space > pos) {
                    end = space + 1;
                }
            }
            TypeSet set = new TypeSet();
            set.start = pos;
            set.offset = pos;
            set.end = end;
            set.x = left + lineIndent;
            info.addLine(set);
            pos = end;
            while (pos < length && text.charAt(pos) == ' ') {
                pos++;
            }
        }
        return info;
    }

    /** How many characters from start fit in width (at least one), by breakText checked with measureText. */
    public static int fitting(Paint paint, CharSequence text, int start, int end, float width) {
        int count = Math.max(1, Math.min(paint.breakText(text, start, end, true, width, null), end - start));
        while (count > 1 && paint.measureText(text, start, start + count) > width) {
            count--;
        }
        return count;
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) && c < 0x2E80;
    }

    /** Height of one text line (the font size); lines are separated by the line spacing. */
    public float getLineHeight() {
        return paint.getTextSize();
    }

    /** Height available to text on one page. */
    public float getTextHeight() {
        return height - TypesetConfig.topPadding - TypesetConfig.bottomPadding;
    }

    /** The chapter typeset for the current size and font; built on first use. */
    public ChapterLayout layout(BookChapterInfo info) {
        ChapterLayout layout = info.layout;
        if (layout != null && layout.version == version) {
            return layout;
        }
        layout = new ChapterLayout(info, version);
        SettingContent settings = SettingContent.getInstance();
        float lineHeight = getLineHeight();
        float lineGap = settings.getLineSpacing();
        float paragraphGap = settings.getParagraphSpacing();
        String name = info.chapterName == null || info.chapterName.trim().isEmpty() ? String.valueOf(info.chapterIndex + 1) : info.chapterName;
        ChapterTitleParagraph title = new ChapterTitleParagraph(new StringBuffer(name), this);
        title.index = -1;
        layout.paragraphs.add(title);
        if (info.needsPurchase()) {
            // A charged chapter shows its title and preview lines; the pay panel takes the rest.
            String preview = info.getAmountNotEnough() == null ? null : info.getAmountNotEnough().fewLines;
            if (preview != null && preview.length() > 0) {
                addParagraph(layout, new StringBuffer(preview), 0, 0, lineHeight, lineGap, paragraphGap);
            }
        } else {
            String content = info.getChapterContent();
            int begin = 0;
            int index = 0;
            while (begin <= content.length() && content.length() > 0) {
                int end = content.indexOf('\n', begin);
                if (end < 0) {
                    end = content.length();
                }
                StringBuffer text = removeIndent(new StringBuffer(content.substring(begin, end)));
                if (text.toString().trim().length() > 0) {
                    int skipped = content.substring(begin, end).indexOf(text.charAt(0));
                    addParagraph(layout, text, begin + Math.max(0, skipped), index++, lineHeight, lineGap, paragraphGap);
                }
                begin = end + 1;
            }
            if (info.authorWord != null && info.authorWord.content != null && !info.authorWord.content.isEmpty()) {
                String word = ApplicationInit.appContext.getString(R.string.reader_author_word, info.authorWord.content);
                addParagraph(layout, new StringBuffer(word), content.length(), -2, lineHeight, lineGap, paragraphGap);
            }
        }
        info.totalLength = info.needsPurchase() ? 0 : info.getChapterContent().length();
        paginate(layout);
        info.layout = layout;
        return layout;
    }

    private void addParagraph(ChapterLayout layout, StringBuffer text, long begin, int index, float lineHeight, float lineGap, float paragraphGap) {
        TXTParagraph paragraph = new TXTParagraph(text);
        paragraph.beginPosition = begin;
        paragraph.index = index;
        paragraph.lineHeight = lineHeight;
        paragraph.lineGap = lineGap;
        paragraph.paragraphGap = paragraphGap;
        paragraph.chapter = layout.info;
        paragraph.paint = paint;
        paragraph.typesetInfo = typeset(text, 0, true, 0);
        layout.paragraphs.add(paragraph);
    }

    /** Records where each page starts: a paragraph index and a line of it. */
    private void paginate(ChapterLayout layout) {
        float textHeight = getTextHeight();
        float y = 0;
        layout.pageStarts.add(new int[]{0, 0});
        List<TXTParagraph> paragraphs = layout.paragraphs;
        for (int p = 0; p < paragraphs.size(); p++) {
            TXTParagraph paragraph = paragraphs.get(p);
            if (paragraph.isTitle()) {
                y += paragraph.layoutLines(0, y, 0) - y;
                continue;
            }
            int lines = paragraph.getLineCount();
            for (int line = 0; line < lines; line++) {
                float step = paragraph.lineHeight + (line + 1 < lines ? paragraph.lineGap : paragraph.paragraphGap);
                if (y + paragraph.lineHeight > textHeight && y > 0) {
                    layout.pageStarts.add(new int[]{p, line});
                    y = 0;
                }
                y += step;
            }
        }
    }

    /** Page pageIndex of the chapter, with its paragraphs cut to the lines on it. */
    public PageBitmap makePage(BookChapterInfo info, int pageIndex) {
        ChapterLayout layout = layout(info);
        pageIndex = Math.max(0, Math.min(pageIndex, layout.pageStarts.size() - 1));
        int[] from = layout.pageStarts.get(pageIndex);
        int[] to = pageIndex + 1 < layout.pageStarts.size() ? layout.pageStarts.get(pageIndex + 1) : null;
        PageBitmap page = new PageBitmap();
        page.chapterInfo = info;
        page.pageIndex = pageIndex;
        page.pageCount = layout.pageStarts.size();
        page.width = width;
        page.isChapterEnd = to == null;
        page.wholePage = info.needsPurchase();
        page.showAttachView = info.needsPurchase();
        float y = TypesetConfig.topPadding;
        int lastParagraph = to == null ? layout.paragraphs.size() - 1 : (to[1] == 0 ? to[0] - 1 : to[0]);
        for (int p = from[0]; p <= lastParagraph; p++) {
            TXTParagraph source = layout.paragraphs.get(p);
            TXTParagraph piece = source.copy();
            piece.owner = page;
            piece.startLine = p == from[0] ? from[1] : 0;
            piece.endLine = to != null && p == to[0] ? to[1] : -1;
            y = piece.layoutLines(0, y, pageIndex);
            page.paragraphs.add(piece);
        }
        page.contentHeight = y + TypesetConfig.bottomPadding;
        // The gap after a page's last line may pass the view's height: a page is never taller than the view.
        page.height = page.isChapterEnd && !page.wholePage && SettingContent.getInstance().turnMode == 0 ? Math.min(page.contentHeight, height) : height;
        page.ready = true;
        return page;
    }

    /** The page of the chapter that holds the given chapter position. */
    public int pageOf(BookChapterInfo info, long position) {
        ChapterLayout layout = layout(info);
        int found = 0;
        for (int i = 0; i < layout.pageStarts.size(); i++) {
            int[] start = layout.pageStarts.get(i);
            TXTParagraph paragraph = layout.paragraphs.get(start[0]);
            long at = paragraph.isTitle() ? 0 : paragraph.getLinePosition(start[1]);
            if (at <= position || i == 0) {
                found = i;
            } else {
                break;
            }
        }
        return found;
    }

    /** A chapter typeset for one size and font. */
    public static class ChapterLayout {
        public final BookChapterInfo info;
        public final int version;
        public final List<TXTParagraph> paragraphs = new ArrayList<>();
        public final List<int[]> pageStarts = new ArrayList<>();

        ChapterLayout(BookChapterInfo info, int version) {
            this.info = info;
            this.version = version;
        }
    }
}
