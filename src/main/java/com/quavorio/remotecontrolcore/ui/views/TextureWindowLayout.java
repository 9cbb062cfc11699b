/*
 * Paints a rounded panel with a radial gradient fill and a gray outline behind whatever the View
 * itself draws. onMeasure builds both paints and the gradient from the measured size, and draw
 * uses them, so a measure pass has to come before the first draw.
 */
package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import base.app.core.R;

public class TextureWindowLayout extends View {
    /**
     * Corner radius in pixels, shared by the fill and the outline.
     */
    private int cornerRadius = 25;
    private int gradientLightColor;
    private int gradientDarkColor;
    private int gradientEdgeColor;
    private Paint fillPaint;
    private Paint strokePaint;

    public TextureWindowLayout(Context context) {
        this(context, null);
        initColors(context);
    }

    public TextureWindowLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    /**
     * The edge color comes from the same dark color resource, so the gradient runs from the light
     * color to the dark one.
     */
    private void initColors(Context context) {
        gradientDarkColor = ContextCompat.getColor(context, R.color.colorWindowGradientDark);
        gradientLightColor = ContextCompat.getColor(context, R.color.colorWindowGradientLight);
        gradientEdgeColor = ContextCompat.getColor(context, R.color.colorWindowGradientDark);
    }

    public TextureWindowLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(context);
    }

    public TextureWindowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initColors(context);
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangle covers the whole canvas, and painting before super.draw puts the panel
        // under the View's background and content.
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);

        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setDither(true);
        strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorGray));

        int centerX = width / 2;
        int centerY = 0;
        // The gradient is centered at the middle of the top edge with radius min(width / 2,
        // height). A 600 by 200 view gets r = 200, and CLAMP fills everything farther out with the
        // edge color.
        int r = centerX > height ? height : centerX;
        // With a zero width or height no shader is set, and the fill uses the plain paint color.
        if (r > 0) {
            RadialGradient radialGradient = new RadialGradient(centerX, centerY, r, new int[]{gradientLightColor, gradientEdgeColor}, new float[]{0f, 1.0f}, Shader.TileMode.CLAMP);
            fillPaint.setDither(true);
            fillPaint.setShader(radialGradient);
        }
    }
}
