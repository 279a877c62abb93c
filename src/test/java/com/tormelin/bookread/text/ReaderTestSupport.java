package com.tormelin.bookread.text;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.setting.SettingContent;
import com.tormelin.testsupport.Run;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Opens the reader the way the app does (ReadingIntents' intent) and drives its TextDraw. */
public final class ReaderTestSupport {
    private ReaderTestSupport() {
    }

    /** The readers opened here, destroyed by resetStores. */
    private static final java.util.List<ActivityController<TextViewerActivity>> opened = new java.util.ArrayList<>();

    /**
     * The key-value stores and the settings singleton outlive a test in static fields; reset
     * after each reader test so later tests start from empty stores. The test's readers are
     * destroyed first (not paused: that would keep their reading place in the database later
     * tests share): one left open goes on hearing later tests' broadcasts (a purchase's refresh)
     * and writes the chapter it reloads into the next test's files (a bought chapter there).
     */
    public static void resetStores() throws Exception {
        for (ActivityController<TextViewerActivity> reader : opened) {
            reader.destroy();
        }
        opened.clear();
        java.lang.reflect.Field stores = com.tormelin.storage.KVFactory.class.getDeclaredField("stores");
        stores.setAccessible(true);
        ((java.util.Map<?, ?>) stores.get(null)).clear();
        // The settings singleton keeps the fields it read when made (a test may change the roll's mode).
        SettingContent defaults = new SettingContent();
        for (java.lang.reflect.Field field : SettingContent.class.getFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                field.set(SettingContent.getInstance(), field.get(defaults));
            }
        }
        com.tormelin.setting.FontManager.getInstance().setFontName(null);
    }

    /** A local book of the given number of numbered paragraphs. */
    static File localBook(int paragraphs) throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 1; i <= paragraphs; i++) {
            text.append("Paragraph ").append(i).append(": the lamp on Salt Street burned through the fog while the town slept, and nobody counted the nights.\n");
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book" + paragraphs + ".txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    static Intent localIntent(File file) {
        return new ReadingIntents.ReadingIntentBuilder(RuntimeEnvironment.getApplication()).setAbsolutePath(file.getPath())
                .setChapterName("Salt Street").buildDefaultIntent();
    }

    static ActivityController<TextViewerActivity> open(Intent intent, int turnMode) throws Exception {
        // Click throttling keeps its times in a static map; the clock restarts with each test.
        java.lang.reflect.Field clicks = com.tormelin.mainutil.tutil.Utils.class.getDeclaredField("lastClicks");
        clicks.setAccessible(true);
        ((android.util.SparseArray<?>) clicks.get(null)).clear();
        SettingContent.getInstance().setTurnMode(turnMode);
        ActivityController<TextViewerActivity> controller = Robolectric.buildActivity(TextViewerActivity.class, intent).setup();
        opened.add(controller);
        TextDraw draw = controller.get().getTextDraw();
        Run.until(() -> draw.getCurrentPage(false) != null && draw.getWidth() > 0, 10000);
        return controller;
    }

    /** Lets the main looper's clock run on for ms. */
    static void idle(long ms) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Runs the reader until cond holds: the main looper's clock, and a frame drawn every 16 ms. */
    static void until(TextDraw draw, java.util.function.BooleanSupplier cond, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, draw.getWidth()), Math.max(1, draw.getHeight()),
                android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            idle(16);
            draw.computeScroll();
            draw.draw(canvas);
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws frames for ms. */
    static void frames(TextDraw draw, long ms) {
        long[] left = {ms / 16};
        until(draw, () -> left[0]-- <= 0, ms + 10000);
    }

    static PageBitmap page(TextViewerActivity activity) {
        return activity.getTextDraw().getCurrentPage(false);
    }

    static void touch(TextDraw draw, float x1, float y1, float x2, float y2, int moves) {
        long down = SystemClock.uptimeMillis();
        draw.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= moves; i++) {
            float f = i / (float) moves;
            draw.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16L, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        draw.dispatchTouchEvent(MotionEvent.obtain(down, down + moves * 16L + 16, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    static void tap(TextDraw draw, float x, float y) {
        touch(draw, x, y, x, y, 0);
    }
}
