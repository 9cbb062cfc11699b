/*
 * findZoomView looks up the header again on every layout and touch. It only finds it while the row
 * at adapter position 0 is the first child on screen. onLayout reports the header height whenever
 * it changes, and onTouchEvent scales the header while the list is at its top and pulled downward.
 * Release animates the scale back to 1. Nothing zooms until setZoomViewId is given a real id.
 */
package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose header image (the view with the zoom id inside the first row) grows while the
 * list is pulled down at its top, and springs back on release.
 */
public class PullToZoomHeaderRecyclerView extends RecyclerView {

    public interface OnEventListener {
        void onFetchCoverImgHeight(int coverImgHeight);
    }

    /**
     * NO_ID turns off both zooming and the height reports.
     */
    private int zoomViewId = View.NO_ID;
    private OnEventListener eventListener;
    /**
     * Y where the current pull began, or -1 when there is none; it is set on the first MOVE at the
     * top, so the pull counts from where the list reached its top.
     */
    private float downY = -1;
    /**
     * Last reported height, so the listener hears only of real changes.
     */
    private int coverHeight;

    public PullToZoomHeaderRecyclerView(Context context) {
        super(context);
    }

    public PullToZoomHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomViewId(int zoomViewId) {
        this.zoomViewId = zoomViewId;
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    private View findZoomView() {
        // If the first visible child is not position 0, the header has scrolled off and there is
        // nothing to zoom.
        if (zoomViewId == View.NO_ID || getChildCount() == 0 || getChildAdapterPosition(getChildAt(0)) != 0) {
            return null;
        }
        return getChildAt(0).findViewById(zoomViewId);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View zoomView = findZoomView();
        if (zoomView != null && zoomView.getHeight() != coverHeight) {
            coverHeight = zoomView.getHeight();
            if (eventListener != null) {
                eventListener.onFetchCoverImgHeight(coverHeight);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        View zoomView = findZoomView();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // When canScrollVertically(-1) is false the list cannot scroll further up, so it
                // is at its top.
                if (zoomView != null && !canScrollVertically(-1)) {
                    if (downY < 0) {
                        downY = e.getY();
                    }
                    float pulled = e.getY() - downY;
                    if (pulled > 0 && zoomView.getHeight() > 0) {
                        // Pulling half the header's height gives 1.25: a 400 px header pulled 200
                        // px scales by 1 + 200/400/2.
                        float scale = 1f + pulled / zoomView.getHeight() / 2f;
                        // Pivot at the top so the header grows downward; the X pivot stays
                        // default, so it widens around its centre.
                        zoomView.setPivotY(0);
                        zoomView.setScaleX(scale);
                        zoomView.setScaleY(scale);
                        // Consuming the move keeps RecyclerView from scrolling while the header
                        // zooms.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reset so the next pull measures from a new start.
                downY = -1;
                if (zoomView != null) {
                    zoomView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(e);
    }
}
