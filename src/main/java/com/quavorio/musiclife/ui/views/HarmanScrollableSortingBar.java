/*
 * setIndexData fills one item position for each of the 27 index letters. onDraw spaces the letters
 * evenly down the height. onTouchEvent maps the touch Y to a letter slot and reports the stored
 * position. Until setIndexData has run, every slot holds the int default 0.
 */
package com.quavorio.musiclife.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quavorio.musiclife.util.AppUtils;

import java.util.List;

/**
 * A vertical "#, A-Z" bar beside a list. Touching a letter reports the position of the first
 * item whose title starts with it.
 */
public class HarmanScrollableSortingBar extends View {

    /**
     * Slot i in positions belongs to LETTERS[i], with "#" first.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public interface IndexTouchListener {
        void onIndexTouched(int position);
    }

    /**
     * Holds -1 only inside setIndexData, before the backward fill.
     */
    private final int[] positions = new int[LETTERS.length];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndexTouchListener listener;

    public HarmanScrollableSortingBar(Context context) {
        this(context, null);
    }

    public HarmanScrollableSortingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexOnTouchedListener(IndexTouchListener listener) {
        this.listener = listener;
    }

    /**
     * Letters with no item of their own point at the next letter that has one (or the last item).
     */
    public <T> void setIndexData(List<T> items, Class<T> type) {
        for (int i = 0; i < positions.length; i++) {
            positions[i] = -1;
        }
        for (int p = 0; p < items.size(); p++) {
            // The letter comes from String.valueOf of the item, so the item's toString decides it;
            // type.cast throws ClassCastException for an item that is not a T.
            String title = String.valueOf(type.cast(items.get(p)));
            // Empty titles go under "#"; a letter that is not in LETTERS matches no slot and is
            // only covered by the backward fill.
            String letter = title.length() == 0 ? "#" : AppUtils.getIndexLetter(title, 0).toUpperCase();
            for (int i = 0; i < LETTERS.length; i++) {
                // Keeps only the first match, so in a sorted list each slot points at the start of
                // its group.
                if (LETTERS[i].equals(letter) && positions[i] < 0) {
                    positions[i] = p;
                }
            }
        }
        // Backward fill, traced for items "Abba" and "Cars": Z down to D get the last item, 1; C
        // is 1; B takes 1; A is 0; "#" takes 0. An empty list puts 0 in every slot.
        int next = Math.max(0, items.size() - 1);
        for (int i = positions.length - 1; i >= 0; i--) {
            if (positions[i] < 0) {
                positions[i] = next;
            } else {
                next = positions[i];
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal band, with its baseline three quarters of the way down the
        // band.
        float step = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, step * i + step * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // With a height of 540 each of the 27 bands is 20 px, so Y=45 gives 2.25, index 2,
            // "B"; the clamp handles moves outside the view.
            int index = (int) (event.getY() / getHeight() * LETTERS.length);
            index = Math.max(0, Math.min(LETTERS.length - 1, index));
            if (listener != null) {
                listener.onIndexTouched(positions[index]);
            }
            // Consuming DOWN keeps the following MOVE events coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
