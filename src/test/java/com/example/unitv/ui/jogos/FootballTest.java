/*
 * Tests the football sync worker against the stub, together with the two screens that list its
 * games. setUp runs SyncFootballWorker once and keeps the Room database, so every test starts from
 * the same synced competitions and games. Database reads go through TestSupport.background. The UI
 * tests use rows(), which polls until a loader thread fills a grid, lays the grid out at a fixed
 * size and gathers every TextView text in view order.
 */
package com.example.unitv.ui.jogos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.widget.VerticalGridView;
import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.FootballCompetition;
import com.example.unitv.stub.StubServer;
import com.example.unitv.ui.JogosActivity;
import com.example.unitv.worker.SyncFootballWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** F1 football sync against the stub, F2 Jogos tab, F3 JogosActivity (stub data: stubs/data/catalog.json). */
@RunWith(RobolectricTestRunner.class)
public class FootballTest {
    private Context context;
    private AppDatabase db;

    @Before
    public void setUp() {
        context = TestSupport.init();
        TestSupport.startStub();
        // The expected counts in every test assume that this first sync succeeds.
        assertEquals(ListenableWorker.Result.success(), sync());
        db = DatabaseManager.getInstance(context).getDatabase();
    }

    private ListenableWorker.Result sync() {
        // The worker is given no input data.
        return TestSupport.runWorker(context, SyncFootballWorker.class, Data.EMPTY);
    }

    @Test
    public void syncStoresCompetitionsAndGamesAndSkipsUnchangedData() {
        // 3 competitions have games from today to today+2 and a listed country; 8 games are theirs
        assertEquals(3, (int) TestSupport.background(() -> db.footballCompetitionDao().getAllCompetitions().size()));
        assertEquals(8, (int) TestSupport.background(() -> db.footballGameDao().getAllGames().size()));
        // After the games are cleared, a second sync stores none of them, which shows that the
        // worker skips data that has not changed since the first run.
        TestSupport.background(() -> { db.footballGameDao().clear(); return null; });
        assertEquals(ListenableWorker.Result.success(), sync());
        assertEquals(0, (int) TestSupport.background(() -> db.footballGameDao().getAllGames().size()));
    }

    @Test
    public void aFailedGamesBatchKeepsTheStoredGames() {
        List<FootballCompetition> more = new ArrayList<>(); // 7, 11 and these fill the first batch of ten
        // Eight extra competitions, ids 20 to 27, make the games requests span more than one
        // batch.
        for (int id = 20; id < 28; id++) more.add(new FootballCompetition(id, "Liga " + id, 21, "Brasil"));
        TestSupport.background(() -> { db.footballCompetitionDao().insertAll(more); return null; });
        // The stub fails the games request for the given value; the finally block resets it so
        // later tests see a working stub.
        StubServer.failGamesOf("113"); // the second batch
        try {
            // The worker still reports success even though one batch failed.
            assertEquals(ListenableWorker.Result.success(), sync());
        } finally {
            StubServer.failGamesOf(null);
        }
        // All 8 stored games remain, so the failed batch removed nothing.
        assertEquals(8, (int) TestSupport.background(() -> db.footballGameDao().getAllGames().size()));
    }

    @Test
    public void jogosTabListsTodaysGamesWithLeagues() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JogosFragment fragment = new JogosFragment();
        // commitNow attaches the fragment synchronously, so requireView works on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        List<String> texts = rows(fragment.requireView().findViewById(R.id.gamesGridView), 3);
        assertTrue(texts.contains("Brasileirão Série A"));
        assertTrue(texts.contains("Premier League"));
        assertTrue(texts.contains("Corinthians"));
    }

    @Test
    public void scheduleSelectsTodayAndListsAnotherDaysGames() {
        JogosActivity activity = Robolectric.buildActivity(JogosActivity.class).setup().get();
        VerticalGridView dates = activity.findViewById(R.id.list_date);
        VerticalGridView games = activity.findViewById(R.id.list_games);
        TextView title = activity.findViewById(R.id.textView21);
        // Four dates from yesterday to today+2, which puts today at position 1.
        rows(dates, 4); // yesterday to today+2
        Calendar day = Calendar.getInstance();
        // Formats an abbreviated Portuguese weekday followed by dd/MM, matching the title.
        SimpleDateFormat format = new SimpleDateFormat("EEE dd/MM", new Locale("pt", "BR"));
        assertEquals(format.format(day.getTime()), title.getText().toString());
        assertTrue(dates.findViewHolderForAdapterPosition(1).itemView.isSelected());
        // Today has three games.
        assertEquals(3, games.getAdapter().getItemCount());

        // Position 2 is tomorrow; calling rows again waits for the title and the games list to
        // refresh.
        dates.findViewHolderForAdapterPosition(2).itemView.performClick();
        rows(dates, 4);
        day.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(format.format(day.getTime()), title.getText().toString());
        assertTrue(dates.findViewHolderForAdapterPosition(2).itemView.isSelected());
        List<String> texts = rows(games, 2);
        // Row texts come in view order, so a lower index means Palmeiras is listed above Real
        // Madrid.
        int first = texts.indexOf("Palmeiras"); // 16:00, before Real Madrid at 17:00
        assertTrue(first >= 0 && first < texts.indexOf("Real Madrid"));
    }

    /** Waits for the loader thread to give the grid n rows, lays it out and returns the texts shown. */
    private static List<String> rows(VerticalGridView grid, int n) {
        // Up to 100 rounds of idling plus a 50 ms sleep, about 5 s, for the loader thread to
        // deliver rows.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException ignored) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly n rows are expected, so extra rows fail the test as well.
        assertEquals(n, grid.getAdapter().getItemCount());
        // A RecyclerView creates row views only on layout, so the grid is measured and laid out at
        // 1000 by 1000 before its texts are read.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        List<String> texts = new ArrayList<>();
        collect(grid, texts);
        return texts;
    }

    /**
     * Depth-first walk in child order that collects the text of each TextView.
     */
    private static void collect(View v, List<String> texts) {
        if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}
