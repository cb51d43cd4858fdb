package com.bralerix.plugin.themestore;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the detail screen: its first child is a sheet that can be dragged down, away from the
 * top edge. Released past a quarter of the height (or flung down) it slides out and the screen
 * closes; a shorter drag springs back.
 */
public class ThemeStoreSwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        TOP
    }

    /**
     * For example, on a 2000 px tall layout, a release more than 500 px down closes the screen.
     */
    private static final float CLOSE_THRESHOLD = 0.25f;

    private final ViewDragHelper mDragHelper;
    private final float mFlingVelocity;
    private int mDragOffset;
    private boolean mClosing;

    public ThemeStoreSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        // 1000 dp per second in pixels; for example, 3000 px/s at density 3.
        mFlingVelocity = 1000 * getResources().getDisplayMetrics().density;
    }

    /**
     * The top edge is the only one: the sheet is always dragged down.
     */
    public void setDragEdge(DragEdge dragEdge) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children get touches until the helper sees a drag of the sheet start.
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Claiming every event keeps the rest of the gesture coming here, so the helper sees each
        // MOVE.
        return true;
    }

    /**
     * Moves the released sheet one animation frame on, until it has settled.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDragHelper.continueSettling(false)) {
                // Posted again each frame while continueSettling reports movement; at rest the
                // state goes idle.
                ViewCompat.postOnAnimation(ThemeStoreSwipeBackLayout.this, this);
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass puts the sheet back at 0; keep it where the drag left it.
        if (getChildCount() > 0 && mDragOffset != 0) {
            // Layout has just put the sheet at 0, so the offset brings it back to where the drag
            // left it.
            getChildAt(0).offsetTopAndBottom(mDragOffset);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Once closing, the sheet can't be grabbed again, so a touch during the slide-out
            // can't stop the close.
            return !mClosing && child == getChildAt(0);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper start vertical drags.
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Bounded by 0, the resting place (the sheet never goes up), and the height, fully
            // out.
            return Math.max(0, Math.min(top, getHeight()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The sheet never moves sideways.
            return child.getLeft();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Remembered so that onLayout can restore it.
            mDragOffset = top;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int height = getHeight();
            // A positive yvel means a fling downwards.
            mClosing = releasedChild.getTop() > height * CLOSE_THRESHOLD || yvel > mFlingVelocity;
            if (mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), mClosing ? height : 0)) {
                ViewCompat.postOnAnimation(ThemeStoreSwipeBackLayout.this, mSettleRunnable);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // The screen is finished only after the slide-out has come to rest; the context has to
            // be the Activity.
            if (state == ViewDragHelper.STATE_IDLE && mClosing) {
                ((Activity) getContext()).finish();
            }
        }
    }
}
