/*
 * The collapsed line count is fixed in the constructor. expand and collapse each take the current
 * height, switch maxLines, remeasure to find the target height and animate the layout height
 * between the two. At the end the height goes back to WRAP_CONTENT. The expanded flag flips before
 * the animation starts, so a toggle during an animation reverses direction.
 */
package com.quavorio.musiclife.ui.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A text that shows its first lines (the maxLines of its layout, else 3) and expands to the
 * whole text and back with an animation.
 */
public class HarmanExpandableTextView extends TextView {

    private final int collapsedLines;
    private boolean expanded;
    private long animationDuration = 300L;
    private TimeInterpolator interpolator;

    public HarmanExpandableTextView(Context context) {
        this(context, null);
    }

    public HarmanExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Uses the layout's maxLines only when it is positive and finite; an unset or unlimited
        // value falls back to 3.
        collapsedLines = getMaxLines() > 0 && getMaxLines() < Integer.MAX_VALUE ? getMaxLines() : 3;
        setMaxLines(collapsedLines);
    }

    public void setAnimationDuration(long duration) {
        this.animationDuration = duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (expanded) {
            return;
        }
        expanded = true;
        // Read before maxLines changes, so the animation starts from the height currently on
        // screen.
        int start = getHeight();
        setMaxLines(Integer.MAX_VALUE);
        // Exact current width with an unspecified height gives the height the text needs at once,
        // without waiting for a layout pass.
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateHeight(start, getMeasuredHeight());
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        int start = getHeight();
        setMaxLines(collapsedLines);
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateHeight(start, getMeasuredHeight());
    }

    private void animateHeight(int from, int to) {
        // Before the first layout, or without layout params, nothing is animated; maxLines has
        // already changed, so the next layout simply snaps to the new size.
        if (getLayoutParams() == null || getWidth() == 0) {
            return;
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(animationDuration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Pins the height to the animated value on each frame; requestLayout applies it.
                getLayoutParams().height = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to WRAP_CONTENT so later text or width changes resize the view normally.
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                requestLayout();
            }
        });
        animator.start();
    }
}
