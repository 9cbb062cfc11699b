/*
 * Serves as the ItemTouchHelper callback and asks the subclass, through instantiateUnderlayButton,
 * for a fresh button list on every draw frame and on every completed swipe. While a row is swiped
 * towards negative dX, onChildDraw splits the uncovered strip evenly among the buttons, right to
 * left. When the swipe completes, onSwiped calls the first button's listener. The two flags start
 * true and are read both by the enabled checks and by getMovementFlags.
 */
package com.quavorio.musiclife.event;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe a row towards the start to uncover its underlay buttons; a swipe that completes fires the
 * first button with the row's position (the queue uses it to delete the row). Dragging is off
 * unless enabled. Attaches itself to the RecyclerView it is built with.
 */
public abstract class SwipeTouchHelper extends ItemTouchHelper.Callback {

    /**
     * Used only to redraw a row when a completed swipe has no button action to run.
     */
    private final RecyclerView.Adapter<?> adapter;
    /**
     * 14 scaled pixels converted to pixels, so it follows the user's font scale: at a
     * scaledDensity of 3.0 the labels are 42 px.
     */
    private final float textSize;
    private boolean swipeEnabled = true;
    private boolean dragEnabled = true;

    public SwipeTouchHelper(Context context, RecyclerView recyclerView, RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        this.textSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    /**
     * Fill the given empty list; the first button is drawn at the right edge and is the one a full
     * swipe fires.
     */
    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Up and down drag flags only when dragEnabled, and swiping only towards START; onMove
        // still returns false, so rows are never reordered.
        return makeMovementFlags(dragEnabled ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0,
                swipeEnabled ? ItemTouchHelper.START : 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        List<UnderlayButton> buttons = new ArrayList<>();
        instantiateUnderlayButton(viewHolder, buttons);
        // With no buttons or no adapter position, the row is rebound through notifyItemChanged so
        // it returns to place instead of staying swiped off.
        if (buttons.isEmpty() || position == RecyclerView.NO_POSITION) {
            adapter.notifyItemChanged(position);
            return;
        }
        // Only the first button ever fires; its listener must then update the adapter itself, for
        // example by removing the row.
        buttons.get(0).listener.onClick(position);
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
            float dY, int actionState, boolean isCurrentlyActive) {
        // dX is the row's horizontal offset, so only swipes towards the left paint buttons.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> buttons = new ArrayList<>();
            instantiateUnderlayButton(viewHolder, buttons);
            View item = viewHolder.itemView;
            float right = item.getRight();
            // Each button gets an equal share of the uncovered width: a dX of -300 with 3 buttons
            // gives 100 px each.
            float width = buttons.isEmpty() ? 0 : -dX / buttons.size();
            for (UnderlayButton button : buttons) {
                // Each rect ends where the previous one began, so the first button sits at the far
                // right.
                button.draw(canvas, new RectF(right - width, item.getTop(), right, item.getBottom()), textSize);
                right -= width;
            }
        }
        // The super call draws the moved row itself, which is why the buttons are painted before
        // it.
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * A coloured area with a label drawn under the swiped row.
     */
    public static class UnderlayButton {
        private final String text;
        private final int imageResId;
        private final int color;
        private final UnderlayButtonClickListener listener;

        public UnderlayButton(String text, int imageResId, int color, UnderlayButtonClickListener listener) {
            this.text = text;
            this.imageResId = imageResId;
            this.color = color;
            this.listener = listener;
        }

        void draw(Canvas canvas, RectF rect, float textSize) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            canvas.drawRect(rect, paint);
            // The label is white on top of the button colour.
            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            // Moving the baseline a third of the text size below the centre makes the label look
            // vertically centred.
            canvas.drawText(text, rect.centerX(), rect.centerY() + textSize / 3, paint);
        }
    }
}
