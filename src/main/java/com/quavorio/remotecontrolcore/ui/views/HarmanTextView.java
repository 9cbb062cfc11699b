package com.quavorio.remotecontrolcore.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * Adds no behaviour. Every constructor passes its arguments unchanged to the matching TextView
 * constructor, so it measures and draws exactly like a TextView.
 */
public class HarmanTextView extends TextView {

    public HarmanTextView(Context context) {
        super(context);
    }

    /**
     * Constructor is used when view is created through the XML file.
     *
     * @param context Context(usually the activity)
     * @param attrs   The attributes of the XML tag that is inflating the view
     */
    public HarmanTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HarmanTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HarmanTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
