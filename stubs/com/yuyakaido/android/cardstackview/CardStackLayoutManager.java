// Stand-in for CardStackView (not served): a LayoutManager that lays the items out as a stack of
// cards, the top one (the lowest position not yet swiped) in front and up to visibleCount - 1
// behind it, each scaled by scaleInterval once more. The top card follows a drag; let go past
// swipeThreshold (share of the view's width or height) in an allowed direction it is swiped,
// otherwise it goes back. swipe() sends it out by the SwipeAnimationSetting. The listener hears of
// drags, swipes, cancels and each card that comes to the top or leaves.
package com.yuyakaido.android.cardstackview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Lays out, drags and swipes the cards much as the library's class does, but it has no rewind, so
 * nothing here calls onCardRewound, and no getters such as getTopPosition; in the library,
 * CardStackView.rewind() brings the last swiped card back.
 */
public class CardStackLayoutManager extends RecyclerView.LayoutManager {
    private final float density;
    private final CardStackListener listener;
    private StackFrom stackFrom = StackFrom.None;
    private int visibleCount = 3;
    private float translationInterval = 8f;
    private float scaleInterval = 0.95f;
    private float swipeThreshold = 0.3f;
    private float maxDegree = 20f;
    private List<Direction> directions = Direction.HORIZONTAL;
    private boolean canScrollHorizontal = true;
    private boolean canScrollVertical = true;
    private SwipeableMethod swipeableMethod = SwipeableMethod.AutomaticAndManual;
    private Interpolator overlayInterpolator = new LinearInterpolator();
    private SwipeAnimationSetting swipeAnimationSetting = new SwipeAnimationSetting.Builder().build();

    private RecyclerView recyclerView;
    private int topPosition;
    private int appearedPosition = -1;
    private float dragX;
    private float dragY;
    private boolean swiping;

    public CardStackLayoutManager(Context context, CardStackListener listener) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.listener = listener;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int last = Math.min(state.getItemCount(), topPosition + visibleCount) - 1;
        // back to front, so the top card is drawn last
        for (int position = last; position >= topPosition; position--) {
            View card = recycler.getViewForPosition(position);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecoratedWithMargins(card, getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            int behind = position - topPosition;
            float scale = (float) Math.pow(scaleInterval, behind);
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setTranslationY(behind * translationInterval * density * stackFrom.sign);
        }
        View top = topView();
        if (top != null) {
            moveTop(top);
            if (appearedPosition != topPosition) {
                appearedPosition = topPosition;
                listener.onCardAppeared(top, topPosition);
            }
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return canScrollHorizontal && swipeableMethod != SwipeableMethod.None && topPosition < getItemCount();
    }

    @Override
    public boolean canScrollVertically() {
        return canScrollVertical && swipeableMethod != SwipeableMethod.None && topPosition < getItemCount();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return drag(-dx, 0) ? dx : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return drag(0, -dy) ? dy : 0;
    }

    private boolean drag(float x, float y) {
        View top = topView();
        if (swiping || top == null) {
            return false;
        }
        dragX += x;
        dragY += y;
        moveTop(top);
        listener.onCardDragging(dragDirection(), overlayInterpolator.getInterpolation(dragRatio()));
        return true;
    }

    /** A drag let go (or flung): swipe the card if it went far enough an allowed way, else put it back. */
    @Override
    public void onScrollStateChanged(int state) {
        View top = topView();
        if (state == RecyclerView.SCROLL_STATE_DRAGGING || swiping || top == null || (dragX == 0 && dragY == 0)) {
            return;
        }
        Direction direction = dragDirection();
        if (dragRatio() >= swipeThreshold && directions.contains(direction)) {
            swipeTop(top, direction);
        } else {
            dragX = 0;
            dragY = 0;
            top.animate().translationX(0).translationY(0).rotation(0).setDuration(Duration.Normal.duration).start();
            listener.onCardCanceled();
        }
        if (state == RecyclerView.SCROLL_STATE_SETTLING && recyclerView != null) {
            recyclerView.stopScroll();
        }
    }

    /** Sends the top card out as the SwipeAnimationSetting says (CardStackView.swipe()). */
    void swipe() {
        View top = topView();
        if (swipeableMethod != SwipeableMethod.None && !swiping && top != null) {
            swipeTop(top, swipeAnimationSetting.direction);
        }
    }

    private void swipeTop(View top, Direction direction) {
        swiping = true;
        int position = topPosition;
        float sign = direction == Direction.Left || direction == Direction.Top ? -1f : 1f;
        boolean horizontal = direction == Direction.Left || direction == Direction.Right;
        top.animate()
                .translationX(horizontal ? sign * getWidth() * 1.5f : top.getTranslationX())
                .translationY(horizontal ? top.getTranslationY() : sign * getHeight() * 1.5f)
                .rotation(horizontal ? sign * maxDegree : 0f)
                .setDuration(swipeAnimationSetting.duration)
                .setInterpolator(swipeAnimationSetting.interpolator)
                .withEndAction(() -> {
                    swiping = false;
                    dragX = 0;
                    dragY = 0;
                    topPosition = position + 1;
                    listener.onCardSwiped(direction);
                    listener.onCardDisappeared(top, position);
                    top.setTranslationX(0);
                    top.setTranslationY(0);
                    top.setRotation(0);
                    requestLayout();
                })
                .start();
    }

    private View topView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void moveTop(View top) {
        top.setTranslationX(dragX);
        top.setTranslationY(dragY);
        top.setRotation(getWidth() == 0 ? 0 : maxDegree * Math.max(-1f, Math.min(1f, dragX / getWidth())));
    }

    private Direction dragDirection() {
        if (Math.abs(dragX) >= Math.abs(dragY)) {
            return dragX < 0 ? Direction.Left : Direction.Right;
        }
        return dragY < 0 ? Direction.Top : Direction.Bottom;
    }

    private float dragRatio() {
        float x = getWidth() == 0 ? 0 : Math.abs(dragX) / getWidth();
        float y = getHeight() == 0 ? 0 : Math.abs(dragY) / getHeight();
        return Math.min(1f, Math.max(x, y));
    }

    public void setStackFrom(StackFrom stackFrom) {
        this.stackFrom = stackFrom;
    }

    public void setVisibleCount(int visibleCount) {
        // A count below 1 becomes 1 here; the library throws IllegalArgumentException instead.
        this.visibleCount = Math.max(1, visibleCount);
    }

    /** dp between stacked cards, for StackFrom.Top and Bottom. */
    public void setTranslationInterval(float translationInterval) {
        // Any value is kept here; the library throws IllegalArgumentException for a negative
        // interval.
        this.translationInterval = translationInterval;
    }

    public void setScaleInterval(float scaleInterval) {
        // Any value is kept here; the library throws IllegalArgumentException for a negative
        // interval.
        this.scaleInterval = scaleInterval;
    }

    public void setSwipeThreshold(float swipeThreshold) {
        // Any value is kept here; the library throws IllegalArgumentException for a threshold
        // outside 0 to 1.
        this.swipeThreshold = swipeThreshold;
    }

    public void setMaxDegree(float maxDegree) {
        // Any value is kept here; the library throws IllegalArgumentException for a degree outside
        // -360 to 360.
        this.maxDegree = maxDegree;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setCanScrollHorizontal(boolean canScrollHorizontal) {
        this.canScrollHorizontal = canScrollHorizontal;
    }

    public void setCanScrollVertical(boolean canScrollVertical) {
        this.canScrollVertical = canScrollVertical;
    }

    public void setSwipeableMethod(SwipeableMethod swipeableMethod) {
        this.swipeableMethod = swipeableMethod;
    }

    /** Shapes the ratio given to onCardDragging. */
    public void setOverlayInterpolator(Interpolator overlayInterpolator) {
        this.overlayInterpolator = overlayInterpolator;
    }

    public void setSwipeAnimationSetting(SwipeAnimationSetting swipeAnimationSetting) {
        this.swipeAnimationSetting = swipeAnimationSetting;
    }
}
