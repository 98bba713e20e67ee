package com.teltaro.quran.surat_the_cave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.j;
import com.teltaro.quran.surat_the_cave.R;
import com.teltaro.quran.surat_the_cave.models.AppItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds AppItem rows from the list passed in. The list is held, not copied, so later changes to it
 * show only after the adapter is notified.
 */
public class AppAdapter extends RecyclerView.g<AppAdapter.AppViewHolder> {

    private Context context;
    private List<AppItem> items;
    private OnAppClickListener listener;

    public AppAdapter(ArrayList<AppItem> items, Context context){
        this.items = items;
        this.context = context;
    }

    @Override
    public AppViewHolder b(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void b(final AppViewHolder holder, int position) {

        AppItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);

        // Only a non-null, non-empty URL is loaded. The no_image_thumbnail drawable is applied
        // only on that path.
        if(item.getImageUrl() != null && !item.getImageUrl().equals("")){

            j<?> builder = com.bumptech.glide.b_2.d(context).b();
            builder.a(item.getImageUrl());
            builder.a(R.drawable.no_image_thumbnail).c().a(holder.imageView);
        } else{
            com.bumptech.glide.b_2.d(context).a(holder.imageView);
        }
    }

    /**
     * Replaces any earlier listener, and one listener serves every row. It must be set before the
     * first row is tapped, because onClick calls it directly.
     */
    public void setOnItemClickListener(OnAppClickListener listener){
        this.listener = listener;
    }

    public interface OnAppClickListener{
        void onItemClick(int position, View view);
    }

    @Override
    public int a() {
        return items.size();
    }

    @Override
    public int b(int position) {

        return 0;
    }

    public class AppViewHolder extends RecyclerView.d0 implements View.OnClickListener{

        private ImageView imageView;
        private TextView titleView;
        private LinearLayout containerLayout;

        AppViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivApp);
            containerLayout = itemView.findViewById(R.id.containerApp);
            titleView = itemView.findViewById(R.id.tvTitle);
            // Taps are taken on the container layout, so a tap elsewhere in the item view does not
            // reach the listener.
            containerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            listener.onItemClick(n(), v);
        }
    }
}
