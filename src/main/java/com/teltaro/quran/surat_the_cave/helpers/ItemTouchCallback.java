package com.teltaro.quran.surat_the_cave.helpers;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f;

/**
 * Forwards drag and swipe events to its listener and keeps no other state.
 */
public class ItemTouchCallback extends f.f_2 {

    private final ItemTouchListener listener;

    public ItemTouchCallback(ItemTouchListener listener){

        this.listener = listener;
    }

    @Override
    public boolean b() {
        return false;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.d0 viewHolder) {

        return f.f_2.d(3, 48);
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.d0 sourceViewHolder, RecyclerView.d0 targetViewHolder) {

        // Passes the positions of both holders and always returns true, accepting every move. The
        // listener must reorder its own data.
        listener.onItemMoved(sourceViewHolder.n(), targetViewHolder.n());
        return true;
    }

    @Override
    public void b(RecyclerView.d0 viewHolder, int i) {

        listener.onItemSwiped(i, viewHolder.n());
    }

    public interface ItemTouchListener{
        void onItemSwiped(int i, int position);
        void onItemMoved(int from, int to);
    }
}
