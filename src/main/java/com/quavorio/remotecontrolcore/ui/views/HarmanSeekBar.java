/*
 * Horizontal dB slider view: it draws a track line split at the thumb into a progress part and a
 * remaining part, a tick at the thumb and, while grabbed, a value label with a downward triangle.
 * The value is held as currentValue in dB and as currentX in pixels, converted by valueToX and
 * xToValue, which both work in tenths of a dB. A press near the tick grabs the thumb; each move
 * clamps the finger x, converts it, snaps it to 0.5 dB steps and reports it through SeekListener,
 * and release hides the label through hideLabelHandler and reports the last value. setProgress
 * sets the value from outside but is dropped while a touch is in progress, and onSizeChanged
 * re-derives currentX from currentValue. When not seekable, draw greys the whole view.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.R;
import shared.common.device.util.DeviceUtils;
import app.remote.control.util.Logger2;

/**
 * 自定义滑动条
 */
public class HarmanSeekBar extends View {

    private static final int TEXT_SIZE_DP = 16; // 字体大小
    private static final int ORIGIN = 0;

    private SeekListener seekListener; // 监听

    /**
     * initAttributes always overwrites both bounds with ±10 or ±12, so the range stays symmetric
     * around zero; setProgress relies on that when it clamps to -maxDb.
     */
    private double maxDb = 10; // 最大db
    private double minDb = -10; // 最小db

    private int trackWidth = ORIGIN; // 当前track的宽度
    private int trackColor = Color.parseColor("#404040"); // 主题色
    private int progressColor = Color.parseColor("#357384"); // 颜色

    /**
     * Field initializers run in declaration order, so indicatorWidth is still 0 here. currentX
     * starts at 0 until layout, setProgress or a drag sets it.
     */
    private double currentX = (double) this.indicatorWidth / 2; //当前滑动位置x轴
    private int paddingTop = ORIGIN; //顶部padding距离
    private int paddingLeft = ORIGIN; //左侧padding距离
    /**
     * Snapped value in whole dB, such as 4.0 or -0.5, shown in the label and passed to the
     * listener; valueToX and xToValue use tenths, so it is multiplied by 10 before conversion.
     */
    private double currentValue = 0; // 当前的textValue

    private boolean grabbed = false; // 表示滑动条按钮是否被抓住
    /**
     * Set by a grabbing press, cleared by a missed press or by hideLabelHandler after release;
     * onDraw draws the label box and triangle only while it is true.
     */
    private boolean labelVisible = false; //显示label

    private int lineWidth; // 直线的宽度
    private int tickWidth; // 刻度的宽度
    private int tickHeight; // 刻度的高度
    private int thumbWidth; // 滑动拖拽按钮的宽度
    private int barHeight; // 滑动拖拽按钮的高度
    private int indicatorWidth; // 滑动拖拽按钮下面三角形的边长
    private int barOffset; // 底部直线与按钮直接的距离
    private int touchRadius; // 当前触摸的半径
    /**
     * Set by any ACTION_DOWN, even one that misses the thumb, and cleared by ACTION_UP or
     * ACTION_CANCEL. setProgress ignores updates while it is set.
     */
    private boolean isMoving = false; // 是否正在移动
    private boolean seekable = true; // 是否可以拖动
    private static final int MSG_HIDE_LABEL = 2018;

    private int dataType = 0; // 数据类型，为 1 时范围是 ±12，否则 ±10

    /**
     * 滑动拖拽监听器
     */
    public interface SeekListener {
        void onSeekStart();

        void onSeekMove(double value);

        /**
         * Called on every ACTION_UP or ACTION_CANCEL while seekable, even if the press never
         * grabbed the thumb. It gets the last snapped value.
         */
        void onSeekStop(double value);
    }

    public HarmanSeekBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public HarmanSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public HarmanSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * 计算正负号
     */
    private String formatValue() {
        // Builds the label: a plus sign only above zero, the double as Java prints it, then "db"
        // only for dataType 0; 4.0 gives "+4.0db", 0 gives "0.0db", and with dataType 1, 4.0 gives
        // "+4.0".
        StringBuilder textValue = new StringBuilder();
        if (currentValue > ORIGIN) {
            textValue.append("+");
        }
        textValue.append(currentValue);
        if (dataType == 0) {
            textValue.append("db");
        }
        return textValue.toString();
    }

    /**
     * 判断按钮按下时，是否在有效区域
     */
    private double distanceToThumb(float x, float y) {
        // Measures to the tick, where the thumb meets the track line at x = paddingLeft +
        // currentX, not to the label box, so pressing the label box does not grab the thumb.
        float distanceX = Math.abs((float) (x - paddingLeft - currentX));
        float distanceY = Math.abs(y - (paddingTop + barHeight + indicatorWidth + barOffset));
        return Math.sqrt(Math.pow(distanceX, 2) + Math.pow(distanceY, 2));
    }

    /**
     * db转坐标的函数表达
     */
    private double valueToX(double value) {
        // Maps tenths of a dB linearly onto [indicatorWidth/2, trackWidth - indicatorWidth/2];
        // with range ±10, trackWidth 500 and indicatorWidth 20, -100 gives 10, 0 gives 100 × 480 /
        // 200 + 10 = 250, and 100 gives 490.
        return (value - minDb * 10) * (trackWidth - indicatorWidth) / ((maxDb - minDb) * 10) + (double) indicatorWidth / 2;
    }

    /**
     * 转db的函数表达
     */
    private double xToValue(double x) {
        // Inverse of valueToX, returning tenths of a dB; with the same numbers x = 346 gives 336 ×
        // 200 / 480 - 100 = 40, that is 4.0 dB.
        return ((x - (double) indicatorWidth / 2) * ((maxDb - minDb) * 10)) / (trackWidth - indicatorWidth) + minDb * 10;
    }

    /**
     * 根据模式计算尺寸
     */
    private int measureSize(int size, int measureSpec) {
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result;
        if (specModel == MeasureSpec.AT_MOST || specModel == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = size;
        }
        return result;
    }

    /**
     * 构造滑动按钮的路径
     */
    private Path buildThumbPath(double currentX) {
        // 三角形第一个点
        Path indicatorPath = new Path();
        // The triangle's base runs along the bottom of the label box, indicatorWidth wide and
        // centred on currentX, with its tip indicatorWidth lower; unlike the box it is never
        // shifted at the track ends.
        indicatorPath.moveTo((float) (paddingLeft + currentX - (double) indicatorWidth / 2),
                paddingTop + barHeight);
        // 三角形第二个点
        indicatorPath.lineTo((float) (paddingLeft + currentX + (double) indicatorWidth / 2),
                paddingTop + barHeight);
        // 三角形第三个点
        indicatorPath.lineTo((float) (paddingLeft + currentX),
                paddingTop + barHeight + indicatorWidth);
        indicatorPath.close();
        return indicatorPath;
    }


    @Override
    public void draw(Canvas canvas) {
        if (seekable) {
            super.draw(canvas);
        } else {
            //不可调状态，置灰图片
            //吸色调
            ColorMatrix cm = new ColorMatrix();
            //设置饱和度为0，可以把一张彩图变成灰色的，设置为1，表示和原图一样的
            cm.setSaturation(0);
            //吸色画笔
            Paint paint = new Paint();
            //设置吸色过滤
            paint.setColorFilter(new ColorMatrixColorFilter(cm));
            //做图层处理
            canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            // Drawing goes into the offscreen layer opened by saveLayer; restore then composites
            // it through the paint whose zero-saturation matrix turns every colour grey.
            super.draw(canvas);
            //恢复保存
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        trackWidth = getWidth() - paddingLeft * 2;

        Paint trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeWidth(lineWidth);

        Paint progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStrokeWidth(lineWidth);

        Paint tickPaint = new Paint();
        tickPaint.setColor(trackColor);
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(tickWidth);

        Paint textBgPaint = new Paint();
        textBgPaint.setColor(progressColor);
        textBgPaint.setAntiAlias(true);
        textBgPaint.setStyle(Paint.Style.FILL);

        Paint textPaint = new Paint();
        textPaint.setTextSize(DeviceUtils.spToPx(getContext(), TEXT_SIZE_DP));
        textPaint.setColor(Color.WHITE);

        if (labelVisible) {
            Rect rect;
            // The box is thumbWidth wide and centred on currentX but pinned at the track ends;
            // with trackWidth 500 and thumbWidth 100, currentX 30 gives 0 to 100, 250 gives 200 to
            // 300 and 480 gives 400 to 500.
            if (this.currentX <= (double) thumbWidth / 2) {
                rect = new Rect(paddingLeft, paddingTop, paddingLeft + thumbWidth, paddingTop + barHeight);
            } else if (this.currentX > (double) thumbWidth / 2 && this.currentX < (double) trackWidth - (double) thumbWidth / 2) {
                rect = new Rect((int) (paddingLeft + this.currentX - (double) thumbWidth / 2), paddingTop, (int) (paddingLeft + this.currentX + (double) thumbWidth / 2), paddingTop + barHeight);
            } else {
                rect = new Rect(paddingLeft + trackWidth - thumbWidth, paddingTop, paddingLeft + trackWidth, paddingTop + barHeight);
            }
            canvas.drawRect(rect, textBgPaint);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // 文字在圆角rect上居中显示的方法
            float top = fontMetrics.top;
            float bottom = fontMetrics.bottom;
            // fontMetrics.top is negative and bottom positive, so subtracting their average from
            // the box centre puts the middle of the font's full height on that centre.
            int baseLineY = (int) (rect.centerY() - top / 2 - bottom / 2);
            canvas.drawText(formatValue(), rect.centerX(), baseLineY, textPaint);

            Path path = buildThumbPath(this.currentX);
            canvas.drawPath(path, textBgPaint);
        }

        // 绘制底部直线及当前位置的刻度
        canvas.drawLine(paddingLeft,
                paddingTop + barHeight + indicatorWidth + barOffset,
                (float) (paddingLeft + this.currentX),
                paddingTop + barHeight + indicatorWidth + barOffset, progressPaint);

        canvas.drawLine((float) (paddingLeft + this.currentX),
                paddingTop + barHeight + indicatorWidth + barOffset,
                paddingLeft + trackWidth,
                paddingTop + barHeight + indicatorWidth + barOffset, trackPaint);

        canvas.drawLine((float) (paddingLeft + this.currentX),
                (float) (paddingTop + barHeight + indicatorWidth + barOffset - (double) tickHeight / 2),
                (float) (paddingLeft + this.currentX),
                (float) (paddingTop + barHeight + indicatorWidth + barOffset + (double) tickHeight / 2), tickPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the thumb at the same dB value when the width changes, and replaces a currentX
        // that setProgress computed before layout, when getWidth() was still 0.
        trackWidth = w - paddingLeft * 2;
        currentX = valueToX(currentValue * 10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int contentWidth = measureSize(500, widthMeasureSpec);
        // Height ignores the spec; with the dp sizes from initAttributes, label 40 + triangle 20 +
        // gap 25 + tick 30 = 115 dp, the track line sits at 85 dp and the tick spans 70 to 100 dp.
        final int contentHeight = paddingTop + barHeight + indicatorWidth + barOffset + tickHeight;
        setMeasuredDimension(contentWidth, contentHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seekable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMoving = true;
                    double distance = distanceToThumb(event.getX(), event.getY());
                    // 判断按钮按下时，是否在有效区域
                    if (distance > touchRadius) {
                        // A press farther than touchRadius from the tick misses: ACTION_MOVE then
                        // does nothing for the rest of the gesture, but release still reports
                        // onSeekStop.
                        grabbed = false;
                        labelVisible = false;
                    } else {
                        grabbed = true;
                        labelVisible = true;
                        if (null != seekListener) {
                            seekListener.onSeekStart();
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    isMoving = false;
                    // Posting with zero delay clears the label on a later pass of the handler's
                    // loop instead of during this event.
                    hideLabelHandler.sendEmptyMessageDelayed(MSG_HIDE_LABEL, 0);
                    if (null != seekListener) {
                        seekListener.onSeekStop(currentValue);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    isMoving = true;
                    if (grabbed) {
                        // 判单滑动条范围
                        int x = (int) event.getX();
                        // Touches outside the thumb's range are clamped to its ends. This
                        // keeps currentX in [indicatorWidth/2, trackWidth - indicatorWidth/2], the
                        // same range valueToX produces.
                        x = Math.max(paddingLeft + indicatorWidth / 2, Math.min(x, paddingLeft + trackWidth - indicatorWidth / 2));
                        // currentX keeps the unsnapped finger position, so the tick and progress
                        // line follow the finger while the label shows the snapped value.
                        currentX = x - paddingLeft;
                        double DBValue = xToValue(currentX);
                        // Beyond ±2.5 tenths the value snaps away from zero to the next multiple
                        // of 5 tenths; Java's % keeps the dividend's sign, so one formula serves
                        // both sides. For example 37 gives 37 - 2 + 5 = 40 (4.0 dB), -37 gives -40
                        // (-4.0 dB), and 100 gives 105 (10.5), which the clamp cuts to 10.
                        if (DBValue < -2.5) {
                            currentValue = (DBValue - DBValue % 5 - 5) / 10;
                            // make sure the value is within bounds
                            if (currentValue < minDb) {
                                currentValue = minDb;
                            }
                        } else if (DBValue > 2.5) {
                            currentValue = (DBValue - DBValue % 5 + 5) / 10;
                            if (currentValue > maxDb) {
                                currentValue = maxDb;
                            }
                        } else {
                            // From -2.5 to 2.5 tenths, that is ±0.25 dB, the value is exactly 0; x
                            // = 250 in the valueToX example lands here.
                            currentValue = ORIGIN;
                        }
                        Logger2.log("remote", "MotionEvent.ACTION_MOVE  currentX = " + currentX + " , db = " + DBValue + " ， textValue = " + currentValue);
                        if (null != seekListener) {
                            seekListener.onSeekMove(currentValue);
                        }

                        invalidate();
                    }
                    break;
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of each gesture
        // coming to this view whether or not it is seekable.
        return true;
    }

    /**
     * 注册监听
     */
    public void setOnSeekListenter(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setProgress(double subwoofer) {
        double value = subwoofer;
        // Clamps by magnitude to ±maxDb without snapping to 0.5 dB steps; with range ±10, 15 gives
        // 10 and -11 gives -10.
        if (Math.abs(subwoofer) > maxDb) {
            if (subwoofer > 0) {
                value = maxDb;
            } else {
                value = -maxDb;
            }
        }
        Logger2.log("remote", "setProgress subwoofer = " + value + " , isMoving = " + isMoving);
        // Values arriving during a touch are dropped rather than queued, so the finger position is
        // not overwritten; nothing re-applies them after release.
        if (isMoving) {
            return;
        }
        trackWidth = getWidth() - paddingLeft * 2;
        currentX = valueToX(value * 10);
        currentValue = value;
        Logger2.log("remote", "getXFromDBValue value = " + value + " , currentX = " + currentX);
        Logger2.log("remote", "getDBValueFromX currentX = " + currentX + " , DBValue = " + xToValue(currentX));
        invalidate();
    }

    public void setSeekable(boolean seekable) {
        this.seekable = seekable;
        invalidate();
    }

    /**
     * 初始化属性
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.HarmanSeekBar);
            if (typedArray.hasValue(R.styleable.HarmanSeekBar_data_type)) {
                dataType = typedArray.getInt(R.styleable.HarmanSeekBar_data_type, 0);
                Logger2.log("HarmanSeekBar", "getDataType:" + dataType);
            }

            typedArray.recycle();
        }
        if (dataType == 1) {
            maxDb = 12;
            minDb = -12;
        } else {
            maxDb = 10;
            minDb = -10;
        }
        lineWidth = DeviceUtils.dpToPx(context, 6);
        tickWidth = DeviceUtils.dpToPx(context, 8);
        tickHeight = DeviceUtils.dpToPx(context, 30);
        thumbWidth = DeviceUtils.dpToPx(context, 100);
        barHeight = DeviceUtils.dpToPx(context, 40);
        indicatorWidth = DeviceUtils.dpToPx(context, 20);
        barOffset = DeviceUtils.dpToPx(context, 25);
        touchRadius = DeviceUtils.dpToPx(context, 20);
    }

    public static void main(String[] args) {
        float test = -97.1f;
        double db = test % 5.0;
        System.out.println(db);
    }

    /**
     * Bound to the Looper of the thread that constructs the view; on MSG_HIDE_LABEL it hides the
     * label and redraws, and other message codes are ignored.
     */
    Handler hideLabelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_HIDE_LABEL) {
                labelVisible = false;
                invalidate();
            }
        }
    };
}
