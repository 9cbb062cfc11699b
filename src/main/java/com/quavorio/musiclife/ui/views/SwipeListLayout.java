/*
 * Slides the last child sideways over the first child to reveal it, keeping its offset between
 * zero and minus the first child's width. onInterceptTouchEvent records where a gesture starts and
 * takes it over once the finger moves past the touch slop. onTouchEvent then drags the top view,
 * and on release it snaps the row open or shut through setStatus. setStatus is also the public way
 * to open or close the row, and it is the one place that updates status and tells the listener.
 */
package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose top view (the last child) slides left to uncover the view behind it (the first
 * child, e.g. a delete button).
 */
public class SwipeListLayout extends FrameLayout {

    public enum Status {
        Open, Close
    }

    public interface OnSwipeStatusListener {
        void onSwipeStarted();

        void onSwipeStatusChanged(Status status);

        void onSwipeEnded();
    }

    /**
     * Changes only through setStatus, so the listener hears each real change once.
     */
    private Status status = Status.Close;
    private OnSwipeStatusListener listener;
    private float downX;
    private float startOffset;
    private boolean dragging;
    private final int touchSlop;

    public SwipeListLayout(Context context) {
        this(context, null);
    }

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSwipeStatusListener(OnSwipeStatusListener listener) {
        this.listener = listener;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status, boolean smooth) {
        View top = getTopView();
        // Open means shifted left by the full width of the behind view, e.g. -120 for a 120 px
        // button; with fewer than two children the target is 0.
        float target = status == Status.Open ? -getBehindWidth() : 0;
        if (top != null) {
            if (smooth) {
                top.animate().translationX(target).setDuration(150).start();
            } else {
                top.setTranslationX(target);
            }
        }
        // The view moves even when the status is unchanged, so a half-dragged row snaps back; the
        // listener hears only real changes.
        if (this.status != status) {
            this.status = status;
            if (listener != null) {
                listener.onSwipeStatusChanged(status);
            }
        }
    }

    private View getTopView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private int getBehindWidth() {
        return getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            // Recorded here because once this method steals the gesture, onTouchEvent gets the
            // moves but not this down event.
            startOffset = getTopView() == null ? 0 : getTopView().getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            // Keeps a scrolling parent list from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (listener != null) {
                listener.onSwipeStarted();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = getTopView();
        if (top == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startOffset = top.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Clamps to [-behindWidth, 0]: with a 120 px button, a row open at -120 dragged 50
                // px right lands at -70, and any drag further right stops at 0.
                float offset = Math.max(-getBehindWidth(), Math.min(0, startOffset + ev.getX() - downX));
                top.setTranslationX(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the nearer side: at -70 with a 120 px button, 70 > 60 so it opens,
                // while at -50 it closes. Dividing by 2f keeps half of an odd width exact.
                setStatus(-top.getTranslationX() > getBehindWidth() / 2f ? Status.Open : Status.Close, true);
                dragging = false;
                if (listener != null) {
                    listener.onSwipeEnded();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
