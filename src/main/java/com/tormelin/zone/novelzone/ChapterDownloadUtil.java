package com.tormelin.zone.novelzone;

import com.alibaba.fastjson.JSON;
import com.tormelin.ApplicationInit;
import com.tormelin.bookread.text.BookDetailState;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.extend.HttpHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.Response_20002_AmountNotEnough;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.storage.KVFactory;
import com.tormelin.zone.ROBookChapters;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An online book's chapters on this device: its chapter list (read from the server 100 at a
 * time, protocol 1016) and the chapters downloaded into files/download/&lt;bookId&gt;/ —
 * &lt;index&gt;.txt for a chapter's text, &lt;index&gt;.charge.json for a charged chapter not
 * bought (its price and preview lines).
 */
public class ChapterDownloadUtil {
    public static final int PROTOCOL_CHAPTER_LIST = 1016;
    public static final int PAGE_SIZE = 100;
    private static final Map<String, ProtocolData.WaterMark> WATER_MARKS = new ConcurrentHashMap<>();

    /** Told when a chapter-list page finished loading. */
    public interface Listener {
        void onFinish();
    }

    private final String bookId;
    private final ROBookChapters chapters;

    public ChapterDownloadUtil(String bookId, String bookName) {
        this.bookId = bookId;
        this.chapters = new ROBookChapters(bookId);
        this.chapters.bookName = bookName;
    }

    public ROBookChapters getChapters() {
        return chapters;
    }

    public String getDownloadKey() {
        return bookId;
    }

    public static File bookDir(String bookId) {
        return new File(ApplicationInit.appContext.getFilesDir(), "download/" + bookId);
    }

    public static String chapterPath(String bookId, int chapterIndex) {
        return new File(bookDir(bookId), chapterIndex + ".txt").getPath();
    }

    public static String chargePath(String bookId, int chapterIndex) {
        return new File(bookDir(bookId), chapterIndex + ".charge.json").getPath();
    }

    /** Reads page pageIndex (from 1) of the chapter list; false when the request failed. */
    public boolean loadChapterPage(int pageIndex, Listener listener) {
        NetWriter writer = new NetWriter();
        writer.append("BookId", bookId);
        writer.append("PageIndex", pageIndex);
        writer.append("PageSize", PAGE_SIZE);
        HttpHelper.Builder<ProtocolData.Response_1016> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_1016.class;
        builder.requestCode = PROTOCOL_CHAPTER_LIST;
        builder.setNetWriter(writer);
        builder.silent = true;
        ProtocolData.Response_1016 response = builder.executeSync();
        boolean ok = response != null && response.resultState == 10000 && response.chapters != null;
        if (ok) {
            chapters.total = response.total;
            if (response.bookName != null) {
                chapters.bookName = response.bookName;
            }
            for (ProtocolData.ChapterItem item : response.chapters) {
                chapters.put(ROBookChapter.of(bookId, item));
            }
        }
        if (listener != null) {
            listener.onFinish();
        }
        return ok;
    }

    /** The chapter from the list, reading its page when needed; null past the end or offline. */
    public ROBookChapter getChapter(int index) {
        ROBookChapter chapter = chapters.getChapter(index);
        if (chapter == null && index >= 0 && (chapters.total < 0 || index < chapters.total)) {
            loadChapterPage(index / PAGE_SIZE + 1, null);
            chapter = chapters.getChapter(index);
        }
        return chapter;
    }

    /** The chapter's text file when it was downloaded, else null. */
    public static String getChapterFilePath(ROBookChapter chapter) {
        File file = new File(chapterPath(chapter.bookId, chapter.chapterIndex));
        return file.isFile() && file.length() > 0 ? file.getPath() : null;
    }

    /** Whether the chapter still has to be fetched (neither its text nor its price is here). */
    public boolean needDownload(ROBookChapter chapter, int order) {
        return getChapterFilePath(chapter) == null && !new File(chargePath(bookId, chapter.chapterIndex)).isFile();
    }

    /** The chapter as far as it is on this device (text or price), named from the chapter list; else null. */
    public BookChapterInfo loadChapter(int chapterIndex, BookDetailState textOpenInfo, NovelReadPara readPara, Object unused) {
        File text = new File(chapterPath(bookId, chapterIndex));
        File charge = new File(chargePath(bookId, chapterIndex));
        if (!(text.isFile() && text.length() > 0) && !charge.isFile()) {
            return null;
        }
        ROBookChapter item = getChapter(chapterIndex);
        String name = item != null ? item.chapterName
                : textOpenInfo != null && textOpenInfo.status == chapterIndex ? textOpenInfo.tags : null;
        String url = textOpenInfo == null ? null : textOpenInfo.category;
        BookChapterInfo info = new BookChapterInfo(text.getPath(), bookId, chapters.bookName, url, chapterIndex, name, null);
        if (item != null) {
            info.setChapterId(item.chapterId);
        }
        if (!text.isFile() && charge.isFile()) {
            try {
                info.setCharge(JSON.parseObject(new String(Files.readAllBytes(charge.toPath()), StandardCharsets.UTF_8), Response_20002_AmountNotEnough.class));
            } catch (Exception e) {
                return null;
            }
        }
        info.waterMark = getWaterMark(bookId);
        return info;
    }

    /** Remembers the chapter as the book's reading place. */
    public void handleNewChapter(BookChapterInfo info) {
        KVFactory.getByName("read_progress").putInt(bookId, info.chapterIndex);
    }

    public static void saveWaterMark(String bookId, ProtocolData.WaterMark mark) {
        WATER_MARKS.put(bookId, mark);
    }

    public ProtocolData.WaterMark getWaterMark(String bookId) {
        return bookId == null ? null : WATER_MARKS.get(bookId);
    }
}
