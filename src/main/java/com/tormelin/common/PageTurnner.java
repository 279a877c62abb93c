package com.tormelin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.tormelin.bookread.text.TextDrawBackgroundManager;
import com.tormelin.bookread.text.textpanel.PageBitmap;
import com.tormelin.bookread.text.warehouse.BitmapHolder;
import com.tormelin.setting.SettingContent;

/**
 * The page-turn effect of page mode, as a curl (turn style 0) or a slide (any other style). A
 * touch goes down, moves and comes up; the current point's x is where the turning page's edge
 * is. Directions: 1 previous, 2 next, 65 and 66 the return of a turn to previous / next that was
 * let go too early.
 */
public class PageTurnner {
    public static final int DIRECTION_PREVIOUS = 1;
    public static final int DIRECTION_NEXT = 2;
    public static final int RETURN = 64;

    private final PointF down = new PointF();
    private final PointF current = new PointF();
    private final Paint shadePaint = new Paint();
    private Paint paint;
    private int width = 1;
    private int height = 1;
    private int direction;
    private int state;
    private boolean dragged;
    private boolean running;
    private boolean needsReset = true;

    public PageTurnner() {
        shadePaint.setColor(Color.argb(60, 0, 0, 0));
    }

    public void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setAlpha(int alpha) {
        shadePaint.setAlpha(Math.max(0, Math.min(255, alpha)) * 60 / 255);
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getTurnDirection() {
        return direction;
    }

    /** Touch state of the scroll-in-page mode: 0 down, 1 up, 2 moving. */
    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isRunning() {
        return running;
    }

    /** True when no touch set up the current turn, so a key or tap turn must set up its own. */
    public boolean needsReset() {
        return needsReset;
    }

    public int getTouchSlop() {
        return PageTurnHelper.touchSlop;
    }

    /** The touch point a turn without a finger starts from: the right edge going on, the left going back. */
    public void prepare(PointF point, int direction) {
        point.x = direction == DIRECTION_PREVIOUS ? 0 : width;
        point.y = height / 2F;
    }

    public void down(float x, float y) {
        down.set(x, y);
        current.set(x, y);
        dragged = false;
        needsReset = false;
    }

    public void moveTo(float x, float y) {
        if (Math.abs(x - down.x) > PageTurnHelper.touchSlop) {
            dragged = true;
        }
        current.set(x, y);
    }

    /**
     * The direction a touch at (x, y) turns: a drag to the left turns on, to the right back; a
     * touch that has not moved turns by the half of the page it is on.
     */
    public int hitTest(float x, float y, int action) {
        float dx = x - down.x;
        if (Math.abs(dx) > PageTurnHelper.touchSlop) {
            direction = dx < 0 ? DIRECTION_NEXT : DIRECTION_PREVIOUS;
        } else {
            direction = x > width / 2F ? DIRECTION_NEXT : DIRECTION_PREVIOUS;
        }
        return direction;
    }

    /**
     * The finger comes up: a drag that covered less than a sixth of the page in its direction
     * returns (direction + 64); a tap or a longer drag turns.
     */
    public void up(float x, float y) {
        current.set(x, y);
        int base = direction > RETURN ? direction - RETURN : direction;
        if (dragged && base != 0) {
            float moved = base == DIRECTION_NEXT ? down.x - x : x - down.x;
            direction = moved < width / 6F ? base + RETURN : base;
        }
    }

    /** The turn's animation is over; the next key or tap turn sets up its own start. */
    public void finishTurn() {
        needsReset = true;
        dragged = false;
    }

    public PointF getCurrentPoint() {
        return current;
    }

    /** Distance from the current point to where the turn in this direction ends. */
    public void computeTarget(Point out, int direction) {
        float target;
        switch (direction) {
            case DIRECTION_NEXT:
            case DIRECTION_PREVIOUS + RETURN:
                target = 0;
                break;
            default:
                target = width;
                break;
        }
        out.x = (int) (target - current.x);
        out.y = 0;
    }

    /** Milliseconds for the rest of the turn: up to 400 for a whole page, 250 for a return. */
    public int getDuration(int direction) {
        Point distance = new Point();
        computeTarget(distance, direction);
        int full = direction > RETURN ? 250 : 400;
        return Math.max(80, full * Math.abs(distance.x) / width);
    }

    /** Draws the turn in progress: from is the page being turned away, to the page coming up. */
    public void draw(Canvas canvas, BitmapHolder from, BitmapHolder to, int direction) {
        PageBitmap fromPage = from == null ? null : from.getShownPage();
        PageBitmap toPage = to == null ? null : to.getShownPage();
        int base = direction > RETURN ? direction - RETURN : direction;
        float x = Math.max(0, Math.min(width, current.x));
        if (SettingContent.getInstance().getTurnStyle() != 0) {
            if (base == DIRECTION_NEXT) {
                drawPage(canvas, fromPage, x - width, 0, width);
                drawPage(canvas, toPage, x, 0, width);
            } else {
                drawPage(canvas, toPage, x - width, 0, width);
                drawPage(canvas, fromPage, x, 0, width);
            }
            return;
        }
        PageBitmap under = base == DIRECTION_NEXT ? toPage : fromPage;
        PageBitmap over = base == DIRECTION_NEXT ? fromPage : toPage;
        drawPage(canvas, under, 0, 0, width);
        drawPage(canvas, over, 0, 0, x);
        // The curled-back flap of the turning page and its shadow on the page under it.
        float flap = Math.min(width - x, x) / 3F;
        if (base == DIRECTION_NEXT && flap > 0) {
            canvas.save();
            canvas.clipRect(x, 0, x + flap, height);
            TextDrawBackgroundManager.getInstance().drawBackground(canvas);
            canvas.drawRect(x, 0, x + flap, height, shadePaint);
            canvas.restore();
        }
        canvas.drawRect(x, 0, Math.min(width, x + 6), height, shadePaint);
    }

    /**
     * The roll of auto-scroll: above the line at the current point's y the next page shows, below
     * it the current one, with the line drawn across.
     */
    public void drawRoll(Canvas canvas, BitmapHolder current, BitmapHolder next, Bitmap line) {
        float y = Math.max(0, Math.min(height, current == null ? 0 : this.current.y));
        drawPage(canvas, current == null ? null : current.getShownPage(), 0, 0, width, y, height);
        drawPage(canvas, next == null ? null : next.getShownPage(), 0, 0, width, 0, y);
        if (line != null) {
            canvas.drawBitmap(line, null, new RectF(0, y - line.getHeight(), width, y), null);
        }
    }

    private void drawPage(Canvas canvas, PageBitmap page, float dx, float clipLeft, float clipRight) {
        drawPage(canvas, page, dx, clipLeft, clipRight, 0, height);
    }

    private void drawPage(Canvas canvas, PageBitmap page, float dx, float clipLeft, float clipRight, float clipTop, float clipBottom) {
        canvas.save();
        canvas.clipRect(Math.max(clipLeft, dx), clipTop, Math.min(clipRight, dx + width), clipBottom);
        canvas.translate(dx, 0);
        TextDrawBackgroundManager.getInstance().drawBackground(canvas);
        canvas.translate(-dx, 0);
        if (page != null && paint != null) {
            page.draw(canvas, paint, dx, 0);
        }
        canvas.restore();
    }
}
