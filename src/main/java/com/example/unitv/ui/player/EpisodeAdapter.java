/*
 * Player's episode row, each item labeled by its episode number. The playing episode is remembered
 * by id rather than by index, so updateEpisodes marks it again in a new list and setCurrentEpisode
 * moves the mark within the current one.
 */
package com.example.unitv.ui.player;

import android.content.Context;

import com.example.unitv.model.SeriesInfo;

import java.util.List;

/**
 * Episódios da temporada atual, com o episódio em reprodução marcado.
 */
public class EpisodeAdapter extends OptionRowAdapter<SeriesInfo.Episode> {

    /**
     * -1 means no episode is playing. Kept across updateEpisodes.
     */
    private int currentEpisodeId = -1;

    public EpisodeAdapter(Context context) {
        super(context);
    }

    public void updateEpisodes(List<SeriesInfo.Episode> episodes) {
        setOptions(episodes, indexOf(episodes, currentEpisodeId));
    }

    public void setCurrentEpisode(int episodeId) {
        currentEpisodeId = episodeId;
        // An id absent from the options gives -1, which clears the old mark without marking
        // another row. For example, switching to an episode from another season leaves this row
        // unmarked.
        select(indexOf(options, episodeId));
    }

    public void setOnEpisodeClickListener(OnOptionClickListener<SeriesInfo.Episode> listener) {
        setListener(listener);
    }

    @Override
    protected String getLabel(SeriesInfo.Episode episode) {
        return "Episódio " + episode.getEpisodeNum();
    }

    /**
     * Returns -1 when nothing matches, the same value the base class uses for no selection.
     */
    private static int indexOf(List<SeriesInfo.Episode> episodes, int episodeId) {
        for (int i = 0; i < episodes.size(); i++) {
            if (episodes.get(i).getId() == episodeId) return i;
        }
        return -1;
    }
}
