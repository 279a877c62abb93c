package com.tormelin.zone.novelzone;

import com.alibaba.fastjson.JSON;
import com.tormelin.extend.HttpHelper;
import com.tormelin.lib.netreader.NovelChargeInfo;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ROBookChapters;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Fetches chapters of an online book (protocol 1017): a chapter's text is saved as its file; a
 * charged chapter the user has not bought comes back as its price and preview lines, saved next
 * to where the text would be. Runs on the calling (background) thread.
 */
public class NovelReadService {
    public static final int PROTOCOL_CHAPTER = 1017;

    private final String bookId;

    public NovelReadService(String bookId) {
        this.bookId = bookId;
    }

    /**
     * Fetches the chapter into the book's download folder (downloadKey). Null when the request
     * fails or the server has no such chapter.
     */
    public NovelChargeInfo fetchCharge(String downloadKey, ROBookChapters chapters, ROBookChapter chapter, NovelReadPara para) {
        if (chapter == null) {
            return null;
        }
        NetWriter writer = new NetWriter();
        writer.append("BookId", bookId == null ? chapter.bookId : bookId);
        writer.append("ChapterId", chapter.chapterId);
        HttpHelper.Builder<ProtocolData.Response_1017> builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_1017.class;
        builder.requestCode = PROTOCOL_CHAPTER;
        builder.setNetWriter(writer);
        builder.silent = true;
        ProtocolData.Response_1017 response = builder.executeSync();
        if (response == null) {
            return null;
        }
        File text = new File(ChapterDownloadUtil.chapterPath(downloadKey, chapter.chapterIndex));
        File charge = new File(ChapterDownloadUtil.chargePath(downloadKey, chapter.chapterIndex));
        try {
            text.getParentFile().mkdirs();
            if (response.waterMark != null) {
                ChapterDownloadUtil.saveWaterMark(downloadKey, response.waterMark);
            }
            if (response.resultState == 10000 && response.text != null) {
                write(text, response.text.getBytes(StandardCharsets.UTF_8));
                charge.delete();
                return new NovelChargeInfo(text.getPath(), null);
            }
            if (response.forAmountNotEnough != null) {
                write(charge, JSON.toJSONString(response.forAmountNotEnough).getBytes(StandardCharsets.UTF_8));
                return new NovelChargeInfo(null, response.forAmountNotEnough);
            }
        } catch (IOException e) {
            crash.CrashReporter.report(e);
        }
        return null;
    }

    /**
     * Written beside the file, then moved over it: the reader and the prefetch can fetch the same
     * chapter at once, and a file rewritten in place could be read empty by the other.
     */
    private static void write(File file, byte[] bytes) throws IOException {
        File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
        Files.write(part.toPath(), bytes);
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
