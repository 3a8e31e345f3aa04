/*
 * Binds one row per football game, showing its league, local start time, teams and scores. The
 * league name is looked up on every bind in a map shared with the caller, and the start time is
 * parsed from an offset timestamp and shown as hours and minutes. New data arrives through
 * updateGames, which rebinds everything. A click passes the game bound to that row to the
 * listener.
 */
package com.example.unitv.ui.jogos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.model.FootballGame;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Game rows: league, local start time, teams and scores ("-" when there is none). The league
 * names map is kept by reference, as the callers fill it after creating the adapter.
 */
public class FootballGamesAdapter extends RecyclerView.Adapter<FootballGamesAdapter.ViewHolder> {

    public interface OnGameClickListener {
        void onGameClicked(FootballGame game);
    }

    private final List<FootballGame> games;
    /**
     * Never copied and read on every bind, so names added after construction appear on the next
     * rebind. An id with no entry shows an empty league instead of failing.
     */
    private final Map<Integer, String> competitionNames;
    private final OnGameClickListener listener;

    public FootballGamesAdapter(List<FootballGame> games, Map<Integer, String> competitionNames, OnGameClickListener listener) {
        this.games = games;
        this.competitionNames = competitionNames;
        this.listener = listener;
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes too.
     */
    public void updateGames(List<FootballGame> newGames) {
        games.clear();
        games.addAll(newGames);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jogos_game, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FootballGame game = games.get(position);
        String league = competitionNames.get(game.getCompetitionId());
        holder.league.setText(league != null ? league : "");
        holder.time.setText(formatTime(game.getStartTime()));
        holder.homeTeam.setText(game.getHomeTeam());
        holder.awayTeam.setText(game.getAwayTeam());
        holder.homeScore.setText(formatScore(game.getHomeScore()));
        holder.awayScore.setText(formatScore(game.getAwayScore()));
        // The game captured here is the one bound to this row, not a lookup by current position.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onGameClicked(game);
        });
    }

    private String formatTime(String startTime) {
        try {
            // The pattern needs date, 'T', time with seconds and an offset, where XXX accepts both
            // Z and forms like -03:00. The result is formatted in the device's default time zone.
            // For example, 12:30 at -03:00 is 15:30 UTC, so it shows as 15:30 on a device set to
            // UTC. Any exception, including a null or malformed input, yields an empty time.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault()).parse(startTime);
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    private String formatScore(Integer score) {
        // Null means no score yet and shows "-". Zero is a real score and shows "0".
        return score != null ? String.valueOf(score) : "-";
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView league, time, homeTeam, awayTeam, homeScore, awayScore;

        ViewHolder(View itemView) {
            super(itemView);
            league = itemView.findViewById(R.id.txt_league);
            time = itemView.findViewById(R.id.txt_time);
            homeTeam = itemView.findViewById(R.id.txt_home_team);
            awayTeam = itemView.findViewById(R.id.txt_away_team);
            homeScore = itemView.findViewById(R.id.txt_home_score);
            awayScore = itemView.findViewById(R.id.txt_away_score);
        }
    }
}
