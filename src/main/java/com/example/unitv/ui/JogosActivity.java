/*
 * Shows football games grouped by calendar day, with one grid of days and one grid of games. A
 * background thread reads competitions and games from the local database, fills the shared
 * competition-name map and derives the sorted distinct days. The UI thread then fills the date
 * list and selects today, or the earliest day if today has no games. Picking a day sets the
 * heading and refilters the cached games for that day, sorted by kickoff. Start times are parsed
 * as ISO-8601 strings with a zone offset and bucketed by day in the device's default time zone.
 */
package com.example.unitv.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.example.unitv.R;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.FootballCompetition;
import com.example.unitv.model.FootballGame;
import com.example.unitv.ui.jogos.DateAdapter;
import com.example.unitv.ui.jogos.FootballGamesAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class JogosActivity extends BaseActivity implements
        DateAdapter.OnDateClickListener,
        FootballGamesAdapter.OnGameClickListener {

    private VerticalGridView dateGridView;
    private VerticalGridView gamesGridView;
    private TextView selectedDateTitle;

    private DateAdapter dateAdapter;
    private FootballGamesAdapter gamesAdapter;

    private List<Date> availableDates;
    private List<FootballGame> allGames;
    /**
     * Refilled in place rather than reassigned, so the reference given to the games adapter stays
     * the one the loader updates.
     */
    private Map<Integer, String> competitionNames = new HashMap<>();

    /**
     * Formats the heading above the games list as the abbreviated Portuguese weekday followed by
     * day/month.
     */
    private SimpleDateFormat titleFormatter = new SimpleDateFormat("EEE dd/MM", new Locale("pt", "BR"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jogos);

        initViews();
        loadFootballData();
    }

    private void initViews() {
        dateGridView = findViewById(R.id.list_date);
        gamesGridView = findViewById(R.id.list_games);
        selectedDateTitle = findViewById(R.id.textView21);

        configureGridViews();

        dateAdapter = new DateAdapter(new ArrayList<>(), this);
        gamesAdapter = new FootballGamesAdapter(new ArrayList<>(), competitionNames, this);

        dateGridView.setAdapter(dateAdapter);
        gamesGridView.setAdapter(gamesAdapter);
    }

    private void configureGridViews() {
        dateGridView.setNumColumns(1);
        dateGridView.setFocusable(true);
        dateGridView.setHasFixedSize(true);

        gamesGridView.setNumColumns(1);
        gamesGridView.setFocusable(true);
        gamesGridView.setHasFixedSize(true);
    }

    private void loadFootballData() {
        // Database reads run off the main thread, and only the adapter updates are posted back
        // with runOnUiThread, because views may only be touched on the UI thread.
        new Thread(() -> {
            try {
                AppDatabase database = DatabaseManager.getInstance(this).getDatabase();

                List<FootballCompetition> competitions = database.footballCompetitionDao().getAllCompetitions();
                competitionNames.clear();
                for (FootballCompetition competition : competitions) {
                    competitionNames.put(competition.getId(), competition.getName());
                }

                allGames = database.footballGameDao().getAllGames();
                availableDates = extractDatesFromGames(allGames);

                runOnUiThread(() -> {
                    updateDatesList();
                    selectInitialDate();
                });
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the date list is emptied, but no date is selected, so the heading and
                // games list keep their previous contents.
                runOnUiThread(() -> {
                    availableDates = new ArrayList<>();
                    updateDatesList();
                });
            }
        }).start();
    }

    /**
     * Builds one midnight Date per distinct day. The "yyyy-MM-dd" key in the default zone merges
     * games on the same day, so kickoffs at 09:00 and 21:30 give a single entry truncated to
     * 00:00:00.000. Games with a null or unparseable start time are skipped without notice, and
     * the result is ascending.
     */
    private List<Date> extractDatesFromGames(List<FootballGame> games) {
        Set<String> dateSet = new HashSet<>();
        List<Date> dates = new ArrayList<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        for (FootballGame game : games) {
            try {
                if (game.getStartTime() != null) {
                    // XXX accepts offsets such as "-03:00" or "Z". The instant is then shown in
                    // the device zone, so a late-evening game can fall on the next local day.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
                    Date gameDate = inputFormat.parse(game.getStartTime());
                    if (gameDate != null) {
                        String dayString = dayFormat.format(gameDate);
                        if (!dateSet.contains(dayString)) {
                            dateSet.add(dayString);
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(gameDate);
                            cal.set(Calendar.HOUR_OF_DAY, 0);
                            cal.set(Calendar.MINUTE, 0);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            dates.add(cal.getTime());
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        dates.sort(Date::compareTo);
        return dates;
    }

    private void updateDatesList() {
        dateAdapter.updateDates(availableDates);
    }

    /**
     * Equality works because both today and each entry are truncated to midnight by the same
     * default calendar. For example, with three days where the second is today, index 1 is chosen,
     * and with no match the first is.
     */
    private void selectInitialDate() {
        if (availableDates.isEmpty()) {
            selectedDateTitle.setText("Nenhuma data disponível");
            gamesAdapter.updateGames(new ArrayList<>());
            return;
        }

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        int todayIndex = 0;
        for (int i = 0; i < availableDates.size(); i++) {
            if (availableDates.get(i).equals(today.getTime())) {
                todayIndex = i;
                break;
            }
        }

        // The row highlight and the content are set separately: the adapter position marks the
        // row, and onDateClicked fills the heading and the game list.
        dateAdapter.setSelectedPosition(todayIndex);
        onDateClicked(availableDates.get(todayIndex), todayIndex);
    }

    @Override
    public void onDateClicked(Date date, int position) {
        selectedDateTitle.setText(titleFormatter.format(date));

        List<FootballGame> gamesForDate = filterGamesByDate(date);
        gamesAdapter.updateGames(gamesForDate);
    }

    /**
     * Matches on the day string rather than on Date values, so any kickoff within the selected
     * local day is included. It parses with the same pattern and zone as extractDatesFromGames, so
     * the two agree on each game's day.
     */
    private List<FootballGame> filterGamesByDate(Date selectedDate) {
        List<FootballGame> filteredGames = new ArrayList<>();

        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String selectedDayString = dayFormat.format(selectedDate);

        for (FootballGame game : allGames) {
            try {
                if (game.getStartTime() != null) {
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
                    Date gameDate = inputFormat.parse(game.getStartTime());
                    if (gameDate != null) {
                        String gameDayString = dayFormat.format(gameDate);
                        if (selectedDayString.equals(gameDayString)) {
                            filteredGames.add(game);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Both start times are re-parsed on every comparison. If either one fails to parse, the
        // pair compares as equal and returns 0.
        filteredGames.sort((g1, g2) -> {
            try {
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
                Date date1 = inputFormat.parse(g1.getStartTime());
                Date date2 = inputFormat.parse(g2.getStartTime());
                if (date1 != null && date2 != null) {
                    return date1.compareTo(date2);
                }
            } catch (Exception e) {
            }
            return 0;
        });

        return filteredGames;
    }

    @Override
    public void onGameClicked(FootballGame game) {
    }
}
