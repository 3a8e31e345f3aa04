/*
 * Checks the catalogue screen once for each content type, all on one signed-in and synced context.
 * For each type, open starts VodTodosActivity with the type in the "content_type" extra and waits
 * until every card of the grid is bound. It then collects the name shown on each card and clicks
 * the first card. The test checks the number of titles, the screen the click starts and the id it
 * passes. For kids and adult it checks the exact titles, in grid order.
 */
package com.example.unitv.ui.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.ui.series.SerieActivityEspecifica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** V5: the catalogue lists every title of the content type its caller sends and opens the right screen. */
@RunWith(RobolectricTestRunner.class)
public class VodTodosActivityTest {

    /** Opens the catalogue as the tabs do; returns the names shown and the intent of a click on the first. */
    private static Intent open(Context context, String type, List<String> names) {
        Intent intent = new Intent(context, VodTodosActivity.class).putExtra("content_type", type);
        VodTodosActivity activity = Robolectric.buildActivity(VodTodosActivity.class, intent).setup().get();
        VerticalGridView grid = activity.findViewById(R.id.vod_todos_grid);
        // Waits until the adapter has items and the last position has a view holder, meaning every
        // card is laid out. Without this wait, findViewHolderForAdapterPosition in the loop below
        // would return null, and reading its itemView would throw.
        Idle.until(type + " catalogue", () -> grid.getAdapter().getItemCount() > 0
                && grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1) != null);
        // Reads every adapter position in order, so names keeps the order the grid shows. This
        // relies on the wait above having laid out all positions.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            names.add(((TextView) holder.itemView.findViewById(R.id.vod_todos_name)).getText().toString());
        }
        // Only the first card is clicked. getNextStartedActivity hands back the intent that click
        // started, or null if it started nothing.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachContentTypeListsItsTitlesAndOpensThem() {
        Context context = TestSupport.signedInAndSynced();

        List<String> movies = new ArrayList<>();
        Intent movie = open(context, "vod", movies);
        assertEquals(11, movies.size());
        assertEquals(MovieActivityEspecifica.class.getName(), movie.getComponent().getClassName());
        // A default of -1 makes a missing extra fail the check, just as an id of 1000 or less
        // would.
        assertTrue(movie.getIntExtra("stream_id", -1) > 1000);

        List<String> series = new ArrayList<>();
        Intent serie = open(context, "series", series);
        assertEquals(8, series.size());
        assertEquals(SerieActivityEspecifica.class.getName(), serie.getComponent().getClassName());
        assertTrue(serie.getIntExtra("series_id", -1) > 2000);

        List<String> kids = new ArrayList<>();
        // The intent of the click is not checked for kids, only the titles and their order.
        open(context, "kids", kids);
        assertEquals(Arrays.asList("Desenho: A Floresta Mágica", "Aventura Infantil no Espaço"), kids);

        List<String> adult = new ArrayList<>();
        // For adult the started intent must carry exactly stream_id 1033, and the only title
        // listed must be the one below.
        assertEquals(1033, open(context, "adult", adult).getIntExtra("stream_id", -1));
        assertEquals(Arrays.asList("Noite Proibida +18"), adult);
    }
}
