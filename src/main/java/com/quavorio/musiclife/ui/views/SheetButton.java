/*
 * A Button subclass that adds no behavior. Its four constructors pass their arguments straight to
 * the matching Button constructors, so it can be created in code or inflated from XML.
 */
package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SheetButton extends Button {
    public SheetButton(Context context) {
        super(context);
    }

    public SheetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SheetButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SheetButton(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle,defStyleRes);
    }
}
