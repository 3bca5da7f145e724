/*
 * Shows a list of InfoItems as rows, each with a name and three buttons, and passes every button
 * tap, with its item and position, to one Listener. The adapter keeps the caller's list by
 * reference, so the caller can change it and then notify the adapter. setListener must be called
 * before any row is tapped, because each click lambda reads the listener field at tap time.
 */
package com.elvirio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.R;

import java.util.List;

import org.schabi.newpipe.extractor.InfoItem;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.Holder> {

    /**
     * Callbacks for a row's music, video and play buttons, in that order of the row's views.
     */
    public interface Listener {
        void onMusic(InfoItem infoItem, int position);

        void onVideo(InfoItem infoItem, int position);

        void onPlay(InfoItem infoItem, int position);
    }

    private final Context context;
    private final List<InfoItem> list;
    private Listener listener;

    public SearchAdapter(Context context, List<InfoItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because RecyclerView adds the row to the
        // parent itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The position is captured at bind time, and the listener gets that value even if the list
        // shifts before the tap.
        InfoItem item = list.get(position);
        holder.name.setText(item.getName());
        holder.music.setOnClickListener(v -> listener.onMusic(item, position));
        holder.video.setOnClickListener(v -> listener.onVideo(item, position));
        holder.play.setOnClickListener(v -> listener.onPlay(item, position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the row's views once for each inflated row, not on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final View music, video, play;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            music = view.findViewById(R.id.music);
            video = view.findViewById(R.id.video);
            play = view.findViewById(R.id.play);
        }
    }
}
