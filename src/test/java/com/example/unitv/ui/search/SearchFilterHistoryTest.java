/*
 * Tests the search, filtered search, and history and favourites screens at a 960x540 dp screen
 * size. Every test first signs in and syncs through TestSupport. It then types on the on-screen
 * keys or presses the filter buttons, and waits with waitFor until the background loads have
 * posted their results. Grid contents are compared as "title|type" strings in adapter order. A
 * click on a card is checked through the intent it started. The PIN helper fills the latest
 * dialog's text field and confirms it.
 */
package com.example.unitv.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.VerticalGridView;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.ui.filter.FilterActivity;
import com.example.unitv.ui.historico.HistoricoFavoritosActivity;
import com.example.unitv.ui.movies.MovieActivityEspecifica;
import com.example.unitv.ui.series.SerieActivityEspecifica;
import com.example.unitv.util.FavoriteManager;
import com.example.unitv.util.WatchHistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** M4 search, M5 filtered search, M6 history and favourites, against the stub's catalogue in Room. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class SearchFilterHistoryTest {

    @Test
    public void keysSearchChannelsMoviesAndSeriesAndOpenAMovie() throws Exception {
        TestSupport.signedInAndSynced();
        SearchHomeActivity activity = Robolectric.buildActivity(SearchHomeActivity.class).setup().get();
        VerticalGridView grid = activity.findViewById(R.id.results_container);

        // The D, E and S keys type the query "DES". It matches one channel, one movie and one
        // series, listed in that order.
        typeAndWait(activity, R.id.d_btn, R.id.e_btn, R.id.s_btn);
        waitFor(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Kids Desenhos|Canal", "Desenho: A Floresta Mágica|Filme",
                "Desenho: Turma da Floresta|Série"), cards(grid));
        // The header shows the query in capitals, inside quotes.
        assertEquals("\"DES\"", ((TextView) activity.findViewById(R.id.textView12)).getText().toString());

        // Position 1 is the movie card, so the click must open the movie screen with its
        // stream_id.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivityEspecifica.class.getName(), opened.getComponent().getClassName());
        assertEquals(1007, opened.getIntExtra("stream_id", -1));

        activity.findViewById(R.id.backspace_btn).performClick();
        // The count is read right after the click, with no debounce wait, so the grid empties at
        // once.
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void choosingATypeOpensTheSearchLimitedToIt() throws Exception {
        TestSupport.signedInAndSynced();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        filter.findViewById(R.id.filter_vod).performClick();
        Intent intent = shadowOf(filter).getNextStartedActivity();
        // The filter passes its type to the search screen in the "search_filter_type" extra. The
        // next step starts the search with this same intent.
        assertEquals("vod", intent.getStringExtra("search_filter_type"));

        SearchHomeActivity search = Robolectric.buildActivity(SearchHomeActivity.class, intent).setup().get();
        VerticalGridView grid = search.findViewById(R.id.results_container);
        typeAndWait(search, R.id.d_btn, R.id.e_btn, R.id.s_btn);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // With the "vod" type only the movie is listed, and the header adds " em Filmes".
        assertEquals(Arrays.asList("Desenho: A Floresta Mágica|Filme"), cards(grid));
        assertEquals("\"DES\" em Filmes", ((TextView) search.findViewById(R.id.textView12)).getText().toString());
    }

    @Test
    public void adultTypeAsksForTheParentalPinFirst() throws Exception {
        TestSupport.signedInAndSynced();
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        // Primeiro uso: o PIN é cadastrado digitando-o duas vezes.
        filter.findViewById(R.id.filter_adult).performClick();
        enterPin("1234");
        // The first entry only registers the PIN and starts nothing. The matching second entry
        // starts the search.
        assertNull(shadowOf(filter).getNextStartedActivity());
        enterPin("1234");
        Intent adult = shadowOf(filter).getNextStartedActivity();
        assertEquals("adult", adult.getStringExtra("search_filter_type"));

        // "Canal" holds "anal" but is no adult word
        SearchHomeActivity search = Robolectric.buildActivity(SearchHomeActivity.class, adult).setup().get();
        VerticalGridView grid = search.findViewById(R.id.results_container);
        // The adult filter lists a single title out of everything that matches "CAN".
        typeAndWait(search, R.id.c_btn, R.id.a_btn, R.id.n_btn);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("Canal Adulto XXX|Canal"), cards(grid));

        // A PIN is now registered, so a wrong PIN starts nothing.
        filter.findViewById(R.id.filter_adult).performClick();
        enterPin("9999");
        assertNull(shadowOf(filter).getNextStartedActivity());
    }

    @Test
    public void watchedMovieAndFavouriteSeriesAreListedAndOpen() throws Exception {
        Context context = TestSupport.signedInAndSynced();
        // History and favourites are written before the screen opens, so its first load finds
        // them.
        new WatchHistoryManager(context).recordMovie(1007);
        new FavoriteManager(context).toggleSeriesFavorite(2004);
        HistoricoFavoritosActivity activity = Robolectric.buildActivity(HistoricoFavoritosActivity.class).setup().get();
        VerticalGridView history = activity.findViewById(R.id.history_grid);
        VerticalGridView favorites = activity.findViewById(R.id.favorites_grid);

        // Waits for both grids, since each loads on its own.
        waitFor(() -> history.getAdapter().getItemCount() == 1 && favorites.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Desenho: A Floresta Mágica|Filme"), cards(history));
        assertEquals(Arrays.asList("Desenho: Turma da Floresta|Série"), cards(favorites));

        history.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent movie = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivityEspecifica.class.getName(), movie.getComponent().getClassName());
        assertEquals(1007, movie.getIntExtra("stream_id", -1));
        favorites.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent series = shadowOf(activity).getNextStartedActivity();
        assertEquals(SerieActivityEspecifica.class.getName(), series.getComponent().getClassName());
        assertEquals(2004, series.getIntExtra("series_id", -1));
    }

    /** Clicks the on-screen keys, then lets the 500 ms debounce pass. */
    private static void typeAndWait(Activity activity, int... keys) {
        // The keys are clicked in the order given. 600 ms is past the 500 ms debounce.
        for (int key : keys) activity.findViewById(key).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static void enterPin(String pin) {
        // The PIN dialog is taken to be the latest dialog shown. The PIN goes into its
        // android.R.id.edit field before the positive button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() runs everything the confirmation posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "title|type" of each laid-out card. */
    private static List<String> cards(VerticalGridView grid) {
        List<String> cards = new ArrayList<>();
        // Every position must already be laid out; waitFor's idling provides this. Otherwise
        // findViewHolderForAdapterPosition returns null.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            android.view.View card = grid.findViewHolderForAdapterPosition(i).itemView;
            cards.add(((TextView) card.findViewById(R.id.txt_title)).getText() + "|"
                    + ((TextView) card.findViewById(R.id.txt_type)).getText());
        }
        return cards;
    }

    /** The searches and the history load run on their own threads and post back to the main one. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms sleep plus 50 ms of looper time, about 5 s of real time in
        // all. The last assert fails the test if the condition still does not hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Also runs the layout frames, so the cards exist.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }
}
