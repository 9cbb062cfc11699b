/*
 * Draws a cover image stretched to the view's size and, when animation is enabled, dims it and
 * paints three white bars over it. While animating, each onDraw starts a worker thread that
 * advances every bar one step through its own height table and then posts message 0x1233 after 50
 * ms. The Handler answers with invalidate, so the bars move roughly every 50 ms until
 * setAnimating(false). onMeasure supplies the sizes and baseline that all drawing depends on.
 */
package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.quavorio.musiclife.util.UiUtils;

public class AnimationImageView extends View {
    private Bitmap bitmap;
    private float barTop1;
    private float barTop2;
    private float barTop3;
    private float baseline;
    private float barWidth;
    private boolean animating = false;
    private boolean animationEnabled = false;

    /**
     * Bar heights in units of 2% of the view height; the tables have 27, 13 and 17 entries, so the
     * three bars repeat on different cycles and stay out of step.
     */
    private float[] heightsA = {1, 2, (float) 2.5, 3, 4, (float) 4.5, 5, 6,
        (float) 6.5, 7, 8, (float) 8.5, 9, 10,
        9, (float) 8.5, 8,7, (float) 6.5, 6, 5, (float) 4.5, 4, 3, (float) 2.5,
        2, 1};

    private float[] heightsB = {1, 2, 3, 5, 6, 8, 10, 9, 7, 5, 3, 2, 1};

    private float[] heightsC = {1, 3, 4, 5, 6, 7, 8, 9, 10, 9, 8, 7, 6, 5, 4,3,
        1};
    private int viewHeight;
    private int viewWidth;

    private int indexA = 0;
    private int indexB = 0;
    private int indexC = 0;

    public boolean get_Status() {
        return animating;
    }

    public AnimationImageView(Context context) {
        super(context);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (bitmap == null) {
            bitmap = UiUtils.getNoArtworkLight();
        }
        // The scaled copy replaces the stored bitmap, so each draw scales from the previous copy.
        // createScaledBitmap rejects a zero width or height, so this relies on onMeasure having
        // produced non-zero sizes.
        bitmap = Bitmap.createScaledBitmap(bitmap, viewWidth, viewHeight, true);

        if (bitmap != null) {
            Paint paint = new Paint();
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }

        if (animationEnabled) {
            if (animating) {
                new Thread(new Runnable() {
                    public void run() {
                        // Locking on the view serializes the index and top updates made by workers
                        // started on successive frames.
                        synchronized (AnimationImageView.this) {
                        // Top edge = baseline minus height * 0.02 * viewHeight. Example:
                        // viewHeight 200 gives baseline 130, so height 10 puts the top at 90 and
                        // height 1 at 126, with the bottom always at 140.
                        barTop1 = (float) (baseline - heightsA[indexA] * 0.02
                                * viewHeight);
                        indexA++;
                        if (indexA == heightsA.length) {
                            indexA = 0;
                        }
                        barTop2 = (float) (baseline - heightsB[indexB] * 0.02
                                * viewHeight);
                        indexB++;
                        if (indexB == heightsB.length) {
                            indexB = 0;
                        }

                        barTop3 = (float) (baseline - heightsC[indexC] * 0.02
                                * viewHeight);
                        indexC++;
                        if (indexC == heightsC.length) {
                            indexC = 0;
                        }

                        }
                        handler.sendEmptyMessageDelayed(0x1233, 50);
                    }
                }).start();
            } else {
                // Stopped bars sit at the baseline, leaving short stubs from 65% to 70% of the
                // height.
                barTop1 = barTop2 = barTop3 = baseline;
                get_Status();
            }

            // A default Paint is black, so alpha 150 fills the whole canvas with a partly
            // transparent black layer under the bars.
            Paint paint = new Paint();
            paint.setAlpha(150);
            canvas.drawPaint(paint);

            // Each bar is barWidth (10% of the width) wide, with half a bar's gap between bars:
            // left spans 0.3-0.4, middle 0.45-0.55 and right 0.6-0.7 of the width.
            RectF leftBar = new RectF((float) (viewWidth * 0.3), barTop1,
                    (float) (viewWidth * 0.3 + barWidth),
                    (float) (viewHeight * 0.7));
            RectF midBar = new RectF((float) (viewWidth * 0.3 + barWidth * 1.5),
                    barTop2, (float) (viewWidth * 0.3 + barWidth * 2.5),
                    (float) (viewHeight * 0.7));
            RectF rightBar = new RectF(
                    (float) (viewWidth * 0.3 + barWidth * 3), barTop3,
                    (float) (viewWidth * 0.3 + barWidth * 4),
                    (float) (viewHeight * 0.7));

            Paint barPaint = new Paint();
            barPaint.setColor(Color.WHITE);
            barPaint.setStyle(Paint.Style.FILL);
            barPaint.setAntiAlias(true);

            canvas.drawRect(leftBar, barPaint);
            canvas.drawRect(midBar, barPaint);
            canvas.drawRect(rightBar, barPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The raw spec sizes are used whatever the spec mode, and all bars are reset to the
        // baseline at 65% of the height.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);

        barWidth = (float) (viewWidth * 0.1);
        barTop3 = barTop2 = barTop1 = baseline = (float) (viewHeight * 0.65);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        invalidate();
    }

    public void setAnimationEnabled(Boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        invalidate();
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0x1233:
                    invalidate();
                    break;

                default:
                    break;
            }
        }
    };

}
