/*
 * Shows a knob bitmap inside a 270 degree arc whose colored part reflects a volume from 0 to 99,
 * and turns circular drags around the knob into volume steps. onTouchEvent tracks the finger angle
 * and moves the volume one step per 40 degrees of rotation. It also shows the number in the linked
 * text view, hides the linked layout and reports through VolumeMoveListener, and onDraw redraws
 * the arc from the volume. After a release, a delayed handler message swaps the layout back in,
 * and setVolume takes outside updates only while no touch is in progress.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import base.app.core.R;
import shared.common.device.util.DeviceUtils;
import app.remote.control.util.Logger2;

public class VolumeView extends View {
    /**
     * Minimum time between two onVolumeChanged callbacks during a drag.
     */
    public static final int MOVE_INTERVAL_MS = 300;

    private float arcRadius = 0;
    private float knobRadius = 0;
    /**
     * Angle where the last volume step, or the press, happened; drag rotation is measured from it.
     */
    private float lastAngle = 0;
    private float currentAngle = 270;
    private int volume = 50; // from 0-99
    private float volumeAngle = 270; // 135 ~ 405
    private int trackColor = Color.parseColor("#404040");
    private int progressColor = Color.parseColor("#357384");

    private TextView textView;
    private View layout;
    private VolumeMoveListener moveListener;

    private float downX = 0, downY = 0;

    private boolean rotatable = true;

    /**
     * Message 1, sent 800 ms after a release, shows the layout again and, when hideIndicator is
     * set, hides the number text.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (layout != null) {
                        layout.setVisibility(View.VISIBLE);
                    }
                    if (textView != null && getHideIndicator()) {
                        textView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
        }
    };
    private boolean hideIndicator = true;
    private long lastMoveTime = 0;
    /**
     * True from press to release; setVolume is ignored while it is set, so outside updates cannot
     * override a drag.
     */
    private boolean touching = false;

    public View getLayout() {
        return layout;
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        Paint trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 7));

        Paint podPaint = new Paint();
        podPaint.setColor(progressColor);
        podPaint.setAntiAlias(true);
        podPaint.setStyle(Paint.Style.STROKE);
        podPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 7));

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.knob);
        knobRadius = bm.getWidth() / 2;
        canvas.drawBitmap(bm, getWidth() / 2 - knobRadius, getHeight() / 2 - knobRadius, trackPaint);

        canvas.translate(getWidth() / 2, getHeight() / 2);
        arcRadius = knobRadius + DeviceUtils.dpToPx(getContext(), 18);
        volumeAngle = volumeToAngle(volume);
        // The progress arc runs clockwise from 135 degrees, the lower left, to volumeAngle, and
        // the track covers the rest up to 405, the lower right at 45 degrees. Volume 50 gives
        // about 271.4, just past the top.
        canvas.drawArc(new RectF(-arcRadius, -arcRadius, arcRadius, arcRadius), 135, volumeAngle - 135, false, podPaint);
        canvas.drawArc(new RectF(-arcRadius, -arcRadius, arcRadius, arcRadius), volumeAngle, 405 - volumeAngle, false, trackPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = measureSize(500, widthMeasureSpec);
        int heightSize = measureSize(500, heightMeasureSpec);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.knob);
        knobRadius = bm.getWidth() / 2;
        arcRadius = knobRadius + DeviceUtils.dpToPx(getContext(), 18);
        // Side length is twice the arc radius plus 7 dp, leaving room for the 7 dp stroke; the
        // parent's measure specs do not change it.
        setMeasuredDimension((int) (arcRadius + DeviceUtils.dpToPx(getContext(), 7)) * 2, (int) (arcRadius + DeviceUtils.dpToPx(getContext(), 7)) * 2);
    }

    public VolumeView(Context context) {
        super(context);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While not rotatable the gesture is left unconsumed and the volume cannot change.
        if (!rotatable) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (layout != null) {
                    layout.setVisibility(View.INVISIBLE);
                }
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                }
                lastAngle = touchAngle(event.getX(), event.getY());
                downX = event.getX();
                downY = event.getY();
                double distance = distanceFromCenter(downX, downY);
                // A press beyond the knob edge is only reported; the drag still goes on and can
                // change the volume.
                if (distance > knobRadius) {
                    Logger2.log("volumeview", "touch out");
                    if (moveListener != null) {
                        moveListener.onTouchOutside();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                touching = true;
                if (layout != null) {
                    layout.setVisibility(View.INVISIBLE);
                }
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                }
                currentAngle = touchAngle(event.getX(), event.getY());
                float delta = currentAngle - lastAngle;
                // Wrapping keeps the delta within -180 to 180 across the 0/360 seam: going from
                // 350 to 10, the raw -340 becomes +20, a clockwise move.
                if (delta > 180) {
                    delta -= 360;
                } else if (delta < -180) {
                    delta += 360;
                }
                // Each time the finger has turned at least 40 degrees from lastAngle, the volume
                // moves by one (clockwise up, counterclockwise down) and lastAngle resets. A
                // single jump of 100 degrees still gives only one step.
                if (Math.abs(delta) >= 40) {
                    Logger2.log("volumeview", "jia 1");
                    if (delta > 0) {
                        volume++;
                    } else {
                        volume--;
                    }
                    if (volume < 0) {
                        volume = 0;
                    }
                    if (volume > 99) {
                        volume = 99;
                    }
                    if (textView != null) {
                        textView.setText("" + volume);
                    }
                    if (moveListener != null) {
                        // Steps inside the 300 ms window change only the text; the final value
                        // still reaches the listener through onVolumeChangeEnd.
                        if (System.currentTimeMillis() - lastMoveTime >= MOVE_INTERVAL_MS) {
                            moveListener.onVolumeChanged(volume);
                            lastMoveTime = System.currentTimeMillis();
                        }
                    }
                    lastAngle = currentAngle;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (moveListener != null) {
                    moveListener.onVolumeChangeEnd(volume);
                }
                // The layout and the number text swap back 800 ms after the finger lifts.
                handler.sendEmptyMessageDelayed(1, 800);
                break;
        }
        invalidate();
        return true;
    }

    public void setHideIndicator(boolean hide) {
        hideIndicator = hide;
    }

    public void setLayout(View layout) {
        this.layout = layout;
    }

    public void setOnMoveListner(VolumeMoveListener listner) {
        moveListener = listner;
    }

    public void setRotatable(boolean enabled) {
        rotatable = enabled;
        if (enabled) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.5f);
        }
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public void setVolume(int volume) {
        // Values sent during a drag are dropped, not kept for later.
        if (touching) {
            return;
        }
        if (textView != null) {
            textView.setText("" + volume);
        }
        this.volume = volume;
        volumeAngle = volumeToAngle(volume);
        Logger2.log("", "subwoofer receive data volume2 = " + volume);
        invalidate();
    }

    private double distanceFromCenter(float x, float y) {
        return Math.sqrt(Math.pow(x - getWidth() / 2, 2) + Math.pow(y - getHeight() / 2, 2));
    }

    private float volumeToAngle(int volume) {
        // 135 - 405
        return 135 + volume * 270f / 99;
    }

    private int angleToVolume(float angle) {
        // Inverse of volumeToAngle with truncation: 271.4 degrees maps back to 50.
        return (int)((angle - 135) * 99 / 270);
    }

    private float touchAngle(float x, float y) {
        return (float)computeAngle(getWidth() / 2, getHeight() / 2, x, y);
    }

    public boolean getHideIndicator() {
        return hideIndicator;
    }

    public double computeAngle(float centerX, float centerY, float fingerX, float fingerY){
        // atan2 with the y difference flipped gives the usual counterclockwise angle. Taking the
        // absolute value in the lower half and 2 pi minus the angle in the upper half turns it
        // into degrees clockwise from the right-hand axis on screen. Straight below gives 90,
        // straight above 270, and a point exactly to the right gives 360 rather than 0.
        double radians = Math.atan2(centerY - fingerY, fingerX - centerX);
        radians = radians < 0 ? Math.abs(radians) : 2 * Math.PI - radians;
        return Math.toDegrees(radians);
    }

    private int measureSize(int defSize, int measureSpec) {
        int resultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                resultSize = defSize;
                break;
            case MeasureSpec.AT_MOST:
                resultSize = specSize;
                break;
            case MeasureSpec.EXACTLY:
            default:
                resultSize = specSize;
        }
        return resultSize;
    }

    /**
     * onTouchOutside fires on a press beyond the knob, and onVolumeChanged at most once per
     * MOVE_INTERVAL_MS during a drag. onVolumeChangeEnd delivers the final value on release or
     * cancel.
     */
    public interface VolumeMoveListener {
        void onTouchOutside();
        void onVolumeChanged(int volume);
        void onVolumeChangeEnd(int volume);
    }
}
