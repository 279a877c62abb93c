package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.tormelin.BookNoteHelper;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.BookChapterInfo;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.StateBannerHelper;
import com.tormelin.bookread.text.textpanel.TXTtypeset;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPageLoader;
import com.tormelin.bookread.text.textpanel.WaterMarkPaintHelper;
import com.tormelin.favorite.data.BookNoteBean;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.reader.draw.PageSwitchListener;
import com.tormelin.setting.SettingContent;
import com.tormelin.viewmodel.TextViewerViewModel;

/**
 * The reading screen, opened with ReadingIntents' intent: a chapter file of a book from the
 * server, or a local .txt file. TextDraw shows the pages the page loader lays out; a tap in the
 * middle opens the menu (chapters, previous/next chapter, auto-scroll, reload). Chapters come
 * from the view model, which reads them from disk or downloads them.
 */
public class TextViewerActivity extends BaseActivity implements PageSwitchListener, TextPageLoader.ChapterSource {
    public static final int REQUEST_CHAPTERS = 0x1501;

    private TextDraw textDraw;
    private TextViewerViewModel viewModel;
    private TextPageLoader pageLoader;
    private TextDrawScrollHelper scrollHelper;
    private View menu;
    private TextView titleView;
    private TextView bannerView;
    private View loadingView;
    private BookDetailState openInfo;
    private boolean autoScrolling;
    private final Handler toolHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            onToolMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_text_viewer);
        textDraw = findViewById(R.id.text_draw);
        menu = findViewById(R.id.reader_menu);
        titleView = findViewById(R.id.reader_title);
        bannerView = findViewById(R.id.reader_banner);
        loadingView = findViewById(R.id.reader_loading);
        textDraw.setToolControlHandler(toolHandler);
        textDraw.setPageSwitchListener(this);
        textDraw.setPageAttachGroup((ViewGroup) findViewById(R.id.page_attach_group));
        TXTtypeset typesetter = new TXTtypeset(textDraw.textPaint);
        pageLoader = new TextPageLoader(textDraw, typesetter, this);
        textDraw.setSizeChangeListener(pageLoader::setPageSize);
        bannerView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> StateBannerHelper.setBannerHeight(b - t));
        findViewById(R.id.reader_chapters).setOnClickListener(v -> openChapters());
        findViewById(R.id.reader_prev_chapter).setOnClickListener(v -> jumpToChapter(getCurrentChapterIndex() - 1));
        findViewById(R.id.reader_next_chapter).setOnClickListener(v -> jumpToChapter(getCurrentChapterIndex() + 1));
        findViewById(R.id.reader_auto_scroll).setOnClickListener(v -> startAutoScroll());
        findViewById(R.id.reader_reload).setOnClickListener(v -> {
            setMenuVisible(false);
            viewModel.reloadChapter(getCurrentChapterIndex());
        });

        openInfo = ReadingIntents.parseChapterInfo(getIntent(), savedInstanceState);
        viewModel = new ViewModelProvider(this).get(TextViewerViewModel.class);
        viewModel.chapterInfoLive().observe(this, this::showChapter);
        viewModel.chapterLoadedLive.observe(this, this::onChapterUpdated);
        viewModel.booleanLive.observe(this, chapter -> textDraw.invalidate());
        viewModel.loadingLive.observe(this, loading -> loadingView.setVisibility(loading ? View.VISIBLE : View.GONE));
        viewModel.messageLive.observe(this, message -> {
            if (message != null && !message.isEmpty()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        });
        viewModel.openFailedLive.observe(this, failed -> {
            if (failed) {
                Toast.makeText(this, R.string.reader_open_failed, Toast.LENGTH_SHORT).show();
            }
        });
        if (openInfo == null) {
            Toast.makeText(this, R.string.reader_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        viewModel.open(openInfo);
    }

    // ---- chapters

    /** The view model opened or jumped to a chapter: show it from the intent's offset or its start. */
    private void showChapter(BookChapterInfo chapter) {
        if (chapter == null) {
            return;
        }
        long position = 0;
        PageBitmap current = textDraw.getCurrentPage(false);
        if (openInfo != null && openInfo.status == chapter.chapterIndex && openInfo.pageCount > 0) {
            position = openInfo.pageCount;
            openInfo.pageCount = 0;
        } else if (current != null && current.getChapterInfo() != null && current.getChapterInfo().chapterIndex == chapter.chapterIndex) {
            position = current.getStartLocation();
        }
        String words = chapter.waterMark == null || chapter.waterMark.wordWaterMark == null ? null : chapter.waterMark.wordWaterMark.words;
        if (words != null) {
            WaterMarkPaintHelper helper = new WaterMarkPaintHelper(words, SettingContent.getInstance().getTextColor(), textDraw.textPaint.getTextSize());
            helper.setSize(textDraw.getWidth(), textDraw.getHeight());
            textDraw.setWaterMarkPaintHelper(helper);
        }
        if (textDraw.getWidth() > 0 && textDraw.getHeight() > 0) {
            pageLoader.getTypesetter().setPageSize(textDraw.getWidth(), textDraw.getHeight());
        }
        pageLoader.open(chapter, position);
        viewModel.onChapterShown(chapter);
        updateBanner();
    }

    /**
     * A chapter arrived (a neighbour) or changed (author's word, comments). Updates posted close
     * together reach here as the last one only, so the pages are checked as a whole: a shown
     * chapter whose layout was dropped is laid out again, else the missing pages are loaded.
     */
    private void onChapterUpdated(BookChapterInfo chapter) {
        PageBitmap current = textDraw.getCurrentPage(false);
        if (current == null || current.getChapterInfo() == null) {
            return;
        }
        if (current.getChapterInfo().layout == null) {
            pageLoader.relayout();
        } else {
            pageLoader.fill();
        }
        textDraw.invalidate();
    }

    @Override
    public BookChapterInfo getChapter(int index) {
        return viewModel.getChapter(index);
    }

    @Override
    public int getChapterCount() {
        return viewModel.getChapterCount();
    }

    public int getCurrentChapterIndex() {
        BookChapterInfo chapter = textDraw.getCurrentChapterInfo();
        return chapter == null ? (openInfo == null ? 0 : openInfo.status) : chapter.chapterIndex;
    }

    public void jumpToChapter(int index) {
        setMenuVisible(false);
        int count = getChapterCount();
        if (index < 0 || (count >= 0 && index >= count)) {
            Toast.makeText(this, index < 0 ? R.string.reader_book_start : R.string.reader_book_end, Toast.LENGTH_SHORT).show();
            return;
        }
        viewModel.jumpChapter(index);
    }

    private void openChapters() {
        setMenuVisible(false);
        Intent intent = ReadingIntents.createChaptersIntent(this);
        BookChapterInfo chapter = textDraw.getCurrentChapterInfo();
        intent.putExtra(ReadingIntents.EXTRA_BOOK_ID, chapter == null ? openInfo.subtitle : chapter.bookId);
        intent.putExtra(ReadingIntents.EXTRA_BOOK_NAME, chapter == null ? openInfo.author : chapter.bookName);
        intent.putExtra(ReadingIntents.EXTRA_CHAPTER_INDEX, getCurrentChapterIndex());
        startActivityForResult(intent, REQUEST_CHAPTERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHAPTERS && resultCode == RESULT_OK && data != null) {
            jumpToChapter(data.getIntExtra(ReadingIntents.EXTRA_CHAPTER_INDEX, getCurrentChapterIndex()));
        }
    }

    // ---- messages from TextDraw

    private void onToolMessage(Message msg) {
        switch (msg.what) {
            case 1111:
            case 1112:
            case 11121:
            case 114:
                pageLoader.fill();
                break;
            case 11111:
                pageLoader.relayout();
                break;
            case 3328:
                loadingView.setVisibility(View.GONE);
                updateBanner();
                break;
            case 2:
            case 113:
                setMenuVisible(!isMenuShowing());
                break;
            case -2:
                setMenuVisible(false);
                break;
            case -1:
                if (textDraw.headReached) {
                    Toast.makeText(this, R.string.reader_book_start, Toast.LENGTH_SHORT).show();
                }
                break;
            case -5:
            case -6:
                if (textDraw.tailReached && (textDraw.isAtBottom() || textDraw.isAtFirstPage())) {
                    Toast.makeText(this, R.string.reader_book_end, Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                if (scrollHelper != null) {
                    scrollHelper.updateRollingTouch(msg);
                }
                break;
            case 9:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100007:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageSwitched(int index) {
        updateBanner();
        BookChapterInfo chapter = textDraw.getCurrentChapterInfo();
        if (chapter != null) {
            viewModel.onChapterShown(chapter);
        }
    }

    private void updateBanner() {
        BookChapterInfo chapter = textDraw.getCurrentChapterInfo();
        if (chapter == null) {
            return;
        }
        PageBitmap page = textDraw.getCurrentPage(false);
        int percent = page == null || page.pageCount == 0 ? 0 : (page.pageIndex + 1) * 100 / page.pageCount;
        String text = getString(R.string.reader_progress, chapter.chapterName == null ? "" : chapter.chapterName, percent);
        bannerView.setText(text);
        titleView.setText(chapter.bookName == null ? text : chapter.bookName + "  " + text);
    }

    // ---- menu

    public boolean isMenuShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void setMenuVisible(boolean visible) {
        menu.setVisibility(visible ? View.VISIBLE : View.GONE);
        textDraw.setMenuShow(visible);
        if (visible) {
            updateBanner();
        }
    }

    public void setBarsShown(boolean shown) {
        setMenuVisible(shown);
    }

    // ---- notes

    /**
     * Saves the current selection (a long-pressed paragraph, its ends dragged) as a note with the
     * reader's comment. The note popup calls this.
     */
    public boolean saveNote(String comment) {
        BookNoteBean note = BookNoteHelper.getCurrentNote();
        BookChapterInfo chapter = BookNoteHelper.getNoteChapter();
        if (note == null || chapter == null || note.getNoteBeginLocation() >= note.getNoteEndLocation()) {
            return false;
        }
        note.text = textDraw.buildNoteText(note).toString();
        note.note = comment;
        note.setColor(SettingContent.getInstance().getTextColor());
        BookNoteHelper.saveNote(chapter, note);
        textDraw.clearNoteSelection();
        textDraw.invalidate();
        return true;
    }

    // ---- auto-scroll (TextDrawScrollHelper)

    public void startAutoScroll() {
        setMenuVisible(false);
        if (scrollHelper == null) {
            scrollHelper = new TextDrawScrollHelper(this, textDraw);
        }
        scrollHelper.setRunning(true);
        scrollHelper.startScroll();
    }

    public TextDrawScrollHelper getScrollHelper() {
        return scrollHelper;
    }

    public void setAutoScrolling(boolean scrolling) {
        autoScrolling = scrolling;
        textDraw.autoReading = scrolling;
    }

    public boolean isAutoScrolling() {
        return autoScrolling;
    }

    public void postWork(Runnable work) {
        toolHandler.post(work);
    }

    public void exitAutoScroll() {
        textDraw.stopRolling();
        setAutoScrolling(false);
        textDraw.invalidate();
    }

    /** The scroll loop ran out of text. */
    public void onAutoScrollPageEnd() {
        exitAutoScroll();
        if (textDraw.tailReached) {
            Toast.makeText(this, R.string.reader_book_end, Toast.LENGTH_SHORT).show();
        }
    }

    public void onReadToEnd() {
        if (scrollHelper != null) {
            scrollHelper.stopScroll(true);
        }
        onAutoScrollPageEnd();
    }

    public boolean isPageLoading() {
        return textDraw.isLoading() || viewModel.isLoadingChapter() || (!textDraw.tailReached && textDraw.isAtFirstPage());
    }

    public void refreshReading() {
        postWork(this::updateBanner);
    }

    // ---- keys and lifecycle

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                textDraw.performPageTurn(false, true);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_PAGE_UP:
                textDraw.turnPage(true);
                return true;
            case KeyEvent.KEYCODE_MENU:
                setMenuVisible(!isMenuShowing());
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public TextDraw getTextDraw() {
        return textDraw;
    }

    public TextViewerViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        textDraw.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        textDraw.onPause();
        saveReadPlace();
    }

    @Override
    protected void onDestroy() {
        if (scrollHelper != null) {
            scrollHelper.setRunning(false);
            scrollHelper.release();
        }
        textDraw.releaseResources();
        super.onDestroy();
    }

    // ---- the reading place (read again by readonline and lastread)

    /** Keeps where an online book was left: its reading place (and history row) and the last-read link. */
    private void saveReadPlace() {
        BookChapterInfo chapter = textDraw.getCurrentChapterInfo();
        PageBitmap page = textDraw.getCurrentPage(false);
        if (chapter == null || page == null || chapter.bookId == null || chapter.bookId.isEmpty()) {
            return;
        }
        com.tormelin.favorite.data.OnlineFavorite place = new com.tormelin.favorite.data.OnlineFavorite();
        place.bookId = chapter.bookId;
        place.path = com.tormelin.zone.novelzone.ChapterDownloadUtil.chapterPath(chapter.bookId, chapter.chapterIndex);
        place.chapterIndex = chapter.chapterIndex;
        place.actualOffset = (int) page.getStartLocation();
        place.actionUrl = com.tormelin.zone.ndaction.ReadOnlineNdAction.buildReadUrl(chapter.bookId, chapter.bookName, chapter.chapterIndex);
        com.tormelin.frame.FrameConst.execute(() -> com.tormelin.database.DatabaseManager.getFavoriteDatabase().save(place));
        com.tormelin.storage.KVFactory.getDefault().putString(com.tormelin.common.LastReadHelper.KEY_LAST_READ, place.actionUrl);
    }
}
