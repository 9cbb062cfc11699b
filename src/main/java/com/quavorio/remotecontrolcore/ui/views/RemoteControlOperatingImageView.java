/*
 * Image button that keeps an optional indicator view selected while it is pressed and forces the
 * selector background with the image centered and unscaled. Touch events only update the indicator
 * and are then handled by ImageView as usual.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import base.app.core.R;

/**
 * 自定义按钮类，
 * 用于重针对按下触摸等动作显示特定的视图表现
 */
public class RemoteControlOperatingImageView extends ImageView {
    /**
     * Optional view whose selected state follows the press; with null, nothing is mirrored.
     */
    private View indicatorView;

    public RemoteControlOperatingImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // Reapplied on every draw, overriding any background or scale type set before;
        // ScaleType.CENTER draws the image at its own size in the middle without scaling.
        setBackgroundResource(R.drawable.standby_button_selector);
        setScaleType(ScaleType.CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // DOWN selects the indicator. UP, CANCEL or OUTSIDE deselects it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (indicatorView != null) {
                    indicatorView.setSelected(true);
                }
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (indicatorView != null) {
                    indicatorView.setSelected(false);
                }
                break;
        }
        // The event still goes to ImageView, so clicks and the pressed background keep working.
        return super.onTouchEvent(event);
    }

    public void setIndicatorView(View v) {
        indicatorView = v;
    }

    public RemoteControlOperatingImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteControlOperatingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RemoteControlOperatingImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
