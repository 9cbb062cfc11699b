/*
 * Draws a round direction pad, four ring wedges around a circular OK disc, and turns presses on it
 * into direction codes for a NavigationListener. A press is classified by its distance and angle
 * from the view center and stored in selectedDirection, and the invalidate that follows makes
 * onDraw paint that wedge or the disc in the pressed color. onMeasure sizes the view from the knob
 * bitmap, while onDraw resets both radii from the actual width, so hit tests use the values the
 * last draw left. An optional indicator view stays selected while a press inside the ring lasts.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import base.app.core.R;
import shared.common.device.util.DeviceUtils;
import app.remote.control.util.Logger2;

public class NavigationView extends View {
    /**
     * Direction codes kept in selectedDirection and passed to NavigationListener.onNavigate; NONE
     * means nothing is highlighted and is never sent to the listener.
     */
    public static final int DIRECTION_NONE = -1;
    public static final int DIRECTION_DOWN = 0;
    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_UP = 2;
    public static final int DIRECTION_RIGHT = 3;
    public static final int DIRECTION_OK = 4;

    private float innerRadius = 150;
    private float outerRadius = 150 * 2.5f;
    private int ringColor = Color.parseColor("#77787a");
    private int pressedRingColor = Color.parseColor("#555659");
    private int centerColor = Color.parseColor("#595e60");
    private int lineColor = Color.parseColor("#202123");
    private int knobStrokeColor = Color.parseColor("#434446");
    private int selectedDirection = DIRECTION_NONE;
    private View indicatorView;
    private int ringPadding;
    private int edgePadding;
    private boolean enabled = true;
    private NavigationListener navListener;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // Integer division of the width: a 500 px wide view gives innerRadius 100 and outerRadius
        // 250, so the ring's diameter equals the view width.
        innerRadius = getWidth() / 5;
        outerRadius = (float) (innerRadius * 2.5);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ringColor);
        Paint selectedPaint = new Paint();
        selectedPaint.setAntiAlias(true);
        selectedPaint.setColor(pressedRingColor);

        canvas.save();
        // Puts the origin at the view center, the same point the touch code measures from.
        canvas.translate(getWidth() / 2, getHeight() / 2);

        // drawArc measures angles clockwise from the positive x axis, so 45 to 135 degrees is the
        // lower quadrant. With useCenter true each arc is closed into a pie wedge, and the wedge
        // matching selectedDirection takes the pressed color; the four ranges match those in
        // onTouchEvent.
        canvas.drawArc(new RectF(-outerRadius, -outerRadius, outerRadius, outerRadius), 45, 90, true,
                selectedDirection == DIRECTION_DOWN ? selectedPaint : paint);
        canvas.drawArc(new RectF(-outerRadius, -outerRadius, outerRadius, outerRadius), 135, 90, true,
                selectedDirection == DIRECTION_LEFT ? selectedPaint : paint);
        canvas.drawArc(new RectF(-outerRadius, -outerRadius, outerRadius, outerRadius), 225, 90, true,
                selectedDirection == DIRECTION_UP ? selectedPaint : paint);
        canvas.drawArc(new RectF(-outerRadius, -outerRadius, outerRadius, outerRadius), 315, 90, true,
                selectedDirection == DIRECTION_RIGHT ? selectedPaint : paint);

        // The 45 degree rotation makes the vertical and horizontal lines below run diagonally,
        // along the wedge borders at 45, 135, 225 and 315 degrees.
        canvas.rotate(45, 0, 0);
        Paint pp = new Paint();
        pp.setColor(lineColor);
        pp.setStyle(Paint.Style.FILL_AND_STROKE);
        pp.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 2));
        canvas.drawLine(0, outerRadius, 0, -outerRadius, pp);
        canvas.drawLine(-outerRadius, 0, outerRadius, 0, pp);

        Paint centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(centerColor);
        canvas.rotate(-45, 0, 0);
        canvas.drawCircle(0, 0, innerRadius, selectedDirection == DIRECTION_OK ? selectedPaint : centerPaint);

        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(knobStrokeColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5.0f);
        canvas.drawCircle(0, 0, innerRadius, borderPaint);

        Bitmap upBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.up_arrow);
        // Offset of the bitmap's top edge that centers the arrow on the ring's middle radius;
        // radii 100 and 250 with a 40 px tall bitmap give 100 + 75 + 20 = 195.
        float arrowLine = innerRadius + (outerRadius - innerRadius) / 2 + upBitmap.getHeight() / 2;
        for (int i = 0; i < 4; i++) {
            // Rotating before each draw places the up-arrow bitmap at 90, 180, 270 and 360 degrees
            // of rotation, one arrow per wedge.
            canvas.rotate(90);
            canvas.drawBitmap(upBitmap, -upBitmap.getWidth() / 2, -arrowLine, centerPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = measureSize(500, widthMeasureSpec);
        int heightSize = measureSize(500, heightMeasureSpec);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.knob);
        innerRadius = bm.getWidth() / 2;
        outerRadius = innerRadius + ringPadding;
        // Only the knob bitmap and the paddings set the size: a 200 px wide bitmap with
        // ringPadding 36 and edgePadding 14 gives (100 + 36 + 14) * 2 = 300 px on both sides.
        setMeasuredDimension((int) (outerRadius + edgePadding) * 2, (int) (outerRadius + edgePadding) * 2);
    }

    private void initDimensions(Context context) {
        ringPadding = DeviceUtils.dpToPx(context, 18);
        edgePadding = DeviceUtils.dpToPx(context, 7);
    }

    public NavigationView(Context context) {
        super(context);
        initDimensions(context);
    }

    public NavigationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDimensions(context);
    }

    public NavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimensions(context);
    }

    public NavigationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initDimensions(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled leaves the gesture unconsumed, so no further events of it
        // arrive and the highlight stays as it was.
        if (!enabled) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                double distance = distanceFromCenter(x, y);
                // Presses on or beyond the outer radius clear the selection without touching the
                // indicator or calling the listener.
                if (distance >= outerRadius) {
                    // out of the knob area
                    Logger2.log("", "click out");
                    selectedDirection = DIRECTION_NONE;
                } else {
                    if (indicatorView != null) {
                        indicatorView.setSelected(true);
                    }
                    // A press exactly at innerRadius counts as OK, since only larger distances
                    // reach the wedge branch.
                    if (distance > innerRadius) {
                        // sector area
                        double angle = angleFromCenter(x, y);
                        Logger2.log("", "angle = " + angle);
                        // computeAngle gives whole degrees clockwise from the right-hand axis,
                        // with 90 straight down. A touch 100 px right of and 100 px below the
                        // center gives 45 and selects DOWN. Angles of 315 and above, and below 45,
                        // fall through to RIGHT.
                        if (angle >= 45 && angle < 135) {
                            Logger2.log("", "click down");
                            selectedDirection = DIRECTION_DOWN;
                        } else if (angle >= 135 && angle < 225) {
                            Logger2.log("", "click left");
                            selectedDirection = DIRECTION_LEFT;
                        } else if (angle >= 225 && angle < 315) {
                            Logger2.log("", "click up");
                            selectedDirection = DIRECTION_UP;
                        } else {
                            Logger2.log("", "click right");
                            selectedDirection = DIRECTION_RIGHT;
                        }
                    } else {
                        // inner area
                        Logger2.log("", "click ok");
                        selectedDirection = DIRECTION_OK;
                    }
                    // The listener fires once per press, on ACTION_DOWN; release only clears the
                    // highlight.
                    if (navListener != null) {
                        navListener.onNavigate(selectedDirection);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (indicatorView != null) {
                    indicatorView.setSelected(false);
                }
                selectedDirection = DIRECTION_NONE;
                break;
        }
        // Every handled event repaints the pad. Returning true keeps the rest of the gesture
        // coming here, so ACTION_UP can clear the highlight.
        invalidate();
        return true;
    }

    private double distanceFromCenter(float x, float y) {
        return Math.sqrt(Math.pow(x - getWidth() / 2, 2) + Math.pow(y - getHeight() / 2, 2));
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
            case MeasureSpec.EXACTLY:
            default:
                resultSize = specSize;
        }
        return resultSize;
    }

    public void setAvailible(boolean availible) {
        this.enabled = availible;
        if (availible) {
            setAlpha(1.0f);
        } else {
            setAlpha(0.5f);
        }
    }

    public void setIndicatorView(View v) {
        indicatorView = v;
    }

    private double angleFromCenter(float touchX, float touchY) {
        return computeAngle(getWidth() / 2, getHeight() / 2, touchX, touchY);
    }

    // Angle in degrees of (x, y) around the center, clockwise from the positive x axis
    public static int computeAngle(float centerX, float centerY, float x, float y) {
        // The atan of |dy| / |dx| is the acute angle to the horizontal axis, turned into 0 to 90
        // degrees. The branches place it in its quadrant, with y growing downward on screen: dx =
        // -100, dy = 50 gives about 26.6, so 180 - 26.6, truncated to 153. Points on the vertical
        // axis give 90 or 270, points right of center on the horizontal axis 0, and points left of
        // it keep the starting 180.
        double halfTurns = Math.atan(Math.abs(y - centerY) / Math.abs(x - centerX)) / Math.PI;

        double temp = halfTurns * 180;
        double angle = 180;
        if (x > centerX && y > centerY) {
            angle = temp;
        } else if (x < centerX && y > centerY) {
            angle = 180 - temp;
        } else if (x < centerX && y < centerY) {
            angle = 180 + temp;
        } else if (x > centerX && y < centerY) {
            angle = 360 - temp;
        } else if (x == centerX && y < centerY) {
            angle = 270;
        } else if (x == centerX && y > centerY) {
            angle = 90;
        } else if ((x >= centerX && y == centerY) || !(x <= centerX) || y != centerY) {
            angle = 0;
        }

        return (int) angle;
    }

    public void setOnNavClickListner(NavigationListener navListener) {
        this.navListener = navListener;
    }

    public interface NavigationListener {
        void onNavigate(int direction);
    }
}
