/*
 * Binds a list of AppItem entries to item_app rows in a RecyclerView. Each row shows the title
 * and, when an image URL is present, loads it through Glide as a center-cropped bitmap with a
 * placeholder. The list given to the constructor is kept by reference and read on every bind and
 * count, so whoever changes it must notify the adapter. Taps on a row's container go to the
 * listener with the row's adapter position, so setOnItemClickListener must be called before rows
 * can be tapped.
 */
package com.teltaro.quran.surat_the_cave.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.teltaro.quran.surat_the_cave.R;
import com.teltaro.quran.surat_the_cave.models.AppItem;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {

    private Context context;
    private List<AppItem> items;
    private OnAppClickListener listener;

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show up on the next
     * bind.
     */
    public AppAdapter(ArrayList<AppItem> items, Context context){
        this.items = items;
        this.context = context;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_app, parent, false);
        return new AppViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {

        AppItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.titleView.setVisibility(View.VISIBLE);

        // A null or empty URL takes the else branch, where clearing Glide for the view cancels any
        // pending load so a recycled row does not keep or receive the previous row's image.
        if(item.getImageUrl() != null && !item.getImageUrl().equals("")){

            RequestBuilder<?> builder = Glide.with(context).asBitmap();
            builder.load(item.getImageUrl());
            builder.placeholder(R.drawable.no_image_thumbnail).centerCrop().into(holder.imageView);
        } else{
            Glide.with(context).clear(holder.imageView);
        }
    }

    public void setOnItemClickListener(OnAppClickListener listener){
        this.listener = listener;
    }

    public interface OnAppClickListener{
        void onItemClick(int position, View view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Every row uses the same layout, so one view type, 0, serves all positions.
        return 0;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView imageView;
        private TextView titleView;
        private LinearLayout containerLayout;

        AppViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.ivApp);
            containerLayout = itemView.findViewById(R.id.containerApp);
            titleView = itemView.findViewById(R.id.tvTitle);
            // Only the container is clickable; onClick passes getAdapterPosition, which is
            // NO_POSITION (-1) while the row is being removed or laid out anew.
            containerLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            listener.onItemClick(getAdapterPosition(), v);
        }
    }
}
