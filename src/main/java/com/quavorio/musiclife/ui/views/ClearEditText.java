/*
 * Text field with a clear icon in its right compound-drawable slot that empties the text when
 * tapped. Focus changes and text edits decide whether the icon shows, and focus also shows or
 * hides the soft keyboard from a background thread. An optional Handler set through setmHandler
 * receives message 1, whose show_cancel flag mirrors the new focus. shake supplies a horizontal
 * jitter animation.
 */
package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.quavorio.musiclife.MusicLifeApplication;
import com.quavorio.musiclife.R;

public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    /**
     * Kept separately because the right slot is set to null while hidden, and the clear-tap test
     * only fires when that slot is non-null.
     */
    private Drawable clearIcon;
    private Handler handler;
    /**
     * Gate for onTextChanged; it normally mirrors real focus, but setFocusedState can overwrite
     * it.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initClearIcon();
    }

    private void initClearIcon() {
        // An icon given as the right drawable in XML is reused; otherwise the delete mipmap is
        // loaded.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.mipmap.delete);

        }
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set to its
        // intrinsic size or the icon would have no area.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public void setFocusedState(boolean isFocus) {
        hasFocus = isFocus;
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.hasFocus = hasFocus;
        final InputMethodManager imm = (InputMethodManager) MusicLifeApplication.getAppContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            // On gaining focus, the icon reappears only if text is already present.
            setClearIconVisible(getText().length() > 0);
            if (imm != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        imm.showSoftInput(getRootView(), 0);

                    }
                }).start();
            }
            if (handler != null) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_cancel", true);
                message.setData(bundle);
                message.what = 1;
                handler.sendMessage(message);
            }
        } else {
            setClearIconVisible(false);
            if (imm != null && imm.isActive()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        imm.hideSoftInputFromWindow(getWindowToken(), 0);
                    }
                }).start();

            }
            if (handler != null) {
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_cancel", false);
                message.setData(bundle);
                message.what = 1;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While unfocused the icon stays hidden, so text changed from code does not show it.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }


    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The other three compound drawables are kept as they are; only the right slot changes.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void shake() {
        setAnimation(createShakeAnimation(5));
    }

    public static Animation createShakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        // CycleInterpolator repeats the 0-to-10 px move counts times over the 1000 ms duration;
        // with 5, each back-and-forth lasts 200 ms.
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


    @Override
    public void afterTextChanged(Editable s) {

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {

                // The tap counts when x lies between the drawable's left edge and the right
                // padding. Example: width 400, right padding 10 and a 40 px icon with no drawable
                // padding give getTotalPaddingRight 50, so x must fall between 350 and 390.
                boolean touchable = event.getX() > (getWidth()
                        - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    // Returning true here consumes the event, so EditText's own touch handling is
                    // skipped for this tap.
                    this.setText("");
                    return true;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    public void setmHandler(Handler handler) {
        this.handler = handler;
    }

}
