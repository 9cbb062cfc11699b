/*
 * Draws a two-half stepper, decrement on the left and increment on the right, and steps an integer
 * value between 0 and 99 while a half is held. A touch down in one half marks it pressed and
 * starts a Timer. The timer's task posts each step through a Handler, where the value changes, the
 * listener is told, and the sign is greyed at the bounds. After four timer runs the repeat
 * restarts at the faster rate; moving out of both areas, lifting or cancelling stops it. The
 * geometry fields are static and are set from dp in initPaints.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import shared.common.device.util.DeviceUtils;
import app.remote.control.util.Logger2;

import java.util.Timer;
import java.util.TimerTask;

public class CountView extends View {

   /**
    * Milliseconds between the first steps of a hold; REPEAT_DELAY is the period used once four
    * steps have run.
    */
   private static final int INITIAL_REPEAT_DELAY = 600;
   private static final int REPEAT_DELAY = 150;
   /**
    * Not final: initPaints replaces it with 20 dp, and being static the new value is shared by
    * every instance. It trims each hit area next to the center line, so a touch near the divider
    * selects neither half.
    */
   private static int HIT_MARGIN = 50;

   private static final int MIN_VALUE = 0;
   private static final int MAX_VALUE = 99;

   /**
    * These sizes are static like HIT_MARGIN, and every constructor overwrites them through
    * initPaints, so all instances use the sizes computed for the most recently created view's
    * context.
    */
   private static int buttonSize = 80;

   private static int sideLength = 30;

   private static int verticalPadding = 20;

   private static int cornerRadius = 8;

   /**
    * The fill color is the stroke color with an added alpha byte in front; it is used for the
    * pressed highlight and for greyed-out signs.
    */
   private int strokeColor = Color.parseColor("#357384");
   private int fillColor = Color.parseColor("#77357384");

   private Paint activeStrokePaint;
   private Paint activeFillPaint;
   private Paint inactiveStrokePaint;
   private Paint inactiveFillPaint;

   private ValueChangedListener valueChangedListener = null;

   /**
    * These start out matching setValue(0): decrement disabled, increment enabled.
    */
   private boolean canIncrement = true;
   private boolean canDecrement = false;

   private boolean incrementPressed = false;
   private boolean decrementPressed = false;

   /**
    * Both are replaced on each startRepeat and cancelled by cancelTimer; the task runs on the
    * timer's own thread, so it only posts work to the handler.
    */
   private Timer timer = null;
   private TimerTask timerTask = null;

   /**
    * Counts runs of the current task; reaching 4 triggers the switch to REPEAT_DELAY.
    */
   private int repeatCount = 0;

   private int value = 0;

   /**
    * Inset for the highlight and outline rectangles; it stays 0, so each half is drawn at its full
    * size.
    */
   private int pressOffset = 0;

   /**
    * Bound to the thread that constructs the view, so posted steps and redraws run on that thread.
    */
   Handler handler = new Handler();

   public interface ValueChangedListener {
      public void onValueChanged(int value);
   }

   public int getValue() {
      return value;
   }

   public ValueChangedListener getmOnValueChangedListner() {
      return valueChangedListener;
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      canvas.save();
      // Drawing is done in coordinates centered on the view. The container spans plus or minus
      // (buttonSize + 2*sideLength) across and (buttonSize/2 + verticalPadding) up and down. With
      // the 22 dp, 22 dp and 7 dp set in initPaints, that is 66 dp each side and 18 dp above and
      // below.
      canvas.translate(getWidth() / 2, getHeight() / 2);

      // Container
      canvas.drawRoundRect(new RectF(-(buttonSize + sideLength * 2), -(buttonSize / 2 + verticalPadding),
                                     (buttonSize + sideLength * 2), (buttonSize / 2 + verticalPadding)),
                           cornerRadius, cornerRadius, activeStrokePaint);

      // A vertical line at the center divides the two halves.
      canvas.drawLine(0, -(buttonSize / 2 + verticalPadding), 0, (buttonSize / 2 + verticalPadding), activeStrokePaint);

      // Decrement pressed
      if (decrementPressed) {
         // A pressed half is filled with the translucent paint; an unpressed one is only outlined
         // with the hairline stroke.
         canvas.drawRect(-(buttonSize + sideLength * 2) + pressOffset, -(buttonSize / 2 + verticalPadding) + pressOffset, 0 - pressOffset,
         (buttonSize / 2 + verticalPadding) - pressOffset, activeFillPaint);
      } else {
         canvas.drawRect(-(buttonSize + sideLength * 2) + pressOffset, -(buttonSize / 2 + verticalPadding) + pressOffset, 0 - pressOffset,
         (buttonSize / 2 + verticalPadding) - pressOffset, inactiveStrokePaint);
      }

      // Increment pressed
      if (incrementPressed) {
         canvas.drawRect(0 + pressOffset, -(buttonSize / 2 + verticalPadding) + pressOffset, (buttonSize + sideLength * 2) - pressOffset,
         (buttonSize / 2 + verticalPadding) - pressOffset, activeFillPaint);
      } else {
         canvas.drawRect(0 + pressOffset, -(buttonSize / 2 + verticalPadding) + pressOffset, (buttonSize + sideLength * 2) - pressOffset,
         (buttonSize / 2 + verticalPadding) - pressOffset, inactiveStrokePaint);
      }

      // Minus sign
      if (canDecrement) {
         // The minus runs from -(buttonSize + sideLength) to -sideLength, a bar of buttonSize
         // centered in the left half; it uses the translucent paint when the value is at
         // MIN_VALUE.
         canvas.drawLine(-(buttonSize + sideLength), 0, -sideLength, 0, activeStrokePaint);
      } else {
         canvas.drawLine(-(buttonSize + sideLength), 0, -sideLength, 0, inactiveFillPaint);
      }

      // Plus sign
      if (canIncrement) {
         // The plus is the mirrored horizontal bar in the right half, crossed by a vertical bar of
         // the same length at x = sideLength + buttonSize/2.
         canvas.drawLine(sideLength, 0, sideLength + buttonSize, 0, activeStrokePaint);
         canvas.drawLine(sideLength + buttonSize / 2, -buttonSize / 2, sideLength + buttonSize / 2, buttonSize / 2, activeStrokePaint);
      } else {
         canvas.drawLine(sideLength, 0, sideLength + buttonSize, 0, inactiveFillPaint);
         canvas.drawLine(sideLength + buttonSize / 2, -buttonSize / 2, sideLength + buttonSize / 2, buttonSize / 2, inactiveFillPaint);
      }

   }

   /**
    * EXACTLY uses the given size, AT_MOST the content width, and UNSPECIFIED the suggested width;
    * in AT_MOST the content width is returned even if it exceeds the limit. Example: 2*22 + 4*22 =
    * 132 dp, the container's full width.
    */
   private int measureWidth(int suggestedWidth, int measureSpec) {
      int resultWidth = suggestedWidth;
      int mode = MeasureSpec.getMode(measureSpec);
      int measuredSize = MeasureSpec.getSize(measureSpec);
      switch (mode) {
         case MeasureSpec.EXACTLY:
            resultWidth = measuredSize;
            break;
         case MeasureSpec.AT_MOST:
            resultWidth = (buttonSize * 2) + (sideLength * 4);
            break;
         case MeasureSpec.UNSPECIFIED:
            resultWidth = suggestedWidth;
            break;
      }
      return resultWidth;
   }

   /**
    * AT_MOST gives buttonSize + 2*verticalPadding, 22 + 14 = 36 dp with the initPaints sizes,
    * matching the container height.
    */
   private int measureHeight(int suggestedHeight, int measureSpec) {
      int resultHeight = suggestedHeight;
      int mode = MeasureSpec.getMode(measureSpec);
      int measuredSize = MeasureSpec.getSize(measureSpec);
      switch (mode) {
         case MeasureSpec.EXACTLY:
            resultHeight = measuredSize;
            break;
         case MeasureSpec.AT_MOST:
            resultHeight = buttonSize + (verticalPadding * 2);
            break;
         case MeasureSpec.UNSPECIFIED:
            resultHeight = suggestedHeight;
            break;
      }
      return resultHeight;
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The super call's result is overwritten; 600 is returned only for UNSPECIFIED specs.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int widthSize = measureWidth(600, widthMeasureSpec);
      int heightSize = measureHeight(600, heightMeasureSpec);
      setMeasuredDimension(widthSize, heightSize);
   }

   @Override
   public boolean onTouchEvent(MotionEvent motionEvent) {
      float x = motionEvent.getX();
      float y = motionEvent.getY();
      switch (motionEvent.getAction()) {
         case MotionEvent.ACTION_DOWN:
            Logger2.log("count", "ACTION_DOWN value = " + value);
            // Increment is checked first, but the areas cannot overlap because each stops
            // HIT_MARGIN short of the center; a down in that gap or outside both changes nothing.
            if (isInIncrementArea(x, y)) {
               incrementPressed = true;
               invalidate();
               startRepeat(INITIAL_REPEAT_DELAY, true);
            } else if (isInDecrementArea(x, y)) {
               decrementPressed = true;
               invalidate();
               startRepeat(INITIAL_REPEAT_DELAY, false);
            }
            break;
         // Sliding from one half straight into the other keeps the first half's pressed flag and
         // timer; only leaving both areas stops the repeat.
         case MotionEvent.ACTION_MOVE:
            Logger2.log("count", "ACTION_MOVE value = " + value);
            if (!isInDecrementArea(x, y) && !isInIncrementArea(x, y)) {
               incrementPressed = false;
               decrementPressed = false;
               invalidate();
               cancelTimer();
            }
            break;
         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_UP:
            Logger2.log("count", "ACTION_UP value = " + value);
            incrementPressed = false;
            decrementPressed = false;
            invalidate();
            cancelTimer();
            break;
         case MotionEvent.ACTION_OUTSIDE:
            Logger2.log("count", "ACTION_OUTSIDE value = " + value);
            break;
         default:
            break;
      }
      // Every event is consumed, so the view keeps receiving the rest of the gesture.
      return true;
   }

   /**
    * Spans from center + HIT_MARGIN to center + 2*sideLength + buttonSize, with the right edge
    * excluded, over the full container height. Example: width 400 at density 1 gives x from 220 up
    * to 266.
    */
   private boolean isInIncrementArea(float x, float y) {
      int left = (getWidth() / 2);
      int right = (getWidth() / 2) + sideLength * 2 + buttonSize;
      int top = getHeight() / 2 - buttonSize / 2 - verticalPadding;
      int bottom = getHeight() / 2 + buttonSize / 2 + verticalPadding;
      return (x >= left + HIT_MARGIN && x < right && y >= top && y <= bottom);
   }

   /**
    * Mirror of the increment area, from center - (2*sideLength + buttonSize) up to center -
    * HIT_MARGIN, both ends included.
    */
   private boolean isInDecrementArea(float x, float y) {
      int left = (getWidth() / 2) - (sideLength * 2 + buttonSize);
      int right = (getWidth() / 2);
      int top = getHeight() / 2 - buttonSize / 2 - verticalPadding;
      int bottom = getHeight() / 2 + buttonSize / 2 + verticalPadding;
      return (x >= left && x <= right - HIT_MARGIN && y >= top && y <= bottom);
   }

   /**
    * Sets the value and derives both flags from the bounds; a value outside 0 to 99 is stored as
    * given, with both directions left enabled.
    */
   public void setValue(int value) {
      this.value = value;
      if (this.value == MIN_VALUE) {
         canDecrement = false;
      } else {
         canDecrement = true;
      }

      if (this.value == MAX_VALUE) {
         canIncrement = false;
      } else {
         canIncrement = true;
      }
   }

   public void setmOnValueChangedListner(ValueChangedListener mOnValueChangedListner) {
      this.valueChangedListener = mOnValueChangedListner;
   }

   /**
    * These helpers are called from the posted step runnables and redraw after changing a flag.
    */
   private void disableIncrement() {
      canIncrement = false;
      invalidate();
   }

   private void enableDecrement() {
      canDecrement = true;
      invalidate();
   }

   private void disableDecrement() {
      canDecrement = false;
      invalidate();
   }

   private void enableIncrement() {
      canIncrement = true;
      invalidate();
   }

   /**
    * Called from each constructor: it builds the four paints and converts the static sizes from dp
    * for this context. Active stroke and inactive fill use a 2 dp width; inactive stroke has width
    * 0, a hairline.
    */
   private void initPaints() {

      setLayerType(View.LAYER_TYPE_SOFTWARE, null);

      activeStrokePaint = new Paint();
      activeStrokePaint.setColor(strokeColor);
      activeStrokePaint.setStyle(Paint.Style.STROKE);
      activeStrokePaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 2.0F));

      activeFillPaint = new Paint();
      activeFillPaint.setColor(fillColor);
      activeFillPaint.setStyle(Paint.Style.FILL);
      activeFillPaint.setStrokeWidth(0);

      inactiveStrokePaint = new Paint();
      inactiveStrokePaint.setColor(strokeColor);
      inactiveStrokePaint.setStyle(Paint.Style.STROKE);
      inactiveStrokePaint.setStrokeWidth(0);

      inactiveFillPaint = new Paint();
      inactiveFillPaint.setColor(fillColor);
      inactiveFillPaint.setStyle(Paint.Style.FILL);
      inactiveFillPaint.setStrokeWidth(DeviceUtils.dpToPx(getContext(), 2.0F));

      buttonSize = DeviceUtils.dpToPx(getContext(), 22.0F);
      sideLength = DeviceUtils.dpToPx(getContext(), 22.0F);
      verticalPadding = DeviceUtils.dpToPx(getContext(), 7.0F);
      cornerRadius = DeviceUtils.dpToPx(getContext(), 5.0F);
      HIT_MARGIN = DeviceUtils.dpToPx(getContext(), 20F);
   }

   /**
    * The previous timer and task are cancelled first, so only one repeat runs at a time. The task
    * runs at once (delay 0) and then every initialDelay ms; when no listener is set, a run does
    * nothing, not even counting.
    */
   private void startRepeat(final int initialDelay, final boolean increment) {
      repeatCount = 0;
      if (timer != null) {
         timer.cancel();
      }

      timer = new Timer();

      if (timerTask != null) {
         timerTask.cancel();
      }

      timerTask = new TimerTask() {
         @Override
         public void run() {
            if (valueChangedListener != null) {
               if (increment) {
                  if (value < MAX_VALUE) {
                     handler.post(new Runnable() {
                        @Override
                        public void run() {
                           valueChangedListener.onValueChanged(++value);
                           // Leaving 0 re-enables the minus; reaching 99 disables the plus.
                           if (value == 1) {
                              enableDecrement();
                           }
                           if (value == MAX_VALUE) {
                              disableIncrement();
                           }
                        }
                     });
                  }
               } else if (value > MIN_VALUE) {
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        valueChangedListener.onValueChanged(--value);
                        // Dropping to 98 re-enables the plus; reaching 0 disables the minus.
                        if (value == MAX_VALUE - 1) {
                           enableIncrement();
                        }
                        if (value == MIN_VALUE) {
                           disableDecrement();
                        }
                     }
                  });
               }

               // After four steps, continue at the faster repeat rate
               repeatCount++;
               // Example: with 600 ms, runs fall at 0, 600, 1200 and 1800 ms; after the fourth,
               // the handler cancels this timer and restarts at 150 ms, which steps again
               // immediately.
               if (repeatCount == 4) {
                  final TimerTask task = this;
                  handler.post(new Runnable() {
                     @Override
                     public void run() {
                        // Skips the restart when a newer task has replaced this one or the press
                        // has already ended.
                        if (timerTask == task && (incrementPressed || decrementPressed)) {
                           cancelTimer();
                           startRepeat(REPEAT_DELAY, increment);
                        }
                     }
                  });
               }
            }
         }
      };

      timer.schedule(timerTask, 0, initialDelay);
   }

   /**
    * Cancels the task and timer and leaves a fresh idle Timer in the field; timerTask still points
    * at the cancelled task.
    */
   private void cancelTimer() {
      if (timerTask != null) {
         timerTask.cancel();
      }

      if (timer != null) {
         timer.cancel();
      }

      timer = new Timer();
   }

   public CountView(Context context) {
      super(context);
      initPaints();
   }

   public CountView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initPaints();
   }

   public CountView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initPaints();
   }

}
