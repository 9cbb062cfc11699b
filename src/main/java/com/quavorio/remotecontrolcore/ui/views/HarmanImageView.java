/*
 * Tints its drawable with a filter color and, when a pressed color is set, switches to that tint
 * during touches. Both colors come from styled attributes, read by every constructor except the
 * one taking only a Context, where both stay -1. setFilterColor and setFilterColorResource change
 * the idle tint at runtime. Tints use SRC_ATOP, which paints the color only over the drawable's
 * opaque pixels.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.R;
import app.remote.control.util.Logger2;

public class HarmanImageView extends ImageView {

    private static final String logTag = HarmanImageView.class.getSimpleName();
    // -1 means no color has been set
    private int filterColor = -1;

    /**
     * Each attribute falls back to -1 when it is absent; the typed array is recycled once both are
     * read.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HarmanImageView);
        filterColor = attributes.getInt(R.styleable.HarmanImageView_filter_color, -1);
        pressedColor = attributes.getInt(R.styleable.HarmanImageView_pressed_color, -1);
        Logger2.log(logTag, "fetched mFilterColor: " + filterColor);
        attributes.recycle();
    }

    /**
     * -1 means no pressed tint, in which case touches go through ImageView's normal handling.
     */
    private int pressedColor = -1;

    public HarmanImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw sets the filter color again, after the image has been drawn with the current
        // filter, whenever one is set.
        if (filterColor != -1) {
            setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a pressed color set, every event is consumed here, so the base class's touch
        // handling, including click detection, is skipped.
        if (pressedColor != -1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger2.log(logTag, "pressed............");
                    // Down and move both clear the current filter and apply the pressed tint.
                    clearColorFilter();
                    setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    Logger2.log(logTag, "pressed............");
                    clearColorFilter();
                    setColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP);
                    return true;

                // Cancel falls through to up: the idle tint is restored if one is set, otherwise
                // the pressed tint stays.
                case MotionEvent.ACTION_CANCEL:

                case MotionEvent.ACTION_UP:
                    Logger2.log(logTag, "up............");
                    if (filterColor != -1) {

                        clearColorFilter();

                        setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
                    }

                    return true;
            }

            // Other actions, such as extra pointers, are consumed without changing the tint.
            return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Stores the color so later draws and releases reuse it, and applies it at once.
     */
    public void setFilterColor(int color) {
        this.filterColor = color;
        setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Resolves the color resource id through ContextCompat with this view's context, then stores
     * and applies it like setFilterColor.
     */
    public void setFilterColorResource(int res) {
        this.filterColor = ContextCompat.getColor(getContext(), res);
        setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Only the constructors that take an attribute set read filter_color and pressed_color.
     */
    public HarmanImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public HarmanImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public HarmanImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }
}
