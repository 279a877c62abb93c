package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.text.textpanel.TXTtypeset;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.data.Response_20002_AmountNotEnough;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** One chapter as the reader holds it: which book and chapter it is. */
public class BookChapterInfo {
    public String bookId;
    public int chapterIndex;

    public String filePath;
    public String bookName;
    public String chapterUrl;
    public String chapterName;
    public String assistantPath;
    /** Characters of text in the chapter (set when it is typeset). */
    public long totalLength;
    public ProtocolData.WaterMark waterMark;
    public ProtocolData.Response_30010 authorWord;
    /** The chapter typeset for the current font and size. */
    public TXTtypeset.ChapterLayout layout;

    private String chapterId;
    private boolean charge;
    private Response_20002_AmountNotEnough amountNotEnough;
    private String content;
    private ChapterParaCommentData paraCommentData;
    private List<BookNoteBean> noteList;

    public BookChapterInfo(String filePath, String bookId, String bookName, String chapterUrl, int chapterIndex, String chapterName, String assistantPath) {
        this.filePath = filePath;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterUrl = chapterUrl;
        this.chapterIndex = chapterIndex;
        this.chapterName = chapterName;
        this.assistantPath = assistantPath;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /** The chapter's text ("" when its file is missing or unreadable); a local file in the charset detected for it. */
    public synchronized String getChapterContent() {
        if (content == null) {
            try {
                File file = new File(filePath);
                content = file.isFile() ? new String(Files.readAllBytes(file.toPath()), bookId == null || bookId.isEmpty() ? charset.CharsetHelper.current() : StandardCharsets.UTF_8).replace("\r", "") : "";
            } catch (Exception e) {
                content = "";
            }
        }
        return content;
    }

    /** Marks the chapter as charged and not bought; the reply's preview lines are shown. */
    public void setCharge(Response_20002_AmountNotEnough notEnough) {
        this.charge = notEnough != null;
        this.amountNotEnough = notEnough;
        this.layout = null;
    }

    /** Charged and not bought: its text is not shown, the pay panel takes its place. */
    public boolean needsPurchase() {
        return charge;
    }

    /** Nothing of the chapter can be read: locked, or its text is missing. */
    public boolean isUnavailable() {
        return charge || getChapterContent().isEmpty();
    }

    public Response_20002_AmountNotEnough getAmountNotEnough() {
        return amountNotEnough;
    }

    public List<BookNoteBean> getNoteList() {
        return noteList;
    }

    public void addNoteBean(BookNoteBean note) {
        if (noteList == null) {
            noteList = new ArrayList<>();
        }
        noteList.add(note);
    }

    public void setNoteList(List<BookNoteBean> notes) {
        this.noteList = notes;
    }

    public ChapterParaCommentData getParaCommentData() {
        return paraCommentData;
    }

    public void setParaCommentData(ChapterParaCommentData data) {
        this.paraCommentData = data;
    }

    /** The comment summary of paragraph pIndex, or null. */
    public ProtocolData.Response_31002_Item getParaCommentData(int pIndex) {
        if (paraCommentData == null || paraCommentData.items == null) {
            return null;
        }
        for (ProtocolData.Response_31002_Item item : paraCommentData.items) {
            if (item.pIndex == pIndex) {
                return item;
            }
        }
        return null;
    }

    /** Stores the watermark; true when it changed. */
    public boolean updateWaterMark(ProtocolData.WaterMark mark) {
        String old = waterMark == null || waterMark.wordWaterMark == null ? null : waterMark.wordWaterMark.words;
        String now = mark == null || mark.wordWaterMark == null ? null : mark.wordWaterMark.words;
        waterMark = mark;
        return old == null ? now != null : !old.equals(now);
    }

    @Override
    public String toString() {
        return "BookChapterInfo{bookId=" + bookId + ", chapterIndex=" + chapterIndex + ", chapterId=" + chapterId
                + ", chapterName=" + chapterName + ", filePath=" + filePath + ", charge=" + charge + '}';
    }

    private com.tormelin.bookread.text.advertise.RemoveAdInfo removeAdInfo;

    /** What the remove-ads popup offers for this chapter (null: no offer). */
    public com.tormelin.bookread.text.advertise.RemoveAdInfo getRemoveAdInfo() {
        return removeAdInfo;
    }

    public void setRemoveAdInfo(com.tormelin.bookread.text.advertise.RemoveAdInfo removeAdInfo) {
        this.removeAdInfo = removeAdInfo;
    }

    /** The buy-now offer (200186) fetched for this charged chapter, or null. */
    public com.tormelin.netprotocol.ProtocolData.Response_200186 buyNowResponse;
}
