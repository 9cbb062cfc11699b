/*
 * Round LED indicator view: a solid disc with a shadowed ring stroke drawn inside it and, when
 * selected, a radial glow that fades from the LED centre colour to transparent. onMeasure takes
 * the radius from the larger side of the measure spec and builds the glow shader on
 * highlightPaint, onDraw paints all circles centred at (radius, radius), and setSelected stores
 * the flag and redraws.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;
import app.R;

/**
 * LED 灯
 */
public class LEDLightView extends View {

    //Radius value
    private int radius, ringInset;

    private int viewWidth;
    private int viewHeight;
    private int[] gradientColors;  // 径向渐变的颜色
    /**
     * The glow keeps the solid centre colour out to 60% of the radius, then fades to transparent
     * at the edge.
     */
    private float[] gradientStops = new float[]{0.6f, 1.0f};
    private RadialGradient gradient;

    private Paint fillPaint, ringPaint;
    private Paint highlightPaint;
    private boolean selected;

    public LEDLightView(Context context) {
        super(context);

        initPaints();
    }

    /**
     * Constructor is used when view is created through the XML file.
     *
     * @param context Context(usually the activity)
     * @param attrs   The attributes of the XML tag that is inflating the view
     */
    public LEDLightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints();
    }

    public LEDLightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaints();
    }

    public LEDLightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initPaints();
    }

    private void initPaints(){
        //Init Color
        int colorCenter = ContextCompat
                .getColor(getContext(), R.color.colorLedGradientColorCenter);
        int colorFade = ContextCompat
                .getColor(getContext(), R.color.colorTransparent);
        gradientColors = new int[]{colorCenter, colorFade};
        //Init Paint
        fillPaint = new Paint();  // 设置抗锯齿
        fillPaint.setDither(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ContextCompat
                .getColor(getContext(), R.color.colorLightGray));

        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);  // 设置画笔空心
        ringPaint.setStrokeWidth(2f);  // 画笔宽度
        ringPaint.setDither(true);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(ContextCompat
                .getColor(getContext(), R.color.colorGray));
        // onDraw switches the view to a software layer, where setShadowLayer applies to shapes as
        // well as text.
        ringPaint.setShadowLayer(6, 0, 6, // 阴影
                ContextCompat.getColor(getContext(), R.color.colorBlack));

        highlightPaint = new Paint();
        highlightPaint.setDither(true);
        highlightPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setLayerType(LAYER_TYPE_SOFTWARE, ringPaint);
        // With a 100 px square: radius 50, disc radius 25, ringInset 2 × 50 / 12 = 8 in integer
        // maths, ring radius 17, and the glow covers the full 50 px with solid colour out to 30
        // px.
        canvas.drawCircle(radius, radius, radius - radius / 2 ,fillPaint);
        canvas.drawCircle(radius, radius, radius - radius / 2 - ringInset, ringPaint);
        if (selected) {
            // 绘制的时候加一个高光效果  Shader
            canvas.drawCircle(radius, radius, radius, highlightPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //This is the available view size
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // radius is half the larger side, and onDraw centres at (radius, radius) rather than at
        // the view centre.
        radius = viewWidth > viewHeight ? viewWidth / 2 : viewHeight / 2;
        ringInset = 2 * radius / 12;
        // RadialGradient rejects a radius of 0, which a zero spec gives, so the shader is only
        // rebuilt for a positive radius.
        if (radius > 0) {
            gradient = new RadialGradient(radius, radius, radius, gradientColors, gradientStops, Shader.TileMode.CLAMP);
            highlightPaint.setShader(gradient);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // super keeps View's selected and drawable state in step; the field copy is what onDraw
        // reads.
        super.setSelected(selected);
        this.selected = selected;
        invalidate();
    }
}
