package com.tormelin.zone.novelzone;

import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.payment.PaymentEntity;

import java.util.ArrayList;
import java.util.List;

/** A book's chapter list, a page at a time (protocol 1016), and where its chapters are fetched. */
public class ChapterApi {
    private String bookName;

    /**
     * Page pageIndex (from 1) of pageSize chapters; null when the request failed. The source and
     * track position are the link's own and are not sent.
     */
    public ROBookChapter[] getChapterList(String bookId, String bookName, String realId, int pageIndex, int pageSize,
                                          boolean useCache, String source, String trackPosition) {
        ChapterDownloadUtil util = new ChapterDownloadUtil(bookId, bookName);
        // The server's pages hold PAGE_SIZE chapters: load the one holding the page's first chapter.
        if (!util.loadChapterPage((pageIndex - 1) * pageSize / ChapterDownloadUtil.PAGE_SIZE + 1, null)) {
            return null;
        }
        this.bookName = util.getChapters().bookName;
        List<ROBookChapter> page = new ArrayList<>();
        for (int i = (pageIndex - 1) * pageSize; i < pageIndex * pageSize; i++) {
            ROBookChapter chapter = util.getChapter(i);
            if (chapter == null) {
                break;
            }
            page.add(chapter);
        }
        return page.toArray(new ROBookChapter[0]);
    }

    /** The book's name as the last list gave it. */
    public String getBookName() {
        return bookName;
    }

    /** The server address a chapter's url ({@link ROBookChapter#getUrl()}) is taken against. */
    public String getBaseUrl() {
        String url = new NetWriter().url(NovelReadService.PROTOCOL_CHAPTER);
        return url.substring(0, url.indexOf('?'));
    }

    /** What paying for the chapter takes: the chapter, its app path, the link and whether it must be bought. */
    public PaymentEntity createPaymentEntity(ROBookChapter chapter, String chapterUrl, String actionUrl, boolean needPay) {
        return new PaymentEntity(chapter, chapterUrl, getBaseUrl() + chapter.getUrl(), actionUrl, needPay);
    }
}
