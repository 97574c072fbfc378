/*
 * Drives the swipe with a ViewDragHelper. Touch events go to the helper, whose callback captures
 * only the last child and keeps it between closed (left 0) and minus the summed widths of the
 * first child's children. On release it settles at one end. The open flag records that end:
 * setOpen reports only changes to the listener, and onLayout uses the flag to reapply the offset.
 * computeScroll keeps a settle animation running frame by frame.
 */
package com.calbenex.trackunitgo.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * A row whose last child (the surface) can be swiped left to reveal the first child, a container
 * of action views placed at the end underneath. The row opens as far as those actions are wide.
 */
public class CalbenexSwipeLayout extends FrameLayout {

    public interface OnSwipedListener {
        void onOpen();

        void onClose();
    }

    private final ViewDragHelper dragHelper;
    private OnSwipedListener listener;
    private boolean open;

    public CalbenexSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the surface can be dragged; touches on the action views underneath are not
                // captured.
                return child == surface();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // For example, with actions 120 and 80 px wide, left stays within -200..0, so the
                // surface can never be pulled to the right of its closed position.
                return Math.max(-revealWidth(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return revealWidth();
            }

            @Override
            public void onViewReleased(@NonNull View child, float xvel, float yvel) {
                // A leftward fling opens and a rightward fling closes; with no velocity the
                // halfway point decides: with a 200 px reveal, left -120 is below -100 and opens,
                // while left -80 closes.
                boolean toOpen = xvel < 0 || (xvel == 0 && child.getLeft() < -revealWidth() / 2);
                // settleCapturedViewAt returns true while motion remains; the invalidate starts
                // the computeScroll loop that finishes it.
                if (dragHelper.settleCapturedViewAt(toOpen ? -revealWidth() : 0, 0)) {
                    ViewCompat.postInvalidateOnAnimation(CalbenexSwipeLayout.this);
                }
                // The open state, and the listener call, change at release, before the settle
                // animation ends.
                setOpen(toOpen);
            }
        });
    }

    private View surface() {
        return getChildAt(getChildCount() - 1);
    }

    private int revealWidth() {
        // The first child must be a ViewGroup; the widths are laid-out widths, so the sum is 0
        // before the first layout pass.
        ViewGroup actions = (ViewGroup) getChildAt(0);
        int width = 0;
        for (int i = 0; i < actions.getChildCount(); i++) {
            width += actions.getChildAt(i).getWidth();
        }
        return width;
    }

    public void setOnSwipeListener(OnSwipedListener listener) {
        this.listener = listener;
    }

    public void close(boolean animate) {
        if (animate) {
            if (dragHelper.smoothSlideViewTo(surface(), 0, 0)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        } else {
            // Stops any settle in progress so that it cannot move the surface again after the snap
            // back.
            dragHelper.abort();
            // Offsetting by minus the current left puts the surface at left 0 in one step.
            surface().offsetLeftAndRight(-surface().getLeft());
        }
        setOpen(false);
    }

    private void setOpen(boolean open) {
        if (this.open != open) {
            this.open = open;
            if (listener != null) {
                if (open) {
                    listener.onOpen();
                } else {
                    listener.onClose();
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A layout pass puts the surface back in place, so an open row is shifted again.
        if (open) {
            // For example, with a 200 px reveal and the surface back at 0 after layout, this
            // offsets it by -200.
            surface().offsetLeftAndRight(-revealWidth() - surface().getLeft());
        }
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle one step and asks for another frame until the helper
        // reports it is done.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper decides whether a horizontal drag starts, which takes the gesture away from
        // the children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Returning true keeps receiving the rest of the gesture after the down event, which the
        // helper needs in order to drag.
        return true;
    }
}
