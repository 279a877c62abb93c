/*
 * Builds and parses the intents that open the text reader. ReadingIntentBuilder collects a reading
 * position and its source, and writes into extras only the fields that differ from their sentinel
 * values (-1, empty, false). bindViewerComponent then targets TextViewerActivity. parseChapterInfo
 * reads these extras back on the reader side. It prefers saved instance state, falls back to the
 * intent, then to parameters of the primeval URL, and yields a BookDetailState.
 * createChaptersIntent and bindViewerComponent both run putDisableExitExtra, which reads the
 * launching activity to decide the exit-recommendation flag.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tormelin.BookShelf;
import com.tormelin.AndroidCompatUtils;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.guide.Guide2Activity;
import com.tormelin.home.Changdu;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ndaction.ActionEntity;
import com.tormelin.zone.novelzone.ChaptersActivity;
import com.tormelin.zone.style.StyleActivity;

import java.io.File;

public class ReadingIntents {
    /**
     * parseChapterInfo reads these keys as literals of the same values, so renaming a constant
     * here does not change what the reader looks up.
     */
    public static final String EXTRA_ABSOLUTE_PATH = "absolutePath";
    public static final String EXTRA_ACTUAL_OFFSET = "actualOffset";
    public static final String EXTRA_BOOK_ID = "bookID";
    public static final String EXTRA_BOOK_NAME = "book_name";
    public static final String EXTRA_CHAPTER_ID = "chapterId";
    public static final String EXTRA_CHAPTER_INDEX = "chapterIndex";
    public static final String EXTRA_CHAPTER_NAME = "chapterName";
    public static final String EXTRA_CHAPTER_URL = "chapterURL";
    public static final String EXTRA_EPUB_DSTAT = "epub_dstat";
    public static final String EXTRA_FILE_LOCATION = "file_location";
    public static final String EXTRA_FROM_BOOK_READING = "key_from_book_reading";
    public static final String EXTRA_PRIMEVAL_URL = "key_primeval_url";
    public static final String EXTRA_SECT_OFFSET = "sectOffset";
    public static final String EXTRA_SITE_FLAG = "siteFlag";
    public static final String EXTRA_SITE_ID = "siteID";
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;

    // Tells the reader whether to skip the exit recommendation, depending on the activity it is opened from.
    public static final void putDisableExitExtra(Context context, Intent intent) {
        Activity activity = AndroidCompatUtils.findActivity(context);
        if (activity != null) {
            // Launched from the end-recommendation screen, the flag goes on that screen's own
            // intent and the new intent gets nothing.
            if (isScreen(activity, "EndRecommenActivity")) {
                activity.getIntent().putExtra("KEY_DISABLE_EXIT_READ_COMMEND", true);
                return;
            }
            // When the launching activity's intent already has the flag, nothing is written to the
            // new intent.
            if (!activity.getIntent().hasExtra("KEY_DISABLE_EXIT_READ_COMMEND")) {
                boolean disableExit = false;
                // For the main host, the embedded current page decides. Any exception there leaves
                // the flag false.
                if (activity instanceof Changdu) {
                    try {
                        disableExit = ((Changdu) activity).getCurrentActivity() instanceof BookStoreActivity;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Otherwise the flag is true only when launching from the book store, style or
                    // guide screens.
                    disableExit = activity instanceof BookStoreActivity || activity instanceof StyleActivity
                            || activity instanceof Guide2Activity;
                }
                intent.putExtra("KEY_DISABLE_EXIT_READ_COMMEND", disableExit);
            }
        }
    }

    public static Intent createChaptersIntent(Activity activity) {
        Intent intent = new Intent(activity, ChaptersActivity.class);
        putDisableExitExtra(activity, intent);
        return intent;
    }

    public static BookDetailState parseChapterInfo(Intent intent, Bundle savedInstanceState) {
        String absolutePath;
        if (intent == null) {
            return null;
        }
        // The path comes from saved state first, so a recreated reader reopens the same file even
        // when the intent points elsewhere. Next come the data URI's path, then the absolutePath
        // extra.
        if (savedInstanceState != null) {
            absolutePath = savedInstanceState.getString("absolutePath");
        } else {
            absolutePath = null;
        }
        if (StringUtil.isEmpty(absolutePath)) {
            Uri data = intent.getData();
            if (data != null) {
                absolutePath = data.getPath();
            }
        }
        if (StringUtil.isEmpty(absolutePath)) {
            absolutePath = intent.getStringExtra("absolutePath");
        }
        if (StringUtil.isEmpty(absolutePath)) {
            return null;
        }
        String fileName = new File(absolutePath).getName();
        // A path such as "/" has no file name, and parsing then gives null just as for a missing
        // path.
        if (StringUtil.isEmpty(fileName)) {
            return null;
        }
        String primevalUrl = intent.getStringExtra("key_primeval_url");
        String bookId = intent.getStringExtra("bookID");
        // Without a bookID extra the id comes from the URL's "bookid" parameter. That is null when
        // the URL lacks the parameter, and "" only when there is no URL at all.
        if (StringUtil.isEmpty(bookId)) {
            if (!StringUtil.isEmpty(primevalUrl)) {
                bookId = urlParam(primevalUrl, "bookid");
            } else {
                bookId = "";
            }
        }
        String bookName = intent.getStringExtra(EXTRA_BOOK_NAME);
        if (StringUtil.isEmpty(bookName)) {
            bookName = urlParam(primevalUrl, "name");
        }
        if (StringUtil.isEmpty(bookName)) {
            // 46 is '.', so "/sd/Tale.TXT" gives the name "Tale". A name like ".txt" has its dot
            // at index 0 and is kept whole.
            bookName = fileName.lastIndexOf(46) > 0 ? fileName.substring(0, fileName.lastIndexOf(46)) : fileName;
        }
        int idx = fileName.lastIndexOf(46);
        String source = null;
        if (idx >= 0) {
            // The source is the lower-cased extension with its dot: "/sd/Tale.TXT" gives ".txt". A
            // file without a dot gives null.
            source = fileName.toLowerCase().substring(idx);
        }
        String filterKey = null;
        String chapterName = null;
        if (savedInstanceState != null) {
            chapterName = savedInstanceState.getString("chapterName");
        }
        if (StringUtil.isEmpty(chapterName)) {
            chapterName = intent.getStringExtra("chapterName");
        }
        BookDetailState file = new BookDetailState();
        file.subtitle = bookId;
        file.category = primevalUrl;
        file.author = bookName;
        file.summary = absolutePath;
        file.tags = chapterName;
        file.sortKey = getChapterKey(primevalUrl);
        filterKey = urlParam(primevalUrl, "name");
        boolean isNodAbookName = StringUtil.isEmpty(filterKey);
        // Resolves to the URL's "name" parameter when that is non-empty, and otherwise to the
        // epub_dstat extra.
        filterKey = !(isNodAbookName && TextUtils.isEmpty(filterKey)) ? filterKey : intent.getStringExtra("epub_dstat");
        file.filterKey = filterKey;
        file.source = source;
        // Defaults differ between the two sources. A missing siteFlag reads as 0 from saved state
        // and -1 from the intent, and bookID from saved state replaces the id resolved above even
        // when it is null.
        if (savedInstanceState != null) {
            file.status = savedInstanceState.getInt("chapterIndex", -1);
            file.title = savedInstanceState.getString("chapterId");
            file.cover = savedInstanceState.getString("siteID");
            file.subtitle = savedInstanceState.getString("bookID");
            file.count = savedInstanceState.getInt("siteFlag");
            file.updateTime = savedInstanceState.getLong("file_location");
            file.chapterCount = savedInstanceState.getInt("sectOffset");
            file.pageCount = savedInstanceState.getInt("actualOffset");
            file.applyType(savedInstanceState.getInt("receptpage", 0));
        } else {
            file.status = intent.getIntExtra("chapterIndex", -1);
            file.title = intent.getStringExtra("chapterId");
            file.cover = intent.getStringExtra("siteID");
            file.count = intent.getIntExtra("siteFlag", -1);
            file.updateTime = intent.getLongExtra("file_location", 0L);
            file.chapterCount = intent.getIntExtra("sectOffset", 0);
            file.pageCount = intent.getIntExtra("actualOffset", 0);
            file.applyType(intent.getIntExtra("receptpage", 0));
        }
        // A missing index (-1) opens the first chapter. Because the builder omits chapterIndex
        // when it is -1, an unset index round-trips to 0.
        if (file.status == -1) {
            file.status = 0;
        }
        // Both shelf lookups use the resolved book id. An empty or null id is passed on as it is.
        file.onShelf = BookShelf.isInShelf(file.subtitle);
        file.subscribed = BookShelf.isSubscribed(file.subtitle);
        return file;
    }

    public static String getChapterKey(String primevalUrl) {
        if (StringUtil.isEmpty(primevalUrl)) {
            return null;
        }
        String chapterKey = urlParam(primevalUrl, "chapterkey");
        TextUtils.isEmpty(chapterKey);
        return chapterKey;
    }

    /** A parameter of an nd action URL (ndaction:name(k=v&...)) or of a web URL's query; null when absent. */
    static String urlParam(String url, String key) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }
        // Action links carry their parameters inside the parentheses, so they go through
        // ActionEntity rather than Uri.
        if (url.startsWith("ndaction:")) {
            ActionEntity entity = ActionEntity.parse(url, "ndaction:");
            return entity == null ? null : entity.getParam(key);
        }
        try {
            // Uri.getQueryParameter throws UnsupportedOperationException for opaque URIs such as
            // "mailto:x". The catch turns that, and any other runtime failure, into null.
            return Uri.parse(url).getQueryParameter(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Whether the activity is the screen of that simple name. The end-recommendation screen is
     * not in the build yet and is named here.
     */
    static boolean isScreen(Activity activity, String simpleName) {
        // Only the simple name is compared, so a class with that name in any package matches.
        return activity != null && activity.getClass().getSimpleName().equals(simpleName);
    }

    public static class ReadingIntentBuilder {
        public boolean fromHistory;
        public int source;
        public String bookName;
        public String absolutePath;
        public String chapterId;
        public String chapterName;
        public String fromSource;
        public String primevalUrl;
        public String bookId;
        public boolean needToJumpNext;
        public boolean readOnly;
        public String siteId;
        public String chapterUrl;
        public int receptPage;
        public boolean autoPlay;
        /**
         * -1 marks these numeric fields as unset, and buildIntent then omits them. A value
         * deliberately set to -1 cannot be told apart from one never set.
         */
        public long fileLocation = -1L;
        public int sectOffset = -1;
        public int actualOffset = -1;
        public int chapterIndex = -1;
        public int siteFlag = -1;
        /**
         * Used only by buildDefaultIntent. When it is null the built intent gets no component.
         */
        public Context context;

        public ReadingIntentBuilder() {
            this(null);
        }

        public ReadingIntentBuilder(Context context) {
            this.context = context;
        }

        /**
         * A null intent or context leaves the intent unchanged, without a component or the exit
         * flag.
         */
        public static void bindViewerComponent(Intent intent, Context context) {
            if (intent == null) {
                return;
            }
            if (context == null) {
                return;
            }
            intent.setComponent(new ComponentName(context, TextViewerActivity.class));
            ReadingIntents.putDisableExitExtra(context, intent);
        }

        /**
         * Only values away from their defaults are written, so the reader's own defaults apply.
         * For example, fileLocation -1 is omitted and parseChapterInfo then reads 0.
         */
        public Intent buildIntent() {
            Bundle data = new Bundle();
            if (!StringUtil.isEmpty(this.bookId)) {
                data.putString("bookID", this.bookId);
            }
            if (!StringUtil.isEmpty(this.chapterName)) {
                data.putString("chapterName", this.chapterName);
            }
            if (!StringUtil.isEmpty(this.chapterUrl)) {
                data.putString("chapterURL", this.chapterUrl);
            }
            if (this.chapterIndex != -1) {
                data.putInt("chapterIndex", this.chapterIndex);
            }
            if (!StringUtil.isEmpty(this.chapterId)) {
                data.putString("chapterId", this.chapterId);
            }
            if (!StringUtil.isEmpty(this.absolutePath)) {
                data.putString("absolutePath", this.absolutePath);
            }
            if (!StringUtil.isEmpty(this.siteId)) {
                data.putString("siteID", this.siteId);
            }
            if (!StringUtil.isEmpty(this.bookName)) {
                data.putString(ReadingIntents.EXTRA_BOOK_NAME, this.bookName);
            }
            if (this.fileLocation != -1) {
                data.putLong("file_location", this.fileLocation);
            }
            if (this.sectOffset != -1) {
                data.putInt(ReadingIntents.EXTRA_SECT_OFFSET, this.sectOffset);
            }
            if (this.actualOffset != -1) {
                data.putInt(ReadingIntents.EXTRA_ACTUAL_OFFSET, this.actualOffset);
            }
            if (!StringUtil.isEmpty(this.fromSource)) {
                data.putString("from", this.fromSource);
            }
            if (!StringUtil.isEmpty(this.primevalUrl)) {
                data.putString(ReadingIntents.EXTRA_PRIMEVAL_URL, this.primevalUrl);
            }
            if (this.siteFlag != -1) {
                data.putInt(ReadingIntents.EXTRA_SITE_FLAG, this.siteFlag);
            }
            if (this.needToJumpNext) {
                data.putBoolean("need_to_jump_next", true);
            }
            if (this.fromHistory) {
                data.putBoolean("from_history", true);
            }
            // The source is always written, even at its default 0, unlike the optional fields
            // around it.
            data.putInt("source", this.source);
            if (this.readOnly) {
                data.putBoolean("ro", true);
            }
            // receptPage is written only when positive. Zero and negative values both leave the
            // reader's default of 0.
            if (this.receptPage > 0) {
                data.putInt("receptpage", this.receptPage);
            }
            // readType and bookType are written only together with the online flag, and then even
            // when they are 0.
            if (this.onlineRead) {
                data.putBoolean("online_read", true);
                data.putInt("read_type", this.readType);
                data.putInt("book_type", this.bookType);
            }
            if (!StringUtil.isEmpty(this.realId)) {
                data.putString("real_id", this.realId);
            }
            if (!StringUtil.isEmpty(this.sourceUrl)) {
                data.putString("source_url", this.sourceUrl);
            }
            if (this.autoPlay) {
                // Auto-play is stored as the int 2 under its key, not as a boolean.
                data.putInt("key_auto_playbook", 2);
            }
            Intent intent = new Intent();
            // An existing reader in the task is brought forward instead of a new one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(data);
            return intent;
        }

        /**
         * Relies on the context given to the constructor. The no-argument constructor leaves it
         * null, and the intent then has no component.
         */
        public Intent buildDefaultIntent() {
            return buildIntentFor(this.context);
        }

        public Intent buildIntentFor(Context context) {
            Intent intent = buildIntent();
            bindViewerComponent(intent, context);
            return intent;
        }

        public ReadingIntentBuilder setActualOffset(int actualOffset) {
            this.actualOffset = actualOffset;
            return this;
        }

        public ReadingIntentBuilder setBookId(String bookId) {
            this.bookId = bookId;
            return this;
        }

        /**
         * Returns nothing, unlike the other setters, so it cannot be chained.
         */
        public void setBookName(String name) {
            this.bookName = name;
        }

        public ReadingIntentBuilder setChapterId(String chapterId) {
            this.chapterId = chapterId;
            return this;
        }

        public ReadingIntentBuilder setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
            return this;
        }

        public ReadingIntentBuilder setChapterName(String chapterName) {
            this.chapterName = chapterName;
            return this;
        }

        public ReadingIntentBuilder setChapterUrl(String chapterUrl) {
            this.chapterUrl = chapterUrl;
            return this;
        }

        public ReadingIntentBuilder setFromSource(String fromSource) {
            this.fromSource = fromSource;
            return this;
        }

        public ReadingIntentBuilder setFromHistory(boolean fromHistory) {
            this.fromHistory = fromHistory;
            return this;
        }

        public ReadingIntentBuilder setPrimevalUrl(String primevalUrl) {
            this.primevalUrl = primevalUrl;
            return this;
        }

        public ReadingIntentBuilder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public ReadingIntentBuilder setFileLocation(long fileLocation) {
            this.fileLocation = fileLocation;
            return this;
        }

        public ReadingIntentBuilder setNeedToJumpNext(boolean needToJumpNext) {
            this.needToJumpNext = needToJumpNext;
            return this;
        }

        public ReadingIntentBuilder setAbsolutePath(String absolutePath) {
            this.absolutePath = absolutePath;
            return this;
        }

        public ReadingIntentBuilder setReceptPage(int receptPage) {
            this.receptPage = receptPage;
            return this;
        }

        public ReadingIntentBuilder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        public ReadingIntentBuilder setSectOffset(int sectOffset) {
            this.sectOffset = sectOffset;
            return this;
        }

        public ReadingIntentBuilder setSiteFlag(int siteFlag) {
            this.siteFlag = siteFlag;
            return this;
        }

        public ReadingIntentBuilder setSiteId(String siteId) {
            this.siteId = siteId;
            return this;
        }

        public ReadingIntentBuilder setSource(int source) {
            this.source = source;
            return this;
        }
    
        // ---- read-online links (ReadOnlineNdAction)

        public boolean onlineRead;
        public String realId;
        public int readType;
        public int bookType;
        public String sourceUrl;

        /** A chapter of an online book (its id and real id, read type, book type and the link it came from). */
        public ReadingIntentBuilder setOnlineRead(boolean onlineRead) {
            this.onlineRead = onlineRead;
            return this;
        }

        public ReadingIntentBuilder setRealId(String realId) {
            this.realId = realId;
            return this;
        }

        public ReadingIntentBuilder setReadType(int readType) {
            this.readType = readType;
            return this;
        }

        public ReadingIntentBuilder setBookType(int bookType) {
            this.bookType = bookType;
            return this;
        }

        public ReadingIntentBuilder setSourceUrl(String sourceUrl) {
            this.sourceUrl = sourceUrl;
            return this;
        }

        /** Opened at a saved reading place (a favorite or the history): as from the history. */
        public ReadingIntentBuilder setFromFavorite(boolean fromFavorite) {
            // No separate favourite extra exists. The value lands in from_history and overwrites
            // any earlier setFromHistory.
            return setFromHistory(fromFavorite);
        }
    }
}
