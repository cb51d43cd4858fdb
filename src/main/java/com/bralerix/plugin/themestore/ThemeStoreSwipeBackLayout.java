package com.bralerix.plugin.themestore;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root of the detail screen: its first child is a sheet that can be dragged away from the drag
 * edge. Released past a quarter of the height (or flung that way) it slides out and the screen
 * closes; a shorter drag springs back.
 */
public class ThemeStoreSwipeBackLayout extends FrameLayout {

    public enum DragEdge {
        TOP, BOTTOM
    }

    private static final float CLOSE_THRESHOLD = 0.25f;

    private final ViewDragHelper mDragHelper;
    private final float mFlingVelocity;
    private DragEdge mDragEdge = DragEdge.TOP;
    private int mDragOffset;
    private boolean mClosing;

    public ThemeStoreSwipeBackLayout(Context context) {
        this(context, null);
    }

    public ThemeStoreSwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mFlingVelocity = 1000 * getResources().getDisplayMetrics().density;
    }

    public void setDragEdge(DragEdge dragEdge) {
        mDragEdge = dragEdge;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        return true;
    }

    /**
     * Moves the released sheet one animation frame on, until it has settled.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(ThemeStoreSwipeBackLayout.this, this);
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass puts the sheet back at 0; keep it where the drag left it.
        if (getChildCount() > 0 && mDragOffset != 0) {
            getChildAt(0).offsetTopAndBottom(mDragOffset);
        }
    }

    /**
     * +1 when the sheet leaves downwards (drag edge TOP), -1 when it leaves upwards.
     */
    private int direction() {
        return mDragEdge == DragEdge.TOP ? 1 : -1;
    }

    private void close() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return !mClosing && child == getChildAt(0);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return getHeight();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return direction() > 0 ? Math.max(0, Math.min(top, getHeight()))
                    : Math.min(0, Math.max(top, -getHeight()));
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return child.getLeft();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mDragOffset = top;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int height = getHeight();
            mClosing = Math.abs(releasedChild.getTop()) > height * CLOSE_THRESHOLD
                    || yvel * direction() > mFlingVelocity;
            if (mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), mClosing ? height * direction() : 0)) {
                ViewCompat.postOnAnimation(ThemeStoreSwipeBackLayout.this, mSettleRunnable);
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && mClosing) {
                close();
            }
        }
    }
}
