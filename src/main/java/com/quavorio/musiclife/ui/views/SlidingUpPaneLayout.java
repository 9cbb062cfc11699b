/*
 * Keeps the panel position in slideOffset (0 collapsed, 1 expanded) and the named state in
 * panelState. onLayout places the panel from slideOffset, so setPanelState only needs a new offset
 * and a layout request. Touch drags go through ViewDragHelper with DragCallback. Each position
 * change recomputes the offset and tells the listeners, a release settles the panel at one end,
 * and going idle sets the final state. Child 0 is measured panelHeight shorter, so the collapsed
 * panel does not cover it.
 */
package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import com.quavorio.musiclife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two children: the main content, and a panel that slides up over it. Collapsed, only the bottom
 * bar height of the panel shows (bottom_music_panel_height plus two content_small_vertical_margin);
 * expanded, the panel covers the whole layout. The panel is dragged between the two, or set.
 */
public class SlidingUpPaneLayout extends ViewGroup {

    /**
     * Dragging only ever sets EXPANDED, COLLAPSED or DRAGGING; ANCHORED or HIDDEN passed to
     * setPanelState lay out like COLLAPSED, offset 0.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Called in the order they were added.
     */
    private final List<PanelSlideListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    /**
     * Visible height of the collapsed panel, also taken off the main child's height.
     */
    private final int panelHeight;
    private PanelState panelState = PanelState.COLLAPSED;
    /**
     * Between 0 and 1 while the panel is being dragged.
     */
    private float slideOffset = 0.0F;
    private boolean touchEnabled = true;

    public SlidingUpPaneLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        panelHeight = getResources().getDimensionPixelSize(R.dimen.bottom_music_panel_height)
                + getResources().getDimensionPixelSize(R.dimen.content_small_vertical_margin) * 2;
        dragHelper = ViewDragHelper.create(this, 1.0F, new DragCallback());
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setPanelState(PanelState state) {
        // DRAGGING comes only from touch, and repeating the current state is ignored so listeners
        // are not told twice.
        if (state == PanelState.DRAGGING || state == panelState) {
            return;
        }
        // Only EXPANDED maps to 1; every other state maps to 0.
        slideOffset = state == PanelState.EXPANDED ? 1.0F : 0.0F;
        requestLayout();
        View panel = getPanel();
        if (panel != null) {
            for (PanelSlideListener listener : listeners) {
                listener.onPanelSlide(panel, slideOffset);
            }
        }
        // Runs after the slide callbacks, so listeners see the new offset before the state change.
        changeState(state);
    }

    private void changeState(PanelState state) {
        PanelState previous = panelState;
        panelState = state;
        if (previous != state) {
            for (PanelSlideListener listener : listeners) {
                listener.onPanelStateChanged(getPanel(), previous, state);
            }
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int collapsedTop() {
        // With a height of 1800 and a panelHeight of 200, the collapsed top is 1600.
        return getMeasuredHeight() - panelHeight;
    }

    private int panelTop(float offset) {
        // With collapsedTop 1600, an offset of 0.5 gives a top of 800 and an offset of 1 gives 0.
        return collapsedTop() - (int) (offset * collapsedTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            // The main child loses the panel height, clamped at 0 for very small layouts; the
            // panel gets the full height.
            int childHeight = i == 0 ? Math.max(0, height - panelHeight) : height;
            getChildAt(i).measure(childWidth, MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int top = panelTop(slideOffset);
            panel.layout(0, top, panel.getMeasuredWidth(), top + panel.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            // Dropping any half-started drag stops it from resuming when touch is enabled again.
            dragHelper.cancel();
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    @Override
    public void computeScroll() {
        // Drives the settle animation one frame at a time after a release.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return touchEnabled && child == getPanel();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the panel between fully expanded (top 0) and collapsed.
            return Math.max(0, Math.min(top, collapsedTop()));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return collapsedTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The reverse of panelTop: a top of 800 with collapsedTop 1600 gives 0.5; the zero
            // check avoids dividing by zero.
            slideOffset = collapsedTop() == 0 ? 0.0F : (float) (collapsedTop() - top) / collapsedTop();
            for (PanelSlideListener listener : listeners) {
                listener.onPanelSlide(changedView, slideOffset);
            }
            // Every movement, including the settle animation, marks the state as DRAGGING.
            changeState(PanelState.DRAGGING);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An upward fling (negative yvel) expands and a downward one collapses; with no
            // velocity, past halfway expands.
            boolean expand = yvel < 0 || (yvel == 0 && slideOffset > 0.5F);
            // Starts the settle that computeScroll continues; invalidate triggers the first frame.
            dragHelper.settleCapturedViewAt(0, expand ? 0 : collapsedTop());
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && panelState == PanelState.DRAGGING) {
                // A settle to top 0 gives exactly 1.0; any other resting point counts as
                // COLLAPSED.
                changeState(slideOffset >= 1.0F ? PanelState.EXPANDED : PanelState.COLLAPSED);
            }
        }
    }
}
