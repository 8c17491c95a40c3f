/*
 * Stand-in for the SwipeListView library's list, which is not served here. Each row is a
 * ViewGroup whose first child is the back view and whose last child is the front view. Swiping a
 * row to the left opens it: the front view slides left until offsetLeft pixels of it remain,
 * showing the back view. A tap on the shown back view calls onClickBackView, any other tap on a
 * row onClickFrontView; vertical drags scroll the list as usual.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

public class SwipeListView extends ListView {

    public static final int SWIPE_ACTION_REVEAL = 0;

    private final int touchSlop;
    private final Set<Integer> openedPositions = new HashSet<>();
    private BaseSwipeListViewListener listener = new BaseSwipeListViewListener();
    private float offsetLeft;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private boolean swiping;
    private boolean moved;

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        this.listener = listener;
    }

    /**
     * Closing makes no listener call in this stub, whereas the library reports onClosed to its
     * listener.
     */
    public void closeAnimate(int position) {
        openedPositions.remove(position);
        View front = frontView(position);
        if (front != null) {
            front.animate().translationX(0);
        }
    }

    public void closeOpenedItems() {
        for (Integer position : new HashSet<>(openedPositions)) {
            closeAnimate(position);
        }
    }

    private View frontView(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() == 0) {
            return null;
        }
        ViewGroup group = (ViewGroup) row;
        return group.getChildAt(group.getChildCount() - 1);
    }

    private float openDistance() {
        return Math.max(0, getWidth() - offsetLeft);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Here every touch goes to the list and none reaches views inside a row, whereas the
        // library intercepts only once a horizontal swipe begins.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                swiping = false;
                moved = false;
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Only a leftward swipe opens a row in this stub, whereas the library can be set
                // to swipe right or both ways.
                if (!swiping && !moved && downPosition != INVALID_POSITION
                        && -dx > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    listener.onStartOpen(downPosition, SWIPE_ACTION_REVEAL, false);
                    cancelSuper(event);
                }
                if (swiping) {
                    View front = frontView(downPosition);
                    if (front != null) {
                        front.setTranslationX(Math.max(-openDistance(), Math.min(0, dx)));
                    }
                    return true;
                }
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    View front = frontView(downPosition);
                    if (front != null && -front.getTranslationX() > openDistance() / 2) {
                        // The front view jumps open without animation here, while the library
                        // animates it open.
                        front.setTranslationX(-openDistance());
                        openedPositions.add(downPosition);
                        listener.onOpened(downPosition, false);
                    } else {
                        closeAnimate(downPosition);
                    }
                    return true;
                }
                if (!moved && downPosition != INVALID_POSITION) {
                    cancelSuper(event);
                    if (openedPositions.contains(downPosition) && event.getX() >= offsetLeft) {
                        listener.onClickBackView(downPosition);
                    } else {
                        listener.onClickFrontView(downPosition);
                    }
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    private void cancelSuper(MotionEvent event) {
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
}
