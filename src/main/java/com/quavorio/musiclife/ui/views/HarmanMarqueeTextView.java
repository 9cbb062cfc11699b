package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.quavorio.remotecontrolcore.ui.views.HarmanTextView;

/**
 * A single-line HarmanTextView that keeps scrolling its text as a marquee without needing focus.
 */
public class HarmanMarqueeTextView extends HarmanTextView {

    public HarmanMarqueeTextView(Context context) {
        this(context, null);
    }

    public HarmanMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
