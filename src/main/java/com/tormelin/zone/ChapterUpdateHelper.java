/*
 * Checks books from the reading history, and optionally the bookshelf, for new chapters and stores
 * the results in the chapter-update table. checkUpdates runs on the database thread. It gathers
 * book ids and names from history, posts them synchronously to the chapter-update URL through
 * fetchUpdates, and passes the parsed list to mergeUpdates. mergeUpdates writes each result
 * through saveChapterInfo. The callback then runs on the main thread with the unread system
 * message count and the fetched list, and only when that count is positive.
 */
package com.tormelin.zone;

import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.bookread.cdl.CDLUtil;
import com.tormelin.bookread.cdl.CdlInfo;
import com.tormelin.bookshelf.BookShelfItemHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.changdulib.util.Utils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.db.AppDBHelper;
import com.tormelin.db.dao.CdlInfoDao;
import com.tormelin.db.entity.History;
import com.tormelin.extend.HttpHelper;
import com.tormelin.extend.data.DataHelper;
import com.tormelin.frame.FrameConst;
import com.tormelin.mainutil.DateConst;
import com.tormelin.mainutil.mutil.MathUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.style.StyleViewBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.net.URLEncoder;

public class ChapterUpdateHelper {
    public ChapterUpdateHelper() {
    }

    public ChapterUpdateHelper(int flag) {
    }

    public void init() {
    }

    /**
     * 检测章节更新回调
     */
    public interface Callback {
        void onResult(int unreadSystemMessageCount, ArrayList<ChapterUpdateInfo> list);
    }

    /**
     * Returns null for empty ids, an empty URL, or a response that is missing, not state 10000 or
     * has no entries. Null entries are skipped.
     */
    private ArrayList<ChapterUpdateInfo> fetchUpdates(String bookIds) {
        if (TextUtils.isEmpty(bookIds)) return null;
        String url = StyleViewBuilder.getChapterUpdateUrl();
        if (TextUtils.isEmpty(url)) return null;

        byte[] entitydata = null;
        try {
            // The id list is URL-encoded and then form-encoded under the bookids key. If encoding
            // throws, postData stays null.
            entitydata = DataHelper.encode(new DataHelper.UploadEntity("bookids", URLEncoder.encode(bookIds, "UTF-8")));
        } catch (Exception e) {
            e.getMessage();
        }

        HttpHelper.Builder builder = HttpHelper.instance.newBuilder();
        builder.responseClass = ProtocolData.Response_1013.class;
        builder.post = true;
        builder.requestCode = 1013;
        builder.url = url;
        builder.postData = entitydata;
        // Blocks until the response is parsed, which is why callers run this off the main thread.
        ProtocolData.Response_1013 pandaChapterInfos = (ProtocolData.Response_1013) builder.executeSync();
        if (pandaChapterInfos == null || pandaChapterInfos.resultState != 10000 || pandaChapterInfos.pandaChapterInfoList == null || pandaChapterInfos.pandaChapterInfoList.isEmpty()) {
            return null;
        }

        ArrayList<ProtocolData.PandaChapterInfo> pandaList = pandaChapterInfos.pandaChapterInfoList;
        ArrayList<ChapterUpdateInfo> chapterUpdateInfos = new ArrayList<>(pandaList.size());
        for (ProtocolData.PandaChapterInfo info : pandaList) {
            if (info == null) continue;

            // Server fields arrive as strings; isFull is true only when the conversion yields 1.
            boolean isFull = MathUtils.toInt(info.isFull) == 1;
            int chapterNum = MathUtils.toInt(info.chapterNum);
            long lastUpdate = 0;
            try {
                // The time is parsed with DATE_TIME_FORMAT and divided by 1000 to get seconds. A
                // missing or unparsable time leaves it at 0.
                lastUpdate = Utils.parseDate(DateConst.DATE_TIME_FORMAT, info.lastUpdateTime).getTime() / 1000;
            } catch (Throwable e) {
                // 时间无法解析时保持为0
            }
            ChapterUpdateInfo chapterUpdateInfo = new ChapterUpdateInfo(info.bookID, lastUpdate, info.lastChapterName, isFull, chapterNum);
            chapterUpdateInfo.href = info.href;
            chapterUpdateInfo.bookName = info.bookName;
            chapterUpdateInfo.cornerMark = info.cornerMarkDto;
            chapterUpdateInfos.add(chapterUpdateInfo);
        }
        return chapterUpdateInfos;
    }


    /**
     * Overwrites every stored field of the row found for bookId, or inserts a new row. Database
     * errors are swallowed, and the update notification is still sent.
     */
    private void saveChapterInfo(
            final String bookName, final String bookId, final String purchaseURL, boolean isfull,
            int latestChapterNum, final int increment,
            long chapterUpdateTime, final String lastChapterName
    ) {
        if (TextUtils.isEmpty(bookId)) return;
        CdlInfoDao dao = AppDBHelper.getCdlInfoDao();
        CdlInfo info = dao.find(bookId);
        if (info != null) {
            info.bookName = bookName;
            info.purchaseUrl = purchaseURL;
            info.isFull = isfull;
            info.chapterNum = latestChapterNum;
            info.newChapterCount = increment;
            info.updateTime = chapterUpdateTime;
            info.lastChapterName = lastChapterName;
            try {
                dao.update(info);
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            CdlInfo cdlInfo = new CdlInfo(null, bookId, bookName, 5, chapterUpdateTime, purchaseURL, isfull, latestChapterNum, increment, lastChapterName);
            try {
                dao.insert(cdlInfo);
            } catch (Exception e) {
                e.getMessage();
            }
        }
        // Sent once per saved book, so merging N results sends N notifications.
        com.tormelin.mainutil.tutil.Utils.notifyBookUpdated(true, ApplicationInit.appContext);
    }

    /**
     * 检测是否有更新数据
     */
    public void checkUpdates(final boolean includeBookShelf, final Callback callback) {
        AppDBHelper.runOnDbThread(new Runnable() {
            @Override
            public void run() {
                List<History> historyList = DatabaseManager.getHistoryDB().loadAll();//加载阅读历史中的数据
                StringBuffer updatebookIds = null;
                HashMap<String, ChapterUpdateInfo> updateHistoryMap = null;
                ArrayList<String> bookIds = null;
                // With no history, the map, id string and id list all stay null.
                if (historyList.size() > 0) {
                    final int len = historyList.size();
                    updateHistoryMap = new HashMap<>();
                    updatebookIds = new StringBuffer();
                    bookIds = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        History history = historyList.get(i);
                        String bookId = history.bookID;
                        // Each id gets a leading comma, so history ids 12 and 34 give ",12,34".
                        updatebookIds.append(',').append(bookId);
                        bookIds.add(bookId);
                        String chapterURL = history.chapterURL;
                        String bookName = com.tormelin.mainutil.tutil.Utils.getBookNameFromUrl(chapterURL);
                        if (StringUtil.isEmpty(bookName)) {
                            bookName = BookExtension.getBookName(history.getBookID(), history.filePath);
                        }
                        // bookName is stored as the book's name, and chapterURL is stored as href,
                        // which is later saved as the purchase URL.
                        updateHistoryMap.put(bookId, new ChapterUpdateInfo(bookId, 0, null, false, bookName, chapterURL));
                    }
                }

                String bookList = updatebookIds == null ? null : updatebookIds.toString();
                if (includeBookShelf) {
                    String bookShelfStr = BookShelfItemHelper.getBookIdString(bookIds);
                    if (TextUtils.isEmpty(bookShelfStr)) bookShelfStr = "";
                    // Shelf ids are appended after a comma. An empty shelf string leaves a
                    // trailing comma, for example ",12,34,".
                    bookList = bookList == null ? BookShelfItemHelper.getBookIdString(bookIds) : bookList + "," + bookShelfStr;
                }

                final ArrayList<ChapterUpdateInfo> list = fetchUpdates(bookList);
                // A fresh empty history list is passed, so mergeUpdates always takes the branch
                // that saves every result.
                mergeUpdates(updateHistoryMap, list, new ArrayList<ChapterUpdateInfo>());

                final int unreadSystemMessageCount = DatabaseManager.getMessageDB().getUnreadCount();
                if (unreadSystemMessageCount <= 0 || callback == null) {
                    // With no unread messages the callback is skipped even when updates were
                    // stored.
                    return;
                }

                FrameConst.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(unreadSystemMessageCount, list);
                    }

                });
            }
        });
    }

    /**
     * One book's update record. lastUpdateTime is in seconds when fetched, and 0 when built from
     * history.
     */
    public static class ChapterUpdateInfo {
        public String bookId;
        public long lastUpdateTime;
        /**
         * 最新章节名称
         */
        public String lastChapterName;
        public boolean isFull;

        public String bookName = null;
        public String href = null;
        /**
         * 总章节数
         */
        public int chapterNum = 0;
        public ProtocolData.CornerMarkDto cornerMark;

        public ChapterUpdateInfo(String bookId, long lastUpdateTime, String lastChapterName, boolean isFull, int chapterNum) {
            this.bookId = bookId;
            this.lastUpdateTime = lastUpdateTime;
            this.lastChapterName = lastChapterName;
            this.isFull = isFull;
            this.chapterNum = chapterNum;
        }

        public ChapterUpdateInfo(String bookId, long lastUpdateTime, String lastChapterName, boolean isFull,
                                 String bookName, String href) {
            this.bookId = bookId;
            this.lastUpdateTime = lastUpdateTime;
            this.lastChapterName = lastChapterName;
            this.isFull = isFull;

            this.bookName = bookName;
            this.href = href;
        }

        public ChapterUpdateInfo(String bookId, long lastUpdateTime, String lastChapterName, boolean isFull,
                                 String bookName, String href, int chapterNum) {
            this.bookId = bookId;
            this.lastUpdateTime = lastUpdateTime;
            this.lastChapterName = lastChapterName;
            this.isFull = isFull;

            this.bookName = bookName;
            this.href = href;
            this.chapterNum = chapterNum;
        }
    }

    public class UpdateInfoComparator implements Comparator<ChapterUpdateInfo> {

        @Override
        public int compare(ChapterUpdateInfo lhs, ChapterUpdateInfo rhs) {
            // Orders ids as strings, so "10" sorts before "9".
            return lhs.bookId.compareTo(rhs.bookId);
        }

    }

    /**
     * 合并阅读纪录中的信息
     */
    private void mergeUpdates(HashMap<String, ChapterUpdateInfo> updateHistoryMap,
                              ArrayList<ChapterUpdateInfo> updateInfos, ArrayList<ChapterUpdateInfo> historyInfos) {
        // No fetched updates means nothing is stored.
        if (updateInfos == null || updateInfos.size() <= 0) {
            // 没有更新的信息
            return;
        }
        ChapterUpdateInfo updateInfo = null;
        ChapterUpdateInfo historyInfo = null;
        // The isFull flag saved for books without a matching history entry compares the update
        // time with this threshold; it ignores the isFull parsed from the server.
        final long full = CDLUtil.getNewUpdateTime();
        if (historyInfos == null || historyInfos.size() <= 0) {
            // 数据库中无阅读纪录时，全部保存
            for (int i = 0; i < updateInfos.size(); i++) {
                updateInfo = updateInfos.get(i);
                if (updateHistoryMap != null) {
                    historyInfo = updateHistoryMap.get(updateInfo.bookId);
                }
                // A book with no history entry is saved with an empty name and an empty purchase
                // URL.
                final String bookName = historyInfo == null ? "" : historyInfo.bookName;
                final String chapterURL = historyInfo == null ? "" : historyInfo.href;
                boolean isFull = updateInfo.lastUpdateTime >= full;
                saveChapterInfo(bookName, updateInfo.bookId, chapterURL, isFull, updateInfo.chapterNum, 0, updateInfo.lastUpdateTime, updateInfo.lastChapterName);
            }
            return;
        }

        // Both lists are sorted by id and walked together like a merge join: i indexes history
        // entries and m indexes updates.
        UpdateInfoComparator comparator = new UpdateInfoComparator();
        Collections.sort(historyInfos, comparator);
        Collections.sort(updateInfos, comparator);

        final int len = updateInfos.size();
        final int resultLen = historyInfos.size();
        int i = 0;
        int m = 0;
        while (m < len) {
            updateInfo = updateInfos.get(m);
            if (i < resultLen) {
                historyInfo = historyInfos.get(i);
                String bookId1 = historyInfo.bookId;
                String bookId2 = updateInfo.bookId;
                int result = bookId1.compareTo(bookId2);
                if (result == 0) {
                    if (historyInfo.lastUpdateTime < updateInfo.lastUpdateTime) {
                        int increment = 0;
                        if (historyInfo.chapterNum != 0) {
                            // A newer update stores the chapter gain, for example 125 - 120 = 5,
                            // or 0 when the old count is unknown.
                            increment = updateInfo.chapterNum - historyInfo.chapterNum;
                        }
                        saveChapterInfo(historyInfo.bookName, historyInfo.bookId, historyInfo.href, true, updateInfo.chapterNum, increment, updateInfo.lastUpdateTime, updateInfo.lastChapterName);
                    }
                    i++;
                } else if (result < 0) {
                    // 历史纪录靠前，与下一条历史纪录比较同一条更新
                    i++;
                    // A smaller history id advances only i; continue skips m++, so the same update
                    // is compared with the next history entry.
                    continue;
                } else {
                    // 都存在的阅读纪录中
                    ChapterUpdateInfo mapInfo = updateHistoryMap.get(updateInfo.bookId);
                    if (mapInfo != null) {
                        boolean isFull = updateInfo.lastUpdateTime >= full;
                        saveChapterInfo(mapInfo.bookName, mapInfo.bookId, mapInfo.href, isFull, updateInfo.chapterNum, 0, updateInfo.lastUpdateTime, updateInfo.lastChapterName);
                    }
                }
            } else {
                // 历史数据全部比较过
                historyInfo = updateHistoryMap.get(updateInfo.bookId);
                if (historyInfo != null) {
                    boolean isFull = updateInfo.lastUpdateTime >= full;
                    saveChapterInfo(historyInfo.bookName, historyInfo.bookId, historyInfo.href, isFull, updateInfo.chapterNum, 0, updateInfo.lastUpdateTime, updateInfo.lastChapterName);
                }
            }
            m++;
        }
    }
}
