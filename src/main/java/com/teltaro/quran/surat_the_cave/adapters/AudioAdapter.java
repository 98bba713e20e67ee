/*
 * Shows the shared MainActivity.audios list as item_audio cards and lets the user reorder it by
 * dragging. Each bind reads the item at its position straight from that static list and checks
 * MainActivity.playlistMode, so the adapter holds no copy and shares that state with the activity.
 * A card shows a numbered title and lock icon in playlist mode, an asset image or a default cover,
 * a stop icon on a highlighted background for the playing item and the author when one is set.
 * Play-button taps go to the OnAudioClickListener. Drags arrive from ItemTouchCallback through
 * onItemMoved, which reorders the list and renumbers every item.
 */
package com.teltaro.quran.surat_the_cave.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.teltaro.quran.surat_the_cave.MainActivity;
import com.teltaro.quran.surat_the_cave.R;
import com.teltaro.quran.surat_the_cave.helpers.ItemTouchCallback;
import com.teltaro.quran.surat_the_cave.models.AudioItem;
import com.teltaro.quran.surat_the_cave.utils.Preferences;

import java.util.Collections;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> implements ItemTouchCallback.ItemTouchListener {

    private Context context;
    private OnAudioClickListener listener;
    private Preferences preferences;
    private Typeface typeface;

    public AudioAdapter(Context context){

        this.context = context;
        // Built once here; each bind of a card that is not playing reads the stored app colour
        // through it.
        preferences = new Preferences(context);
        // The bold font is loaded from assets once and reused for every title instead of being
        // created on each bind.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Tajawal-Bold.ttf");
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_audio, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, int position) {

        // A NO_POSITION (-1) index would make the list lookup below throw, so such a bind does
        // nothing.
        if(position == RecyclerView.NO_POSITION)
            return;

        AudioItem item = MainActivity.audios.get(position);
        holder.titleView.setTypeface(typeface);

        //playlist mode
        if(MainActivity.playlistMode){

            holder.lockImage.setVisibility(View.VISIBLE);
            // An item with order 3 and title "Intro" shows "3. Intro"; the numbers come from the
            // renumbering in onItemMoved.
            holder.titleView.setText(String.format("%s. %s", item.getOrder(), item.getTitle()));
        } else{

            holder.lockImage.setVisibility(View.GONE);
            holder.titleView.setText(item.getTitle());
        }

        //set image
        if(item.getImagePath() != null && !item.getImagePath().equals("")){

            holder.iconImage.setVisibility(View.VISIBLE);
            RequestBuilder<?> builder = Glide.with(context).load("file:///android_asset/images/" + item.getImagePath());
            builder.into(holder.iconImage);
        } else{

            // Both branches make the icon visible and load an image, so a recycled card never
            // keeps another row's picture.
            holder.iconImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.cover_audio).into(holder.iconImage);
        }

        //set play icon
        if(item.isPlaying()){

            holder.playButton.setImageResource(R.drawable.ic_stop_big);
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(context, R.color.item_audio_selected_bg));
        } else{

            holder.playButton.setImageResource(R.drawable.ic_play_arrow_big);
            // The colour string is parsed on each bind; Color.parseColor throws
            // IllegalArgumentException if the stored string is not a valid colour.
            holder.cardView.setCardBackgroundColor(Color.parseColor(preferences.getAppColor()));
        }

        //set author
        if(item.getAuthor() != null && !item.getAuthor().equals("")){

            holder.authorView.setText(item.getAuthor());
            holder.authorView.setVisibility(View.VISIBLE);
        } else{

            holder.authorView.setVisibility(View.GONE);
        }
    }

    public void setListener(OnAudioClickListener listener){

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return MainActivity.audios.size();
    }

    @Override
    public void onItemSwiped(int direction, int position) { }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {

        // Swapping neighbours one step at a time shifts every item in between by one place and
        // keeps their relative order; moving 0 to 2 in [A, B, C] gives [B, A, C] and then [B, C,
        // A].
        if(fromPosition < toPosition){
            for(int i = fromPosition; i < toPosition; ++i){
                Collections.swap(MainActivity.audios, i, i + 1);
            }
        } else{
            for(int i = fromPosition; i > toPosition; --i){
                Collections.swap(MainActivity.audios, i, i - 1);
            }
        }

        //change the order value accordingly
        int order = 0;
        // Orders are rewritten 1-based over the whole list, so [B, C, A] becomes B=1, C=2, A=3,
        // and the titles in playlist mode follow the new places.
        for(AudioItem item : MainActivity.audios){
            item.setOrder(++order);
        }

        // notifyItemMoved reports only the move; rows whose order number changed are not rebound
        // by this call.
        notifyItemMoved(fromPosition, toPosition);
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private TextView titleView, authorView;
        private ImageView iconImage, lockImage;
        private CardView cardView;
        private ImageButton playButton;

        AudioViewHolder(View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.containerAudio);
            lockImage = itemView.findViewById(R.id.ivLock);
            iconImage = itemView.findViewById(R.id.ivAudio);
            titleView = itemView.findViewById(R.id.tvTitle);
            authorView = itemView.findViewById(R.id.tvAuthor);
            playButton = itemView.findViewById(R.id.ibPlay);
            // Only the play button is clickable; onClick passes the holder's current adapter
            // position to the listener set through setListener, which must be set before taps.
            playButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            listener.onAudioClick(getAdapterPosition(), v);
        }
    }

    public interface OnAudioClickListener{
        void onAudioClick(int position, View view);
    }
}
