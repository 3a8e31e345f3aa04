/*
 * Series screen's row of episodes, each labeled by its number. The playing episode is highlighted
 * by comparing each episode's id with currentEpisodeId. A click does not move the highlight; it
 * only tells the listener, and the highlight changes when setCurrentPlayingEpisode is called. Both
 * click and OK/Enter reach the same listener.
 */
package com.example.unitv.ui.series;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.model.SeriesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Linha de episódios da temporada escolhida; o episódio em reprodução fica destacado.
 */
public class EpisodesAdapter extends RecyclerView.Adapter<EpisodesAdapter.ViewHolder> {
    private final Context context;
    private final List<SeriesInfo.Episode> episodes = new ArrayList<>();
    private OnEpisodeClickListener clickListener;
    /**
     * -1 means nothing is playing. An id matching no episode in the list highlights nothing.
     */
    private int currentEpisodeId = -1;

    public interface OnEpisodeClickListener {
        void onEpisodeClick(SeriesInfo.Episode episode);
    }

    public EpisodesAdapter(Context context) {
        this.context = context;
    }

    public void setOnEpisodeClickListener(OnEpisodeClickListener listener) {
        this.clickListener = listener;
    }

    public void updateEpisodes(List<SeriesInfo.Episode> newEpisodes) {
        episodes.clear();
        episodes.addAll(newEpisodes);
        // Keeps currentEpisodeId, so the playing episode stays highlighted if it is in the new
        // list.
        notifyDataSetChanged();
    }

    public void setCurrentPlayingEpisode(SeriesInfo.Episode episode) {
        // Null clears the highlight. The whole row rebinds because the previously highlighted
        // position is not tracked.
        currentEpisodeId = episode != null ? episode.getId() : -1;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_episode, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SeriesInfo.Episode episode = episodes.get(position);
        holder.title.setText("Episódio " + episode.getEpisodeNum());
        // The selected state carries the highlight, separately from focus.
        holder.title.setSelected(episode.getId() == currentEpisodeId);

        holder.title.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onEpisodeClick(episode);
            }
        });
        // OK or Enter on key-down opens the episode and consumes the event. Other keys return
        // false, so D-pad navigation keeps working.
        holder.title.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && clickListener != null
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                clickListener.onEpisodeClick(episode);
                return true;
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}
