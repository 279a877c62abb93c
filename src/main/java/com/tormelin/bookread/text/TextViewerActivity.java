/*
 * Runs the reading screen. onCreate connects TextDraw's tool handler, page-switch callback and
 * size callback to a TextPageLoader, which lays chapters out through a TXTtypeset. It then gives
 * the parsed open info to the view model, whose LiveData streams drive most of the screen. A
 * chapter from chapterInfoLive is opened in the page loader at a chosen offset, and
 * chapterLoadedLive triggers a relayout or a fill. TextDraw's handler messages toggle the menu,
 * fill pages, report the book's ends and show or hide the note row. Listen mode runs through a
 * lazily built PlayerUiController with a countdown on the same handler, and onPause stores the
 * reading place of a book that has an id.
 */
package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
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
import com.tormelin.mvp.endrecommend.EndRecommenActivity;
import com.tormelin.reader.draw.PageSwitchListener;
import com.tormelin.setting.SettingContent;
import com.tormelin.viewmodel.TextViewerViewModel;

/**
 * The reading screen, opened with ReadingIntents' intent: a chapter file of a book from the
 * server, or a local .txt file. TextDraw shows the pages the page loader lays out; a tap in the
 * middle opens the menu (chapters, previous/next chapter, auto-scroll). Chapters come
 * from the view model, which reads them from disk or downloads them.
 */
public class TextViewerActivity extends BaseActivity implements PageSwitchListener, TextPageLoader.ChapterSource,
        com.tormelin.bookplayer.PlayListener, com.tormelin.bookread.text.readfile.BookChapterHost,
        com.tormelin.bookread.text.readfile.cache.ReadingViewStateCacheProvider,
        com.tormelin.frame.activity.DarkModeAvailable, com.tormelin.advertise.view.WareHouseProvider {
    /**
     * Request code of the chapter list; a RESULT_OK result carries the chosen chapter index, which
     * onActivityResult passes to jumpToChapter.
     */
    public static final int REQUEST_CHAPTERS = 0x1501;
    /**
     * Request code given to EndRecommenActivity.startEndPage when the tail of an online book is
     * reported.
     */
    public static final int REQUEST_END_PAGE = 0x1502;

    private TextDraw textDraw;
    private TextViewerViewModel viewModel;
    private TextPageLoader pageLoader;
    private TextDrawScrollHelper scrollHelper;
    private View menu;
    private TextView titleView;
    private TextView bannerView;
    private View loadingView;
    /**
     * Open info parsed from the intent or saved state; null makes onCreate finish. Its status is
     * read as the starting chapter index and its pageCount as a one-time start offset that
     * showChapter consumes and zeroes.
     */
    private BookDetailState openInfo;
    private boolean autoScrolling;
    /**
     * Uptime in milliseconds before which a further end-of-book report from the -5/-6 messages is
     * ignored.
     */
    private long endPageTime;
    private com.tormelin.bookread.text.menu.ReadMenuHelper menuHelper;
    private ReaderPopups popups;
    /**
     * Receives TextDraw's tool messages on the main looper; postWork and the countdown tick use
     * the same handler, so all of them run in order on the UI thread.
     */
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
        // TextDraw reports taps, scrolling, loading and selection through this handler, dispatched
        // in onToolMessage.
        textDraw.setToolControlHandler(toolHandler);
        textDraw.setPageSwitchListener(this);
        textDraw.setPageAttachGroup((ViewGroup) findViewById(R.id.page_attach_group));
        TXTtypeset typesetter = new TXTtypeset(textDraw.textPaint);
        pageLoader = new TextPageLoader(textDraw, typesetter, this);
        // Every size change of TextDraw is passed to the loader, so layouts follow the view's
        // size.
        textDraw.setSizeChangeListener(pageLoader::setPageSize);
        // The banner's height is handed to StateBannerHelper on each layout pass of the banner
        // view.
        bannerView.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> StateBannerHelper.setBannerHeight(b - t));
        // Previous and next are relative to the chapter on screen; jumpToChapter turns an
        // out-of-range index into a toast.
        findViewById(R.id.reader_prev_chapter).setOnClickListener(v -> jumpToChapter(getCurrentChapterIndex() - 1));
        findViewById(R.id.reader_next_chapter).setOnClickListener(v -> jumpToChapter(getCurrentChapterIndex() + 1));
        menuHelper = new com.tormelin.bookread.text.menu.ReadMenuHelper(this, this::onMenuItem);
        popups = new ReaderPopups(this, findViewById(R.id.reader_root));

        // The saved state is passed too, so the parse can take its data from a restored activity.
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
        // Without open info the failure toast is shown and the screen closes before anything is
        // opened; joinPayPanel and the auto-listen flag are then never set up.
        if (openInfo == null) {
            Toast.makeText(this, R.string.reader_open_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        viewModel.open(openInfo);
        joinPayPanel();
        // Listening starts by itself on message 3328 when key_auto_playbook is 2 or
        // key_auto_playbook_from_bookshop is 1.
        autoListen = getIntent().getIntExtra("key_auto_playbook", 0) == 2 || getIntent().getIntExtra("key_auto_playbook_from_bookshop", 0) == 1;
    }

    // ---- chapters

    /** The view model opened or jumped to a chapter: show it from the intent's offset or its start. */
    private void showChapter(BookChapterInfo chapter) {
        // A null value from the LiveData is ignored.
        if (chapter == null) {
            return;
        }
        // The offset is chosen in order: the open info's pageCount, used once for the chapter its
        // status names; else the start of the page already shown when the same chapter comes
        // again; else 0. E.g. status 3 and pageCount 1200 open chapter 3 at 1200; a later call for
        // chapter 3 uses the shown page's start, since pageCount is now 0.
        long position = 0;
        PageBitmap current = textDraw.getCurrentPage(false);
        if (openInfo != null && openInfo.status == chapter.chapterIndex && openInfo.pageCount > 0) {
            position = openInfo.pageCount;
            openInfo.pageCount = 0;
        } else if (current != null && current.getChapterInfo() != null && current.getChapterInfo().chapterIndex == chapter.chapterIndex) {
            position = current.getStartLocation();
        }
        // A watermark helper is set only when the chapter carries watermark words; otherwise the
        // helper already set on TextDraw is left in place.
        String words = chapter.waterMark == null || chapter.waterMark.wordWaterMark == null ? null : chapter.waterMark.wordWaterMark.words;
        if (words != null) {
            WaterMarkPaintHelper helper = new WaterMarkPaintHelper(words, SettingContent.getInstance().getTextColor(), textDraw.textPaint.getTextSize());
            helper.setSize(textDraw.getWidth(), textDraw.getHeight());
            textDraw.setWaterMarkPaintHelper(helper);
        }
        // The typesetter gets the size only once the view is measured; before that the size
        // listener from onCreate supplies it.
        if (textDraw.getWidth() > 0 && textDraw.getHeight() > 0) {
            pageLoader.getTypesetter().setPageSize(textDraw.getWidth(), textDraw.getHeight());
        }
        pageLoader.open(chapter, position);
        // Reports the shown chapter to the view model, as onPageSwitched does after page turns.
        viewModel.onChapterShown(chapter);
        updateBanner();
        popups.onChapterShown(chapter);
    }

    /**
     * A chapter arrived (a neighbour) or changed (author's word, comments). Updates posted close
     * together reach here as the last one only, so the pages are checked as a whole: a shown
     * chapter whose layout was dropped is laid out again, else the missing pages are loaded.
     */
    private void onChapterUpdated(BookChapterInfo chapter) {
        // With no chapter on screen there are no pages to refresh.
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

    /**
     * The page loader reads chapters through this ChapterSource method, so it sees what the view
     * model holds.
     */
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
        // Before any chapter is drawn, openInfo.status is returned, or 0 without open info.
        return chapter == null ? (openInfo == null ? 0 : openInfo.status) : chapter.chapterIndex;
    }

    public void jumpToChapter(int index) {
        setMenuVisible(false);
        int count = getChapterCount();
        // A negative count leaves only the lower bound checked: with count -1, index 5 goes to the
        // view model. With count 10, index 10 shows the end toast and -1 the start toast.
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
        // Before a chapter is drawn, the book id and name are taken from openInfo.subtitle and
        // openInfo.author.
        intent.putExtra(ReadingIntents.EXTRA_BOOK_ID, chapter == null ? openInfo.subtitle : chapter.bookId);
        intent.putExtra(ReadingIntents.EXTRA_BOOK_NAME, chapter == null ? openInfo.author : chapter.bookName);
        intent.putExtra(ReadingIntents.EXTRA_CHAPTER_INDEX, getCurrentChapterIndex());
        startActivityForResult(intent, REQUEST_CHAPTERS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The listen controller sees every result, whatever its request code.
        if (listenController != null) {
            listenController.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == REQUEST_CHAPTERS && resultCode == RESULT_OK && data != null) {
            // A result without the extra jumps to the current chapter again.
            jumpToChapter(data.getIntExtra(ReadingIntents.EXTRA_CHAPTER_INDEX, getCurrentChapterIndex()));
        }
    }

    // ---- messages from TextDraw

    private void onToolMessage(Message msg) {
        // The codes are TextDraw's message numbers. The first four only ask the loader to fill
        // pages; 11111 asks for a full relayout.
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
            // Hides the loading view, refreshes the banner and uses the auto-listen flag once,
            // clearing it before listening starts.
            case 3328:
                loadingView.setVisibility(View.GONE);
                updateBanner();
                if (autoListen) {
                    autoListen = false;
                    startListening();
                }
                break;
            // During listening a tap opens the listen panel instead of toggling the menu.
            case 2:
            case 113:
                if (isListening()) {
                    listenController.showListenPanel();
                    break;
                }
                setMenuVisible(!isMenuShowing());
                break;
            case -2:
                setMenuVisible(false);
                break;
            case -1:
                // The start toast appears only when TextDraw flags the head as reached.
                if (textDraw.headReached) {
                    Toast.makeText(this, R.string.reader_book_start, Toast.LENGTH_SHORT).show();
                }
                break;
            case -5:
            case -6:
                BookChapterInfo last = textDraw.getCurrentChapterInfo();
                // A charged last chapter not bought keeps its pay panel. Each step of a drag past
                // the tail reports it: one end page a second.
                if (textDraw.isEndReached() && last != null && !last.needsPurchase() && SystemClock.uptimeMillis() >= endPageTime) {
                    // E.g. drag steps at 5000 ms and 5400 ms: the first shows the toast and sets
                    // the gate to 6000, and the second is dropped.
                    endPageTime = SystemClock.uptimeMillis() + 1000;
                    Toast.makeText(this, R.string.reader_book_end, Toast.LENGTH_SHORT).show();
                    if (last.bookId != null && !last.bookId.isEmpty()) {
                        // Past the last page of an online book: its end page (145) follows.
                        EndRecommenActivity.startEndPage(this, last.bookId, false, REQUEST_END_PAGE);
                    }
                }
                break;
            case 6:
                // Scroll-touch messages matter only after auto-scroll has created the helper.
                if (scrollHelper != null) {
                    scrollHelper.updateRollingTouch(msg);
                }
                break;
            case 100005:
                showNotePopup();
                break;
            case 100004:
            case 100009:
                if (notePopup != null) {
                    notePopup.dismiss();
                }
                break;
            // Messages 9 and 100007 carry their text in msg.obj and differ only in toast length.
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
        // Each turn updates the banner's progress and tells the view model which chapter is now
        // shown.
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
        // The percent counts through the shown page of the chapter: page index 4 of 10 gives
        // (4+1)*100/10 = 50. Integer division rounds down, and a page count of 0 gives 0.
        int percent = page == null || page.pageCount == 0 ? 0 : (page.pageIndex + 1) * 100 / page.pageCount;
        String text = getString(R.string.reader_progress, chapter.chapterName == null ? "" : chapter.chapterName, percent);
        bannerView.setText(text);
        // The title puts the book name before the progress text when the name is known.
        titleView.setText(chapter.bookName == null ? text : chapter.bookName + "  " + text);
    }

    // ---- menu

    public boolean isMenuShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void setMenuVisible(boolean visible) {
        menu.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Keeps TextDraw's menu flag and the menu helper in step with the menu view.
        textDraw.setMenuShow(visible);
        menuHelper.onMenuShown(visible, findViewById(R.id.reader_root));
        if (visible) {
            // The banner is refreshed only when the menu opens.
            updateBanner();
        }
    }

    /**
     * Same as setMenuVisible; the bars are the menu.
     */
    public void setBarsShown(boolean shown) {
        setMenuVisible(shown);
    }

    public com.tormelin.bookread.text.menu.ReadMenuHelper getMenuHelper() {
        return menuHelper;
    }

    private void onMenuItem(TextViewerActivityBottomAdapter.ItemType type) {
        switch (type) {
            case AUDIO:
                startListening();
                break;
            // Flips the stored mode, then reapplies the paint style and rebuilds the pages so the
            // pages already drawn take the new colours.
            case DAY_MODE:
                SettingContent.getInstance().setDayMode(!SettingContent.getInstance().isDayMode());
                textDraw.applyPaintStyle();
                textDraw.rebuildPages();
                textDraw.invalidate();
                break;
            case SETTING:
                startActivity(new Intent(this, com.tormelin.setting.SettingAll.class));
                break;
            case CHAPTERS:
                openChapters();
                break;
            case AUTO_SCROLL:
                startAutoScroll();
                break;
            default:
                break;
        }
    }

    // ---- banner and exit cards

    @Override
    public BookChapterInfo getCurrentBookChapterInfo() {
        return textDraw.getCurrentChapterInfo();
    }

    public ReaderPopups getPopups() {
        return popups;
    }

    @Override
    protected boolean handBackPress() {
        // The popups decide on the back press, given the chapter on screen; the result is returned
        // to BaseActivity.
        return popups.onBackPress(getCurrentBookChapterInfo());
    }

    /** The reading night mode: views laid over the pages (the pay panel's rows) follow it. */
    @Override
    public boolean isDarkMode() {
        return !SettingContent.getInstance().isDayMode();
    }

    /** The ads the reader's views show (the pay panel's ad banner). */
    private final com.tormelin.advertise.view.ViewAdvertiseWareHouse wareHouse = new com.tormelin.advertise.view.ViewAdvertiseWareHouse(this);

    @Override
    public com.tormelin.advertise.view.ViewAdvertiseWareHouse getWareHouse() {
        return wareHouse;
    }

    // ---- view states of the pages (the pay panel's module page per chapter)

    private final com.tormelin.bookread.text.readfile.cache.ReadingViewStateCache viewStateCache =
            new com.tormelin.bookread.text.readfile.cache.ReadingViewStateCache();

    @Override
    public com.tormelin.bookread.text.readfile.cache.ReadingViewStateCache getViewStateCache() {
        return viewStateCache;
    }

    // ---- notes

    private TextNotePopup notePopup;

    /** A selection was made (TextDraw's message 100005): the note row shows over the page. */
    private void showNotePopup() {
        if (notePopup == null) {
            notePopup = new TextNotePopup(this);
        }
        // The listener is set again on each selection. Its single entry saves the note with an
        // empty comment and toasts only when saveNote accepts the selection.
        notePopup.setNotes(java.util.Collections.singletonList(R.string.reader_note), type -> {
            notePopup.dismiss();
            if (saveNote("")) {
                Toast.makeText(this, R.string.reader_note_saved, Toast.LENGTH_SHORT).show();
            }
        });
        // A row already showing is left in place rather than shown again.
        if (!notePopup.isShowing()) {
            notePopup.showAtLocation(textDraw, android.view.Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Saves the current selection (a long-pressed paragraph, its ends dragged) as a note with the
     * reader's comment. The note row's "Note" (TextNotePopup, on message 100005) saves it with none.
     */
    public boolean saveNote(String comment) {
        BookNoteBean note = BookNoteHelper.getCurrentNote();
        BookChapterInfo chapter = BookNoteHelper.getNoteChapter();
        // Rejects no selection, no chapter, or a range whose begin is not before its end: begin
        // 120 and end 120 return false.
        if (note == null || chapter == null || note.getNoteBeginLocation() >= note.getNoteEndLocation()) {
            return false;
        }
        // The note's text is built by TextDraw from the selected range, and it is coloured with
        // the current text colour.
        note.text = textDraw.buildNoteText(note).toString();
        note.note = comment;
        note.setColor(SettingContent.getInstance().getTextColor());
        BookNoteHelper.saveNote(chapter, note);
        // The selection is cleared only after the note is saved.
        textDraw.clearNoteSelection();
        textDraw.invalidate();
        return true;
    }

    // ---- auto-scroll (TextDrawScrollHelper)

    public void startAutoScroll() {
        setMenuVisible(false);
        // The helper is created on first use and kept; onDestroy stops and releases it.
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
        // TextDraw's autoReading flag is kept equal to this activity's flag.
        textDraw.autoReading = scrolling;
    }

    public boolean isAutoScrolling() {
        return autoScrolling;
    }

    public void postWork(Runnable work) {
        // The work runs on the main looper after the messages already queued.
        toolHandler.post(work);
    }

    public void exitAutoScroll() {
        // Stops TextDraw's rolling before the flags are cleared, then redraws.
        textDraw.stopRolling();
        setAutoScrolling(false);
        textDraw.invalidate();
    }

    /** The scroll loop ran out of text. */
    public void onAutoScrollPageEnd() {
        exitAutoScroll();
        // The end toast appears only when TextDraw has reached the tail.
        if (textDraw.tailReached) {
            Toast.makeText(this, R.string.reader_book_end, Toast.LENGTH_SHORT).show();
        }
    }

    public void onReadToEnd() {
        if (scrollHelper != null) {
            // The helper's loop is stopped before the shared exit steps run.
            scrollHelper.stopScroll(true);
        }
        onAutoScrollPageEnd();
    }

    public boolean isPageLoading() {
        // Counts as loading while TextDraw or the view model loads, or while the first page is
        // shown and the tail is not reached.
        return textDraw.isLoading() || viewModel.isLoadingChapter() || (!textDraw.tailReached && textDraw.isAtFirstPage());
    }

    public void refreshReading() {
        // Posted so the banner updates after the messages already queued.
        postWork(this::updateBanner);
    }

    // ---- keys and lifecycle

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // During listening the controller gets keys first; a key it handles goes no further.
        if (isListening() && listenController.onKeyDown(keyCode, event)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                // Forward keys and backward keys call different TextDraw methods; each returns
                // true so the volume is not changed.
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
        // Back from the settings: a new text size or font is laid out again.
        if (textDraw.textPaint.getTextSize() != SettingContent.getInstance().getTextSize()
                || textDraw.textPaint.getTypeface() != com.tormelin.setting.FontManager.getInstance().getTypeface()) {
            // The size and paint are applied before the typesetter is invalidated, so the relayout
            // measures with the new font.
            textDraw.updateTextSize();
            textDraw.applyPaintStyle();
            pageLoader.getTypesetter().invalidate();
            pageLoader.relayout();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        textDraw.onPause();
        // The place is stored on every pause, not only when the screen closes.
        saveReadPlace();
    }

    @Override
    protected void onDestroy() {
        // Popups, the scroll helper and the listen controller are released before TextDraw and
        // before the base class's onDestroy.
        if (notePopup != null) {
            notePopup.dismiss();
        }
        if (scrollHelper != null) {
            scrollHelper.setRunning(false);
            scrollHelper.release();
        }
        if (listenController != null) {
            listenController.closeListenPanel();
            listenController.release(true);
        }
        textDraw.releaseResources();
        super.onDestroy();
    }

    // ---- listen mode (bookplayer.PlayerUiController): opened with key_auto_playbook (2) or
    // key_auto_playbook_from_bookshop (1); a tap shows its panel; the sleep countdown lives here.

    private boolean autoListen;
    private com.tormelin.bookplayer.PlayerUiController listenController;
    /**
     * Adds up listening time between its start and stop calls, which the play callbacks below
     * make.
     */
    private final ListenTimeAccumulator listenTime = new ListenTimeAccumulator();
    private boolean listening;
    private int timerSeconds;
    private int timerMinutes;
    private boolean timerRunning;
    private boolean countdownEnabled;
    private boolean countdownPaused;
    /**
     * One Runnable instance, so removeCallbacks finds the tick that was posted.
     */
    private final Runnable countdownTick = this::onCountdownTick;

    /** Starts reading the book aloud from the page shown. */
    public boolean startListening() {
        setMenuVisible(false);
        if (listenController == null) {
            // The controller is built on first use, with this activity as its host and listener,
            // and kept until onDestroy.
            listenController = new com.tormelin.bookplayer.PlayerUiController(this, textDraw, this, listenTime);
        }
        boolean started = listenController.beginPlayback(true, false);
        // Leaving listen mode happens only when playback did not start and the page is empty.
        if (!started && textDraw.isPageEmpty()) {
            // Nothing to read from here: leave listen mode and say so.
            listenController.closeListenPanel();
            onContentEmpty(false);
        }
        return started;
    }

    public com.tormelin.bookplayer.PlayerUiController getListenController() {
        return listenController;
    }

    public boolean isListening() {
        // Listening here means the controller has a player; the listening field is set separately
        // by the callbacks.
        return listenController != null && !listenController.isPlayerNull();
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    public void onListenStarted() {
        listening = true;
        listenTime.start();
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    public int getTimerSeconds() {
        return timerSeconds;
    }

    public void setTimerSeconds(int seconds) {
        timerSeconds = seconds;
    }

    public int getTimerMinutes() {
        return timerMinutes;
    }

    public void setTimerMinutes(int minutes) {
        timerMinutes = minutes;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public void setCountdownEnabled(boolean enabled) {
        countdownEnabled = enabled;
    }

    /** A paused countdown keeps its seconds until unpaused. */
    public void setCountdownPaused(boolean paused) {
        countdownPaused = paused;
    }

    /** Counts seconds down once a second; at zero listening stops. */
    public void startTimer(int seconds) {
        timerSeconds = seconds;
        // Zero or a negative value only clears the running flag; any pending tick is removed, so
        // two ticks never run together.
        timerRunning = seconds > 0;
        toolHandler.removeCallbacks(countdownTick);
        if (timerRunning) {
            toolHandler.postDelayed(countdownTick, 1000);
        }
    }

    public void cancelTimer() {
        timerRunning = false;
        toolHandler.removeCallbacks(countdownTick);
    }

    /** A countdown is set but not running. */
    public boolean isTimerPending() {
        // E.g. 300 seconds with the timer not running counts as pending.
        return timerSeconds > 0 && !timerRunning;
    }

    /** Runs the countdown from seconds, or stops it for 0. */
    public void applyTimer(int seconds) {
        if (seconds > 0) {
            startTimer(seconds);
        } else {
            cancelTimer();
        }
    }

    private void onCountdownTick() {
        // While paused the tick still reschedules but does not count down, so 3 stays 3.
        if (!countdownPaused) {
            timerSeconds--;
        }
        // E.g. starting from 2: a tick makes 1, shows it and reschedules; the next makes 0 and
        // ends the countdown.
        if (timerSeconds > 0) {
            if (listenController != null) {
                listenController.showTimerValue(timerSeconds);
            }
            toolHandler.postDelayed(countdownTick, 1000);
            return;
        }
        // At zero the minutes are reset and the listen panel is closed.
        timerRunning = false;
        timerMinutes = 0;
        if (listenController != null) {
            listenController.closeListenPanel();
        }
    }

    @Override
    public void seekTo(float fraction) {
        BookChapterInfo chapter = textDraw.getCurrentChapterInfo();
        long[] range = new long[2];
        // Fills range; its second slot is used as the chapter's length.
        textDraw.getPositionAndLength(range);
        if (chapter != null && range[1] > 0) {
            // The fraction is clamped to [0, 1]: with length 5000, 0.25 opens at 1250 and 1.4
            // opens at 5000.
            pageLoader.open(chapter, (long) (Math.max(0f, Math.min(1f, fraction)) * range[1]));
            textDraw.invalidate();
        }
    }

    @Override
    public void onPlayStart(int from) {
        // onPlayStart, onPlayStop and onListenExit keep listenTime running only while playback
        // runs.
        listenTime.start();
    }

    @Override
    public void onPlayStop() {
        listenTime.stop();
    }

    @Override
    public void onListenExit() {
        listening = false;
        listenTime.stop();
    }

    @Override
    public void onContentEmpty(boolean showTip) {
        Toast.makeText(this, R.string.listen_content_empty, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlayStateChanged() {
        updateBanner();
    }

    @Override
    public void onOtherMusicPlaying() {
        Toast.makeText(this, R.string.listen_other_audio, Toast.LENGTH_SHORT).show();
    }

    // ---- the reading place (read again by readonline and lastread)

    /** Keeps where an online book was left: its reading place (and history row) and the last-read link. */
    private void saveReadPlace() {
        BookChapterInfo chapter = textDraw.getCurrentChapterInfo();
        PageBitmap page = textDraw.getCurrentPage(false);
        // A chapter without a book id, such as a local file, stores no place.
        if (chapter == null || page == null || chapter.bookId == null || chapter.bookId.isEmpty()) {
            return;
        }
        com.tormelin.favorite.data.OnlineFavorite place = new com.tormelin.favorite.data.OnlineFavorite();
        place.bookId = chapter.bookId;
        place.path = com.tormelin.zone.novelzone.ChapterDownloadUtil.chapterPath(chapter.bookId, chapter.chapterIndex);
        place.chapterIndex = chapter.chapterIndex;
        // The shown page's start offset is narrowed to int for the stored row.
        place.actualOffset = (int) page.getStartLocation();
        place.actionUrl = com.tormelin.zone.ndaction.ReadOnlineNdAction.buildReadUrl(chapter.bookId, chapter.bookName, chapter.chapterIndex);
        // The database write is handed to FrameConst.execute; the last-read key is written right
        // after, without waiting for it.
        com.tormelin.frame.FrameConst.execute(() -> com.tormelin.database.DatabaseManager.getFavoriteDatabase().save(place));
        com.tormelin.storage.KVFactory.getDefault().putString(com.tormelin.common.LastReadHelper.KEY_LAST_READ, place.actionUrl);
    }

    // ---- the pay panel of a charged chapter (readfile.PayInfoParagraph, laid over its page)

    /**
     * A purchase the server confirmed (PurchaseRefresher's broadcast) or a free card it granted
     * reloads the chapter shown, which the server now answers as bought; a buy-now offer updates
     * the panel showing its chapter.
     */
    private void joinPayPanel() {
        // The receiver reloads the chapter that is current when the broadcast arrives.
        android.content.BroadcastReceiver refresh = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                viewModel.reloadChapter(getCurrentChapterIndex());
            }
        };
        androidx.localbroadcastmanager.content.LocalBroadcastManager broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
        // TextReaderHelper.refresh sends ACTION_REFRESH through LocalBroadcastManager, so only
        // broadcasts inside this app reach the receiver.
        broadcasts.registerReceiver(refresh, new android.content.IntentFilter(TextReaderHelper.ACTION_REFRESH));
        // The receiver is unregistered when the lifecycle reaches onDestroy, so it does not
        // outlive the activity.
        getLifecycle().addObserver(new androidx.lifecycle.DefaultLifecycleObserver() {
            @Override
            public void onDestroy(@NonNull androidx.lifecycle.LifecycleOwner owner) {
                broadcasts.unregisterReceiver(refresh);
            }
        });
        // Buy-now info goes to the pay panel views inside page_attach_group.
        viewModel.buyNowLive.observe(this, info -> com.tormelin.bookread.text.readfile.PayInfoParagraph.updateBuyNow(
                (ViewGroup) findViewById(R.id.page_attach_group), info));
        viewModel.limitCardLive.observe(this, card -> {
            // The toast appears only for a non-null card.
            if (card != null) {
                Toast.makeText(this, R.string.pay_free_card_claimed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
