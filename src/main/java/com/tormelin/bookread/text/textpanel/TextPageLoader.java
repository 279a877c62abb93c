package com.tormelin.bookread.text.textpanel;

import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.setting.SettingContent;

/**
 * Supplies TextDraw with pages (PageBitmapHolder.onPageLoaded) from the typesetter: the page to
 * open at, then the pages around the current one, crossing into the neighbouring chapters. A
 * chapter that is not loaded yet is asked for through the ChapterSource; fill() runs again when it
 * arrives.
 */
public class TextPageLoader {

    /** The chapters of the open book. */
    public interface ChapterSource {
        /** The chapter if it is loaded; otherwise null, and it is loaded in the background. */
        BookChapterInfo getChapter(int index);

        /** How many chapters the book has (-1 while unknown). */
        int getChapterCount();
    }

    private final TextDraw view;
    private final TXTtypeset typesetter;
    private final ChapterSource source;
    private BookChapterInfo pendingChapter;
    private long pendingPosition;

    public TextPageLoader(TextDraw view, TXTtypeset typesetter, ChapterSource source) {
        this.view = view;
        this.typesetter = typesetter;
        this.source = source;
    }

    public TXTtypeset getTypesetter() {
        return typesetter;
    }

    /**
     * The view's size: pages are laid out for it. A chapter opened before the size was known is
     * shown now; otherwise the pages are laid out again where the reader is.
     */
    public void setPageSize(int width, int height) {
        typesetter.setPageSize(width, height);
        if (pendingChapter != null) {
            BookChapterInfo chapter = pendingChapter;
            pendingChapter = null;
            open(chapter, pendingPosition);
        } else {
            relayout();
        }
    }

    /** Shows the chapter from the page holding position, dropping the pages shown before. */
    public void open(BookChapterInfo chapter, long position) {
        if (typesetter.getWidth() <= 0 || typesetter.getHeight() <= 0) {
            pendingChapter = chapter;
            pendingPosition = position;
            return;
        }
        view.clearPages();
        view.tailReached = false;
        view.headReached = false;
        PageBitmap page = typesetter.makePage(chapter, typesetter.pageOf(chapter, position));
        view.onPageLoaded(null, page, true);
        fill();
    }

    /** Lays the pages out again (new size or font) from where the reader is. */
    public void relayout() {
        PageBitmap current = view.getCurrentPage(false);
        if (current == null || current.getChapterInfo() == null) {
            return;
        }
        BookChapterInfo chapter = current.getChapterInfo();
        long position = current.getStartLocation();
        chapter.layout = null;
        open(chapter, position);
    }

    /** Loads the pages missing around the current one. */
    public void fill() {
        CircularArray<PageBitmap> pages = view.getPageBitmaps();
        if (pages.size() == 0) {
            return;
        }
        if (SettingContent.getInstance().turnMode == 1) {
            for (int i = 3; i <= 4; i++) {
                PageBitmap before = pages.get(i - 1);
                if (pages.get(i) != null) {
                    continue;
                }
                PageBitmap next = before == null ? null : after(before);
                if (next == null || !view.onPageLoaded(before, next, true)) {
                    break;
                }
            }
            for (int i = 1; i >= 0; i--) {
                PageBitmap after = pages.get(i + 1);
                if (pages.get(i) != null) {
                    continue;
                }
                PageBitmap previous = after == null ? null : before(after);
                if (previous == null || !view.onPageLoaded(after, previous, false)) {
                    break;
                }
            }
            return;
        }
        int height = Math.max(1, view.getHeight());
        for (int i = 0; i < 5; i++) {
            PageBitmap last = pages.getLast();
            if (last.getBottom() >= height * 2) {
                break;
            }
            PageBitmap next = after(last);
            if (next == null || !view.onPageLoaded(last, next, true)) {
                break;
            }
        }
        for (int i = 0; i < 5; i++) {
            PageBitmap first = pages.getFirst();
            if (first.getTop() <= -height) {
                break;
            }
            PageBitmap previous = before(first);
            if (previous == null || !view.onPageLoaded(first, previous, false)) {
                break;
            }
        }
    }

    /** The page after page, or null at the end of the book or while the next chapter loads. */
    public PageBitmap after(PageBitmap page) {
        BookChapterInfo chapter = page.getChapterInfo();
        if (!page.isChapterEnd) {
            return typesetter.makePage(chapter, page.pageIndex + 1);
        }
        int count = source.getChapterCount();
        if (count >= 0 && chapter.chapterIndex + 1 >= count) {
            view.tailReached = true;
            return null;
        }
        BookChapterInfo next = source.getChapter(chapter.chapterIndex + 1);
        return next == null ? null : typesetter.makePage(next, 0);
    }

    /** The page before page, or null at the start of the book or while that chapter loads. */
    public PageBitmap before(PageBitmap page) {
        BookChapterInfo chapter = page.getChapterInfo();
        if (page.pageIndex > 0) {
            return typesetter.makePage(chapter, page.pageIndex - 1);
        }
        if (chapter.chapterIndex <= 0) {
            view.headReached = true;
            return null;
        }
        BookChapterInfo previous = source.getChapter(chapter.chapterIndex - 1);
        return previous == null ? null : typesetter.makePage(previous, typesetter.layout(previous).pageStarts.size() - 1);
    }
}
