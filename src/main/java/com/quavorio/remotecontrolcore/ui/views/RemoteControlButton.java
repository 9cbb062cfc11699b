/*
 * Text button that keeps an optional indicator view selected while it is pressed and forces a
 * fixed look: the selector background, centered text and white text color. onTouchEvent only
 * mirrors the press onto the indicator and then lets TextView handle the event, so clicks and the
 * pressed state work as usual.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import base.app.core.R;

/**
 * 自定义按钮类，
 * 用于重针对按下触摸等动作显示特定的视图表现
 */
public class RemoteControlButton extends TextView {
    /**
     * Optional view whose selected state follows the press; with null, nothing is mirrored.
     */
    private View indicatorView;

    public RemoteControlButton(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        // Applied on every draw, so a background, gravity or text color set earlier in XML or code
        // is overridden once the view is drawn.
        setBackgroundResource(R.drawable.standby_button_selector);
        setGravity(Gravity.CENTER);
        setTextColor(ContextCompat.getColor(getContext(), R.color.colorPureWhite));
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
        // Delegating to TextView keeps click listeners and the selector's pressed state working;
        // the indicator updates above do not consume the event.
        return super.onTouchEvent(event);
    }

    public void setIndicatorView(View v) {
        indicatorView = v;
    }

    public RemoteControlButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteControlButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RemoteControlButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
