/*
 * Turns ItemTouchHelper gestures into ItemTouchListener calls. Long-press dragging is on and each
 * move step is passed on as a pair of adapter positions, while swiping is off. The listener
 * (AudioAdapter implements it) makes the data change and notifies the list itself.
 */
package com.teltaro.quran.surat_the_cave.helpers;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener){

        this.listener = listener;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Swipe directions START and END are declared, but isItemViewSwipeEnabled returns false,
        // so in practice only up and down drags happen.
        return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceViewHolder, RecyclerView.ViewHolder targetViewHolder) {

        // Called at each step as the dragged row passes another, not once at drop; returning true
        // tells the helper the move was applied, so the listener must update its data and notify.
        listener.onItemMoved(sourceViewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        listener.onItemSwiped(direction, viewHolder.getAdapterPosition());
    }

    public interface ItemTouchListener{
        void onItemSwiped(int direction, int position);
        void onItemMoved(int from, int to);
    }
}
