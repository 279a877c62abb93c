/*
 * Opens an online book chapter in the text reader, first downloading it or running a payment flow
 * when no usable local copy exists. onExecute picks a route by the request's source type: a saved
 * book favorite opens its file directly, a chapter favorite or a plain request for an offline book
 * goes to a download task, and other requests first look up a saved online reading place in the
 * database. Database and network work runs on the shared AppExecutors pool, while two main-looper
 * handlers turn the results into waiting-dialog, toast and navigation steps. Before
 * downloadChapter posts to paymentHandler, it stores the request, book, chapter index, favorite
 * and chapter details in fields, and that handler later reads them to build the reader intent.
 */
package com.tormelin.zone.ndaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.R;
import com.tormelin.bookread.book.Book;
import com.tormelin.bookread.text.TextFileUtils;
import com.tormelin.bookread.text.ReadingIntents.ReadingIntentBuilder;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.analytics.Analytics;
import com.tormelin.bookshelf.BookShelfItem;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.BookLoader;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ToastUtil;
import com.tormelin.database.DatabaseManager;
import com.tormelin.database.SqlDatabase;
import com.tormelin.download.DownloadManager;
import com.tormelin.favorite.data.OnlineFavorite;
import com.tormelin.libutil.AppExecutors;
import com.tormelin.mainutil.mutil.NumberUtils;
import com.tormelin.mainutil.tutil.Utils;
import com.tormelin.payment.PaymentEntity;
import com.tormelin.payment.PaymentFlow;
import com.tormelin.payment.PaymentHelper;
import com.tormelin.zone.ZoneUtils;
import com.tormelin.zone.novelzone.ROBookChapter;
import com.tormelin.zone.novelzone.ChapterApi;
import com.tormelin.zone.novelzone.ChapterFileUtils;
import com.tormelin.zone.novelzone.ChaptersActivity;
import com.tormelin.zone.sessionmanage.SessionManage;

import com.tormelin.storage.PathUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ReadOnlineNdAction extends ReadMetaNdAction {
    /**
     * Message codes for uiHandler; the value 3 of TYPE_FINISH_ACTIVITY is also sent to
     * paymentHandler, whose case 3 closes the waiting dialog.
     */
    private static final int TYPE_HIDE_LOADING = 0;
    private static final int TYPE_LOAD_FAILED = 1;
    private static final int TYPE_START_ACTIVITY = 2;
    private static final int TYPE_FINISH_ACTIVITY = 3;

    /**
     * Parameter names that buildReadUrl appends to the readonline action URL.
     */
    public static final String CHAPTER_INDEX_KEY = "chapterindex";
    public static final String BOOK_ID_KEY = "bookid";

    private int chapterIndex; //章节index值
    /**
     * These fields are written by downloadChapter on a pool thread just before it posts to
     * paymentHandler, which reads them later on the main thread to build the reader intent or the
     * payment entity.
     */
    private Book book;
    /**
     * Absolute path of the chapter file to open; paymentHandler cases 0 and 2 return at once while
     * it is null.
     */
    private String localPath = null;
    private ROBookChapter chapter;
    private String chapterUrl;
    /**
     * Set when a payment result has code 10000 and needPay is false; once true, the payment return
     * message is put into the reader intent as "returnMsg".
     */
    private boolean paidFlag = false;
    private ActionEntity requestParams;
    private OnlineFavorite favorite;
    private boolean needPay;
    /**
     * Built by downloadChapter as "/download/", then "vip/" for a VIP session, then a file name
     * made from the book name or id; PaymentFlow receives it as its download directory.
     */
    private String downloadDir;
    /**
     * Created anew on each downloadChapter call; paymentHandler case 4 reuses that instance to
     * build the payment entity.
     */
    private ChapterApi api;
    private Boolean hasPaid = false;

    /**
     * Main-thread handler for navigation and loading state. Message 0 closes the waiting dialog
     * and message 1 shows the chapter-load failure toast.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = getActivity();
            switch (msg.what) {
                case TYPE_HIDE_LOADING: {
                    // hideWaiting is a BaseActivity method, so a current activity of any other
                    // type is skipped.
                    if (null != activity && activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideWaiting();
                    }
                    break;
                }
                case TYPE_LOAD_FAILED: {
                    ToastUtil.showToast(R.string.toast_msg_download_index_fail); // Toast提示加载所选章节出错
                    break;
                }
                // Starts the reader and, when the current screen is a TextViewerActivity or
                // ChaptersActivity, finishes it so the new reader takes its place; without
                // isCurrentStyle or an Intent payload the message is dropped.
                case TYPE_START_ACTIVITY: {
                    if (isCurrentStyle() && null != msg.obj && msg.obj instanceof Intent) {
                        getActivity().startActivity(((Intent) msg.obj));
                        if ((getActivity() instanceof TextViewerActivity) || (getActivity() instanceof ChaptersActivity)) {
                            getActivity().finish();
                        }
                    }
                    break;
                }
                // Sets the intent as the RESULT_OK result and closes the current screen, under the
                // same isCurrentStyle and Intent checks as case 2.
                case TYPE_FINISH_ACTIVITY: {
                    if (isCurrentStyle() && null != msg.obj && msg.obj instanceof Intent) {
                        getActivity().setResult(Activity.RESULT_OK, ((Intent) msg.obj));
                        getActivity().finish();
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    };

    /**
     * Main-thread handler for chapters that are on disk or being paid for: 0 opens the file after
     * closing the waiting dialog, 2 opens it without that step because the finally block of
     * downloadChapter already closes the dialog, 4 starts the payment flow, and 3 only closes the
     * dialog.
     */
    Handler paymentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                case 0: {// 开始阅读文件
                    if (msg.what == 0) {
                        Activity activity = getActivity();
                        if (null != activity && activity instanceof BaseActivity) {
                            ((BaseActivity) activity).hideWaiting();
                        }
                    }
                    // No file to open yet, so the message ends here with no toast.
                    if (null == localPath) {
                        return;
                    }
                    String bookId = book.getId();
                    String realBookId = book.getRealId();
                    String name = book.getSourceUrl();
                    // Only plain-text chapters in mode 0 lead to a reader; other files or modes
                    // leave this case with no navigation.
                    if (localPath.endsWith(".txt") && requestParams.getMode() == 0) {
                        ReadingIntentBuilder builder = new ReadingIntentBuilder(getActivity());
                        builder.setAbsolutePath(localPath);
                        builder.setOnlineRead(true);
                        builder.setFromSource("chapteractivity");
                        builder.setChapterIndex(chapterIndex);
                        builder.setRealId(realBookId);
                        builder.setBookId(bookId);
                        builder.setReadType(1);
                        builder.setBookType(null == book ? 0 : book.getBookType());
                        builder.setBookName(null == book ? "" : book.getName());
                        builder.setSourceUrl(name);
                        // Without a favorite the reader starts at offset 0 and records the request
                        // URL as its origin.
                        if (null == favorite) {
                            builder.setPrimevalUrl(requestParams.toString());
                            builder.setActualOffset(0);
                        } else {
                            // Source 1 (a book favorite), 2 (a chapter favorite) and any other
                            // source all carry the saved reading place as an OnlineFavorite.
                            if (requestParams.getSourceType() == 1) {
                                OnlineFavorite bf = favorite;
                                builder.setPrimevalUrl(bf.getPrimevalUrl());
                                builder.setFileLocation(bf.getLocation());
                                builder.setSectOffset(bf.getSectOffset());
                                builder.setActualOffset(bf.getActualOffset());
                            } else if (requestParams.getSourceType() == 2) {
                                OnlineFavorite cf = favorite;
                                builder.setPrimevalUrl(cf.getPrimevalUrl());
                                builder.setFileLocation(cf.getLocation());
                                builder.setSectOffset(cf.getSectOffset());
                                builder.setActualOffset(cf.getActualOffset());
                            } else {
                                OnlineFavorite of = favorite;
                                builder.setPrimevalUrl(of.getPrimevalUrl());
                                builder.setFileLocation(of.getLocation());
                                builder.setSectOffset(of.getSectOffset());
                                builder.setActualOffset(of.getActualOffset());
                                builder.setFromFavorite(true);
                            }
                        }
                        // Only the exact string "1" sets the jump-next flag; any other value or a
                        // missing parameter leaves it unset.
                        if (requestParams != null
                                && "1".equals(requestParams.getParameter("need_to_jump_next")))
                            builder.setNeedToJumpNext(true);
                        Intent intent = builder.buildDefaultIntent();
                        // msg.obj holds the payment return message only on the message 0 path from
                        // onSuccess; message 2 carries no object, so no returnMsg extra is added
                        // there.
                        if (paidFlag && null != msg.obj) {
                            intent.putExtra("returnMsg", msg.obj.toString());
                        }
                        // obtainNavigateMessage decides whether a new reader is started or the
                        // intent is returned as a result.
                        uiHandler.sendMessage(obtainNavigateMessage(requestParams, intent));
                    }
                    break;
                }
                // Posted by downloadChapter for a charged chapter with no local copy in mode 0; it
                // uses the api, chapter, chapterUrl and needPay values that call has just stored.
                case 4: {
                    PaymentEntity payItem = api.createPaymentEntity(chapter, chapterUrl,
                            ZoneUtils.normalize(requestParams.toString()), needPay);
                    PaymentFlow flow = new PaymentFlow(getActivity(), payItem) {

                        @Override
                        public void onFail(ResultMessage resultData, PaymentEntity payData) {
                            // -11: the payment did not go through; the waiting dialog closes.
                            if (null != resultData && -11 == resultData.getCode()) {
                                uiHandler.sendEmptyMessage(TYPE_HIDE_LOADING);
                            }
                            // Code -90 posts code 3 to this handler, whose case 3 closes the
                            // waiting dialog.
                            if (null != resultData && -90 == resultData.getCode()) {
                                paymentHandler.sendEmptyMessage(TYPE_FINISH_ACTIVITY);
                            }
                        }

                        @Override
                        public boolean isDownloaded(PaymentEntity payData) {
                            // Reports whether the entity's path, made absolute, names an existing
                            // file.
                            return new File(PathUtils.toAbsolutePath(payData.getPath())).exists();
                        }

                        @Override
                        public void onResult(ResultMessage resultData, PaymentEntity payData) {
                            // A result code of 10000 marks the chapter as paid only when needPay
                            // was false at the time the flow was built.
                            if (null != resultData && 10000 == resultData.getCode()) {
                                if (!needPay) {
                                    paidFlag = true;
                                }
                            }
                        }

                        @Override
                        public void onSuccess(PaymentEntity payData) {
                            // Resolves the file the flow saved, then posts message 0 so the
                            // waiting dialog closes and the reader opens with the payment return
                            // message attached.
                            localPath = PathUtils.toAbsolutePath(ChapterFileUtils.findLocalFile(payData.getPath()));

                            Message msg = paymentHandler.obtainMessage();
                            msg.what = 0;
                            msg.obj = payData.getReturnMessage();
                            paymentHandler.sendMessage(msg);
                        }

                        @Override
                        public void onComplete() {
                        }

                    };
                    // The directory comes from the same downloadChapter call that posted message
                    // 4.
                    flow.setDownloadDir(downloadDir);
                    flow.start();
                    break;
                }
                case 3: {// 关闭加载进度条
                    Activity activity = getActivity();
                    if (null != activity && activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideWaiting();
                    }
                    break;
                }
                default:
                    break;

            }
        }
    };

    /**
     * Replaces a missing book name, or a name that only repeats the book id, with the name Utils
     * derives from the file path; a blank or identical derived name leaves the book unchanged.
     * Example: a book whose id and name are both "123" takes the name derived from its path.
     */
    private static final void fixBookName(Book book, String path) {
        if (StringUtil.isEmpty(book.getName()) || book.getId().equals(book.getName())) {
            String name = Utils.getBookNameFromPath(path);
            if (!StringUtil.isEmpty(name) && !name.equals(book.getName())) {
                book.setName(name);
            }
        }
    }

    @Override
    public String getActionName() {
        return "readonline";
    }

    @Override
    protected void onExecute(final ActionEntity requestEntity, final ActionHandler handler) {
        // When the space check with 1024 returns false, nothing else runs, including the record
        // clear and the routing below.
        if (!Utils.checkAvailableSpace(1024L, R.string.availale_not_enough_shelf)) return;
        final Book book = BookLoader.createBook(requestEntity.getActionUrl());
        // A negative index from the book URL falls back to the request's index parameter when that
        // is numeric: book index -1 with parameter "7" gives 7, while a non-numeric parameter
        // keeps -1.
        int chapIndex = book.getChapterIndex();
        if (chapIndex < 0) {
            String strIndex = requestEntity.getIndexParam();
            if (NumberUtils.isNumber(strIndex)) {
                chapIndex = Integer.parseInt(strIndex);
            }
        }

        final int startIndex = chapIndex;
        boolean isOnline = book.isOnline();

        ExecutorService executor = AppExecutors.pool;
        // The book's download record is cleared on the pool; an exception from clearRecord is
        // caught and does not stop the open.
        executor.execute(new Runnable() {

            @Override
            public void run() {
                SqlDatabase e = DatabaseManager.getDownloadDatabase();
                try {
                    e.clearRecord(book.getId());
                } catch (Exception e2) {
                    e2.getMessage();
                }
            }
        });

        Utils.setOnlineReading(true);

        // Source type 1 reopens the file of a saved book favorite; type 2 downloads the chapter
        // named by a chapter favorite.
        if (requestEntity.getSourceType() == 1) {
            openLocalChapter(handler, book, requestEntity);
        } else if (requestEntity.getSourceType() == 2) {
            startDownloadTask(handler, requestEntity, book, requestEntity.getChapterFavorite().getChapterIndex(),
                    requestEntity.getChapterFavorite());
        } else {
            // An offline book with a known index and no read info is downloaded straight away;
            // every other request first looks up a saved reading place on a pool thread.
            if (startIndex >= 0 && requestEntity.getReadInfo() == null && !isOnline)
                startDownloadTask(handler, requestEntity, book, startIndex, null);
            else
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        loadFromDatabase(handler, book, requestEntity, startIndex);
                    }
                });
        }
    }


    /**
     * Runs on the pool. Reopens the reader at the place saved in this book's online favorite when
     * that file is usable; otherwise it routes a download through the UI thread. Any exception
     * shows the load-failure toast in mode 0.
     */
    @WorkerThread
    private void loadFromDatabase(ActionHandler handler, Book book, ActionEntity requestEntity, int chapIndex) {
        try {
            OnlineFavorite favoriteItem = DatabaseManager.getFavoriteDatabase().queryOnlineFavorite(book.getId(),
                    book.getRealId(), 0);

            // A favorite that is marked invalid or has an empty path counts as absent and leads to
            // the download branch below.
            if (null != favoriteItem && !favoriteItem.isInvalid() && !StringUtil.isEmpty(favoriteItem.path)) {

                // The copy gets the absolute path and the action URL, while favoriteItem keeps its
                // own fields, which are read again below for the offsets.
                OnlineFavorite favorite = new OnlineFavorite(favoriteItem);

                favorite.path = PathUtils.toAbsolutePath(favoriteItem.path);
                favorite.actionUrl = requestEntity.toString();
                requestEntity.setFavorite(favorite);
                requestEntity.setStatus(0);

                File file = new File(favorite.path);
                // A zero-length file counts as missing: it is deleted, so the exists check below
                // leads to a download.
                if (file.length() < 1) {
                    file.delete();
                }
                // 需要重新下载
                boolean needDownload = !file.exists();
                // Cache files that TextFileUtils reports as expired are fetched again even though
                // they exist.
                if (!needDownload && TextFileUtils.isCacheFile(favorite.path)
                        && TextFileUtils.isExpired(file.lastModified())) {
                    needDownload = true;
                }
                if (needDownload) {
                    runOnUiThreadDownload(handler, requestEntity, book, favorite.chapterIndex, favorite);
                } else {
                    String path = favorite.path;

                    String lowpath = path.toLowerCase();
                    // Only the comparison copy is lowercased, so ".TXT" also matches while the
                    // original path is kept for opening.
                    if (lowpath.endsWith(".txt") && requestEntity.getMode() == 0) {
                        if (ChapterFileUtils.isBroken(file)) {
                            file.delete();
                            runOnUiThreadDownload(handler, requestEntity, book, favorite.chapterIndex, favorite);
                        } else {
                            // 修正bookname
                            fixBookName(book, path);

                            // Looks for a file named "info" in the chapter's directory; if it
                            // exists, the reader's source is set to "online". Example: path
                            // /a/b/3.txt checks /a/b/info.
                            String infoPath = path.substring(0, lowpath.lastIndexOf("/") + 1) + "info";
                            ReadingIntentBuilder builder = new ReadingIntentBuilder(getActivity());
                            builder.setAbsolutePath(path).setFileLocation(favoriteItem.location)
                                    .setSectOffset(favoriteItem.sectOffset).setPrimevalUrl(requestEntity.toString())
                                    .setActualOffset(favoriteItem.actualOffset)
                                    .setBookId(book.getId())
                                    .setFromFavorite(true).setChapterIndex(requestEntity.getReadInfo().getChapterIndex());
                            if (new File(infoPath).exists())
                                builder.setFromSource("online");

                            builder.setBookType(book.getBookType());

                            builder.setBookName(book.getName());

                            if ("1".equals(requestEntity.getParameter("need_to_jump_next")))
                                builder.setNeedToJumpNext(true);

                            // This path starts the reader directly rather than through uiHandler,
                            // and only when isCurrentStyle holds; a current TextViewerActivity is
                            // then finished.
                            if (isCurrentStyle())
                                getActivity().startActivity(builder.buildDefaultIntent());
                            if (getActivity() instanceof TextViewerActivity) {
                                getActivity().finish();
                            }
                        }
                    } else if (lowpath.endsWith(".gif")) {
                        requestEntity.getMode();
                    }

                }

            } else {
                // With no usable favorite and no index, the first shelf entry for the book
                // supplies the chapter; Math.max then turns any remaining negative value into 0,
                // so -1 with an empty shelf opens chapter 0.
                if (chapIndex == -1) {
                    List<BookShelfItem> items = DatabaseManager.getShelfDB().queryByBookId(book.getId());
                    if (items != null && items.size() > 0) {
                        chapIndex = items.get(0).chapterIndex;
                    }
                }
                runOnUiThreadDownload(handler, requestEntity, book, Math.max(0, chapIndex), null);
            }

        } catch (Exception localException) {
            localException.getMessage();
            if (requestEntity.getMode() == 0) {
                uiHandler.sendEmptyMessage(TYPE_LOAD_FAILED);
            }
        }

    }

    /**
     * Example: bookId "12" and name "N" give the readonline action with bookid and name parameters
     * and no chapterindex.
     */
    public static String buildReadUrl(String bookId, String name) {
        return buildReadUrl(bookId, name, -1);
    }


    /**
     * Any chapterIndex of 0 or more is appended; -1 or less leaves the parameter out.
     */
    public static String buildReadUrl(String bookId, String name, int chapterIndex) {
        String url = ActionEntity.appendParam(ActionEntity.appendParam(ActionEntity.build("readonline", ""), BOOK_ID_KEY, bookId), "name", name);
        if (chapterIndex > -1) {
            url = ActionEntity.appendParam(url, CHAPTER_INDEX_KEY, chapterIndex);
        }
        return url;
    }

    /**
     * Marked for the main thread because it shows the waiting dialog. When the activity is a
     * BaseActivity, it sends 3102 to the caller's handler and, in mode 0, shows the dialog; it
     * then resolves the favorite and downloads on the pool.
     */
    @MainThread
    private void startDownloadTask(final ActionHandler handler,
                                   final ActionEntity requestEntity, final Book book,
                                   final int chapterIndex, final OnlineFavorite data) {
        Activity activity = getActivity();
        if (null != activity && activity instanceof BaseActivity) {
            if (null != handler)
                handler.sendEmptyMessage(3102);
            if (requestEntity.getMode() == 0) {
                ((BaseActivity) activity).showWaiting(false, 1, true);
            }
        }

        ExecutorService executor = AppExecutors.pool;
        executor.execute(new Runnable() {

            @Override
            public void run() {
                // The whole task is skipped if isCurrentStyle is false by the time it runs.
                if (isCurrentStyle()) {
                    OnlineFavorite tempData = data;
                    if (null == tempData) {
                        // Without a passed favorite, one is looked up by book id, falling back to
                        // the request's bookid parameter; a blank id leaves tempData null.
                        String f_bookid = null == book ? "" : book.getId();
                        if (StringUtil.isEmpty(f_bookid)) {
                            f_bookid = null == requestEntity ? "" : requestEntity
                                    .getParameter("bookid");
                        }
                        if (!StringUtil.isEmpty(f_bookid)) {
                            tempData = DatabaseManager.getFavoriteDatabase().queryFavorite(f_bookid, chapterIndex);
                        }
                    }
                    downloadChapter(handler, requestEntity, book, chapterIndex, tempData);
                }

            }
        });
    }

    /**
     * Called from pool threads to return to the main thread for startDownloadTask; if there is no
     * activity or it is destroyed or finishing, the request is dropped without a toast.
     */
    @WorkerThread
    private void runOnUiThreadDownload(final ActionHandler handler,
                                       final ActionEntity requestEntity, final Book book,
                                       final int chapterIndex, final OnlineFavorite data) {
        // 在主线程开启下载章节任务
        Activity activity = getActivity();
        if (null != activity && !activity.isDestroyed() && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    startDownloadTask(handler, requestEntity, book, chapterIndex, data);
                }
            });
        }
    }



    /**
     * Runs on the pool. Fetches the page of chapter data that contains index, then opens a local
     * copy, downloads a free chapter, or hands a charged one to paymentHandler. In mode 0 the
     * finally block closes the waiting dialog on every exit except the payment hand-off, which
     * clears isHideLoading so the dialog stays open during payment.
     */
    private void downloadChapter(final ActionHandler handler, final ActionEntity requestEntity,
                                 final Book currentBook, int index, OnlineFavorite data) {
        // A negative index is treated as the first chapter.
        if (index < 0)
            index = 0;

        String bookId = null;
        String bookName = null;
        String bookRealId = null;
        boolean sRet = false;
        boolean isHideLoading = true;
        try {
            // Kept in a field so paymentHandler case 4 can reuse this instance.
            api = new ChapterApi();

            bookId = currentBook.getId();
            bookName = currentBook.getName();
            bookRealId =  currentBook.getRealId();
            String f_name = currentBook.getSourceUrl();
            Book newBook = new Book();
            newBook.setId(bookId);
            newBook.setName(bookName);
            newBook.setRealId(bookRealId);
            newBook.setSourceUrl(f_name);
            newBook.setOnline(0);
            // Chapters come in pages of 100 with page numbers starting at 1: index 257 gives page
            // 3, slot 57; index 99 gives page 1, slot 99.
            int pageIndex = index / 100 + 1;
            int subIndex = index % 100;
            ROBookChapter chapters[] = api.getChapterList(bookId, bookName, bookRealId,
                    pageIndex, 100, false, Utils.parseSource(requestEntity
                            .getActionUrl()), requestEntity.getParameter("TrackPosition"));

            // A missing list, or a page too short to hold the slot, means the chapter cannot be
            // found.
            if (null == chapters || chapters.length <= subIndex) {
                if (requestEntity.getMode() == 0) {
                    uiHandler.sendEmptyMessage(TYPE_LOAD_FAILED);
                }
            } else {
                // A non-empty name reported by the chapter API replaces the known name, on the
                // caller's Book as well.
                String tmpBookname = api.getBookName();
                if (!StringUtil.isEmpty(tmpBookname) && !tmpBookname.equals(bookName)) {
                    bookName = tmpBookname;
                    newBook.setName(tmpBookname);
                    currentBook.setName(tmpBookname);
                }

                chapter = chapters[subIndex];
                // The book id is used when the name is empty.
                String path = ChapterFileUtils.toFileName(TextUtils.isEmpty(bookName) ? bookId : bookName);
                downloadDir = "/download/"
                        + (SessionManage.sessionInfo != null && SessionManage.sessionInfo.isVip ? "vip/" : "") + path;


                String targetPath = chapter.getFileName();
                // Example: file name "5" with extension ".txt" gives downloadDir plus "/5.txt"; a
                // file name already ending in ".gif" is used unchanged.
                chapterUrl = downloadDir + "/"
                        + (targetPath.endsWith(".gif") ? targetPath : targetPath + chapter.getExtension());

                // For a charged chapter the shared fields are filled before any post to
                // paymentHandler, since that handler reads them later on the main thread.
                if (chapter.isCharge()) {
                    // 付费章节
                    requestParams = requestEntity;
                    book = currentBook;
                    chapterIndex = index;
                    favorite = data;

                    String tmpPath1 = ChapterFileUtils.findLocalFile(chapterUrl);
                    // A paid chapter already on disk opens through message 2 without a new
                    // payment.
                    if (null != tmpPath1) {
                        localPath = PathUtils.toAbsolutePath(tmpPath1);
                        paymentHandler.sendEmptyMessage(2);
                    } else if (!DownloadManager.isAvailable()) {
                        uiHandler
                                .sendEmptyMessage(TYPE_LOAD_FAILED);
                    } else if (requestEntity.getMode() == 0) {
                        // In mode 0 the payment flow takes over; outside mode 0, a charged chapter
                        // with no local copy ends with no action.
                        isHideLoading = false;
                        // needPay goes into the payment entity and decides whether a 10000 result
                        // sets paidFlag.
                        needPay = PaymentHelper.isNeedPay(bookId, ZoneUtils.normalize(f_name), chapter);
                        paymentHandler.sendEmptyMessage(4);
                        return;
                    }
                } else {
                    String tmpPath = ChapterFileUtils.findLocalFile(chapterUrl);
                    if (TextUtils.isEmpty(tmpPath)) {
                        String urlTail = chapter.getUrl();
                        // The chapter's URL tail is joined to the API base URL, and the raw
                        // download goes to a writable path derived from chapterUrl.
                        String realURL = api.getBaseUrl() + urlTail;
                        String local_path = PathUtils.getWritablePath(chapterUrl,
                                20971520L);
                        ResultMessage resultData2 = DownloadManager.getInstance().download(realURL,
                                local_path, -1);

                        // Only code 0 counts as a finished download; saveChapter then produces the
                        // final file, and an exception while saving is reported and leaves
                        // chapterPath null.
                        if (null != resultData2 && resultData2.getCode() == 0) {
                            String chapterPath = null;
                            try {
                                chapterPath = ChapterFileUtils.saveChapter(realURL, chapterUrl,
                                        chapter.getFileName());
                            } catch (Exception localException) {
                                Analytics.reportSaveError(realURL, local_path, localException,
                                        chapter.getBookId(), chapter.getChapterId(), String
                                                .valueOf(chapter.getChapterIndex()), chapter.getFileName());
                            }


                            // sRet records success so the failure toast below is skipped; outside
                            // mode 0 the chapter is saved without opening a reader.
                            if (!TextUtils.isEmpty(chapterPath)) {
                                sRet = true;
                                if (requestEntity.getMode() == 0) {
                                    ReadingIntentBuilder builder = new ReadingIntentBuilder(
                                            getActivity());
                                    builder.setAbsolutePath(chapterPath);
                                    builder.setOnlineRead(true);
                                    builder.setFromSource("chapteractivity");
                                    builder.setChapterIndex(index);
                                    builder.setRealId(bookRealId);
                                    builder.setBookId(bookId);
                                    builder.setReadType(1);
                                    builder.setSourceUrl(f_name);

                                    builder.setBookType(currentBook.getBookType());
                                    builder.setBookName(currentBook.getName());

                                    // Same offset rules as paymentHandler: with no favorite the
                                    // reader starts at offset 0, and with one it restores the
                                    // saved place.
                                    if (data == null) {
                                        builder.setPrimevalUrl(requestEntity.toString());
                                        builder.setActualOffset(0);
                                    } else {
                                        builder.setFromFavorite(true);
                                        if (requestEntity.getSourceType() == 1) {
                                            OnlineFavorite bf = data;
                                            builder.setPrimevalUrl(bf.getPrimevalUrl());
                                            builder.setFileLocation(bf.getLocation());
                                            builder.setSectOffset(bf.getSectOffset());
                                            builder.setActualOffset(bf.getActualOffset());
                                        } else if (requestEntity.getSourceType() == 2) {
                                            OnlineFavorite cf = data;
                                            builder.setPrimevalUrl(cf.getPrimevalUrl());
                                            builder.setFileLocation(cf.getLocation());
                                            builder.setSectOffset(cf.getSectOffset());
                                            builder.setActualOffset(cf.getActualOffset());
                                        } else {
                                            OnlineFavorite of = data;
                                            builder.setPrimevalUrl(of.getPrimevalUrl());
                                            builder.setFileLocation(of.getLocation());
                                            builder.setSectOffset(of.getSectOffset());
                                            builder.setActualOffset(of.getActualOffset());
                                            builder.setFromFavorite(true);
                                        }
                                    }

                                    if ("1".equals(requestEntity.getParameter("need_to_jump_next")))
                                        builder.setNeedToJumpNext(true);
                                    Intent intent = builder.buildDefaultIntent();
                                    uiHandler.sendMessage(obtainNavigateMessage(
                                            requestEntity, intent));
                                }
                            }
                        } else {
                            // A failed download is reported together with the request's
                            // TrackPosition parameter.
                            Analytics.reportDownloadError(realURL, local_path, resultData2.error,
                                    bookId, chapter.getChapterId(), String.valueOf(chapter
                                            .getChapterIndex()), chapter.getFileName(), requestEntity
                                            .getParameter("TrackPosition"));
                        }
                        // Every path that did not reach a saved file, including a failed save,
                        // shows the failure toast in mode 0.
                        if (!sRet && requestEntity.getMode() == 0) {
                            uiHandler.sendEmptyMessage(TYPE_LOAD_FAILED);
                        }
                    } else {
                        // Free chapter already on disk: the fields are stored and message 2 opens
                        // it; the return still runs the finally block, which closes the dialog.
                        requestParams = requestEntity;
                        book = currentBook;
                        chapterIndex = index;
                        favorite = data;

                        localPath = PathUtils.toAbsolutePath(tmpPath);
                        paymentHandler.sendEmptyMessage(2);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Network, parsing and file errors all end here as the load-failure toast in mode 0.
            e.getMessage();
            if (requestEntity.getMode() == 0) {
                uiHandler.sendEmptyMessage(TYPE_LOAD_FAILED);
            }
        } finally {
            if (isHideLoading) {
                if (requestEntity.getMode() == 0) {
                    uiHandler.sendEmptyMessage(TYPE_HIDE_LOADING);
                }
            }
        }
    }

    /**
     * Favorite-based requests (source 1 or 2) may hand the intent back as a result; all others
     * start a new activity with code 2.
     */
    private Message obtainNavigateMessage(ActionEntity requestEntity, Intent intent) {
        if (requestEntity.getSourceType() == 1) {
            return obtainActivityMessage(intent);
        } else if (requestEntity.getSourceType() == 2) {
            return obtainActivityMessage(intent);
        } else {
            return uiHandler.obtainMessage(2, intent);
        }
    }

    /**
     * ActivityStack.peek(1) being a TextViewerActivity picks the result-and-finish message; any
     * other case starts the reader as a new activity.
     */
    private Message obtainActivityMessage(Intent intent) {
        BaseActivity activity = ActivityStack.getInstance().peek(1);
        if (null != activity && (activity instanceof TextViewerActivity)) {
            return uiHandler.obtainMessage(TYPE_FINISH_ACTIVITY, intent);
        } else {
            return uiHandler.obtainMessage(TYPE_START_ACTIVITY, intent);
        }
    }

    /**
     * Opens the file stored in a book favorite. A missing file is downloaded again only in mode 0;
     * other modes return with no action. The saved place reaches the reader as Bundle extras
     * instead of builder setters.
     */
    private void openLocalChapter(final ActionHandler handler, Book book, ActionEntity requestEntity) {
        String path = PathUtils.toAbsolutePath(requestEntity.getBookFavorite().getAbsolutePath());
        File file = new File(path);
        if (!file.exists()) {
            if (requestEntity.getMode() == 0) {
                startDownloadTask(handler, requestEntity, book, requestEntity.getBookFavorite().getChapterIndex(),
                        requestEntity.getBookFavorite());
            }
            return;
        }
        String lowpath = path.toLowerCase();
        // Only text files in mode 0 are opened; a broken file is deleted and downloaded again at
        // the favorite's chapter index.
        if (lowpath.endsWith(".txt") && requestEntity.getMode() == 0) {
            if (ChapterFileUtils.isBroken(file)) {
                file.delete();
                startDownloadTask(handler, requestEntity, book, requestEntity.getBookFavorite().getChapterIndex(),
                        requestEntity.getBookFavorite());
            } else {
                // 修正bookname
                fixBookName(book, path);

                ReadingIntentBuilder builder = new ReadingIntentBuilder(getActivity());

                builder.setBookType(null == book ? 0 : book.getBookType());

                builder.setBookName(null == book ? "" : book.getName());

                Intent intent = builder.buildDefaultIntent();

                Bundle bundle = new Bundle();
                // absolutePath holds the favorite's stored value, not the converted path checked
                // above.
                bundle.putString("absolutePath",
                        requestEntity.getBookFavorite().getAbsolutePath());
                bundle.putLong("location",
                        requestEntity.getBookFavorite().getLocation());
                bundle.putInt("sectOffset",
                        requestEntity.getBookFavorite().getSectOffset());
                bundle.putString("key_primeval_url",
                        requestEntity.getBookFavorite().getPrimevalUrl());
                bundle.putInt("actualOffset",
                        requestEntity.getBookFavorite().getActualOffset());

                intent.putExtra("bookID",
                        requestEntity.getBookFavorite().getBookId());
                intent.putExtra("chapterIndex", requestEntity
                        .getBookFavorite().getChapterIndex());
                // Same "info" file check as in loadFromDatabase, here recorded as the "from"
                // extra.
                String infoPath = path.substring(0, lowpath.lastIndexOf("/") + 1);
                if (new File(infoPath + "info").exists()) {
                    bundle.putString("from",
                            "online");
                }
                if ("1".equals(requestEntity.getParameter("need_to_jump_next")))
                    bundle.putBoolean("need_to_jump_next", true);
                intent.putExtras(bundle);
                uiHandler.sendMessage(obtainActivityMessage(intent));
            }

        } else if (lowpath.endsWith(".gif")) {
            requestEntity.getMode();
        }
    }
}
