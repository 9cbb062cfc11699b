/*
 * Circular pointer view: it draws a ring of fixed radius 300 px around the view centre and a small
 * circle, the pointer, on that ring. A press computes an angle from the view centre to the touch
 * with computeAngle and moves the pointer to that angle on the ring, then redraws; other events
 * are consumed without effect. The ring and pointer are drawn in a canvas translated to the
 * centre, so pointerX and pointerY are offsets from it.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LightView extends View {

    private Paint ringPaint, textPaint;

    private int ringColor = Color.parseColor("#357384");

    private int radius = 300;

    private int secondaryRadius = radius - 50;

    private int margin = 30;

    private int angle = 0;

    public static final int textSizeSmall = 37;

    public static final int textSizeLarge = 42;

    private boolean useLargeText = false;

    private Bitmap thumbBitmap = null;
    
    private Bitmap trackBitmap = null;

    public static int touchTolerance = 20;

    private String label = null;

    private float pointerX = 0;

    /**
     * Field initializers run in order, so radius is already 300 and the pointer starts at the top
     * of the ring.
     */
    private float pointerY = -radius;

    private Bitmap bitmap = null;

    public LightView(Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ringPaint = new Paint();
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3f);

        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        // useLargeText is still false when this runs, so the text size is textSizeSmall.
        textPaint.setTextSize(useLargeText ? textSizeLarge : textSizeSmall);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
    }

    public LightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public LightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private double distanceFromCenter(float x, float y) {
        float cenX = x - (getWidth() / 2);
        float cenY = y - (getHeight() / 2);
        return Math.sqrt(Math.pow(cenX, 2) + Math.pow(cenY, 2));
    }

    private int angleFromCenter(float x, float y) {
        return computeAngleDegrees(getWidth() / 2, getHeight() / 2, x, y);
    }

    private boolean isNearRing(float x, float y) {
        return Math.abs(distanceFromCenter(x, y) - radius) < touchTolerance;
    }

    // 目前所有触摸都视为有效
    private boolean isTouchValid(MotionEvent event) {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
       canvas.translate(getWidth() / 2, getHeight() / 2);

        canvas.drawCircle(0, 0, radius, ringPaint);
        canvas.drawCircle(pointerX, pointerY , 20, ringPaint);

        canvas.restore();

        this.setBackgroundColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only EXACTLY uses the spec size; AT_MOST, as for wrap_content, and UNSPECIFIED both give
        // 600 px.
        final int contentWidth = measureSize(600, widthMeasureSpec);
        final int contentHeight = measureSize(600, heightMeasureSpec);
        setMeasuredDimension(contentWidth, contentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchValid(event)) {
            double angle = computeAngle(getWidth() / 2, getHeight() / 2, event.getX(), event.getY());
            // The angle is in degrees, so it is converted to radians; a touch 100 px right of and
            // 100 px below the centre gives 45 degrees and a pointer at about (212, 212).
            pointerX = (float) (radius * Math.cos(angle * Math.PI / 180));
            pointerY = (float) (radius * Math.sin(angle * Math.PI / 180));
            System.out.println("angle = " + angle + " , currentX = " + pointerX + ", currentY = " + pointerY);
            invalidate();
        }
        return true;
    }

    private int measureSize(int size, int measureSpec) {
        int measureModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int measuredSize;
        if (measureModel == MeasureSpec.EXACTLY) {
            measuredSize = specSize;
        } else {
            measuredSize = size;
        }
        return measuredSize;
    }

    /**
     * Keeps the signs, so the result is the slope angle truncated to whole degrees in -90 to 90;
     * offsets (100, 100) and (-100, -100) both give 45.
     */
    public int computeAngleDegrees(float x1, float y1, float x2, float y2){
        float diffY= y2-y1;
        float diffX=x2-x1;
        return (int) (Math.atan(diffY/diffX) / Math.PI *180);
    }

    /**
     * Uses absolute offsets, so the result is 0 to 90 degrees: a touch 100 px left of and above
     * the centre also gives 45. A vertical line gives 90, because the float division yields
     * infinity and atan of infinity is pi/2.
     */
    public double computeAngle(float x1, float y1, float x2, float y2){
        float diffY= Math.abs(y2 - y1);
        float diffX= Math.abs(x2 - x1);
        return Math.atan(diffY / diffX) / Math.PI * 180;
    }
}
