/*
 * Callbacks for drag and swipe gestures. DragSwipeCallback calls onItemMoveRequested with adapter
 * positions and onItemRemoved after a swipe, and ignores the boolean result.
 */
package com.quavorio.musiclife.common;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public interface ItemTouchCallbackListener {
      boolean onItemMoveRequested(RecyclerView.ViewHolder viewHolder, int from, int to);


      void onItemRemoved(int position);


      void onItemMoved(int fromPosition, int toPosition);


      void onItemTouchHelperAttached(ItemTouchHelper itemTouchHelper);

}
