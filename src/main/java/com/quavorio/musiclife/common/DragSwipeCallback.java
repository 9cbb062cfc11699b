/*
 * An ItemTouchHelper callback that allows vertical drags and start-direction swipes on every row,
 * then passes both gestures to an ItemTouchCallbackListener. It never changes the adapter or its
 * data itself.
 */
package com.quavorio.musiclife.common;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragSwipeCallback extends ItemTouchHelper.Callback {
    private final ItemTouchCallbackListener listener;

    public DragSwipeCallback(ItemTouchCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Holders whose view types differ are refused without notifying the listener.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        listener.onItemMoveRequested(source, source.getAdapterPosition(), target.getAdapterPosition());

        // Returning false tells ItemTouchHelper no move happened, so onMoved is not triggered. The
        // listener's boolean is ignored, and the listener alone must reorder the data and notify
        // the adapter.
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // vertical drag, swipe towards start
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // getAdapterPosition can be NO_POSITION (-1) if the data changed before the swipe settled,
        // and the listener must cope with that.
        listener.onItemRemoved(viewHolder.getAdapterPosition());
    }
}
