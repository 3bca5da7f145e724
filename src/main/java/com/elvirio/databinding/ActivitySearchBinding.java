/*
 * Inflates the search screen's layout and looks up its play area, player view, close button and
 * result list once, so callers can reach them as fields. The root is inflated with no parent, so
 * the caller must pass getRoot() to setContentView. The cast requires the layout's root to be a
 * LinearLayout.
 */
package com.elvirio.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elvirio.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

/** The view binding of layout/activity_search, as Android's view binding generates it. */
public final class ActivitySearchBinding {
    private final LinearLayout rootView;
    public final LinearLayout playArea;
    public final StyledPlayerView exoPlayer;
    public final Button closePlayer;
    public final RecyclerView searchList;

    private ActivitySearchBinding(LinearLayout rootView) {
        this.rootView = rootView;
        playArea = rootView.findViewById(R.id.play_area);
        exoPlayer = rootView.findViewById(R.id.exo_player);
        closePlayer = rootView.findViewById(R.id.close_player);
        searchList = rootView.findViewById(R.id.search_list);
    }

    public static ActivitySearchBinding inflate(LayoutInflater inflater) {
        return new ActivitySearchBinding((LinearLayout) inflater.inflate(R.layout.activity_search, null, false));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
