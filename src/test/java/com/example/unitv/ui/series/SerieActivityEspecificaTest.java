/*
 * Drives the series detail screen under Robolectric, using the context that
 * TestSupport.signedInAndSynced returns. It checks that the screen plays an episode in its
 * embedded player, stores the chosen season and the last episode in "unitv_prefs", and hands off
 * to PlayerMovieActivity with the right extras. Each test starts the screen through launch(). It
 * then waits with Idle.until for asynchronous loads and player state before it asserts.
 * watchedInFullScreen seeds the "current_series_2001_*" keys so the screen can pick that episode
 * up when it starts or restarts.
 */
package com.example.unitv.ui.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.model.SeriesInfo;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.movies.Idle;
import com.example.unitv.ui.player.PlayerMovieActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** V7: the series screen, started with the series_id its callers send, against the stub's get_series_info. */
@RunWith(RobolectricTestRunner.class)
public class SerieActivityEspecificaTest {
    /**
     * Set fresh in setUp. The same context builds the intents and reads back the preferences the
     * screen writes.
     */
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.signedInAndSynced();
        // Runs before every launch, so ExoPlayerManager.getInstance in the test is called only
        // after clearInstance, not on what an earlier test left.
        ExoPlayerManager.clearInstance();
    }

    /**
     * Sends series_id as an int 2001; every "series_2001_" preference key the tests read or write
     * depends on this value. setup() takes the activity through create, start and resume before
     * returning.
     */
    private ActivityController<SerieActivityEspecifica> launch() {
        Intent intent = new Intent(context, SerieActivityEspecifica.class).putExtra("series_id", 2001);
        return Robolectric.buildActivity(SerieActivityEspecifica.class, intent).setup();
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // missing from the tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Polls the shared player until its current item's URI names this episode. The trailing "." in
     * the match keeps an id like 300 from matching a URI for episode 3001.
     */
    private void awaitPlayingEpisode(int episodeId) {
        Idle.until("episode " + episodeId + " playing", () -> {
            androidx.media3.exoplayer.ExoPlayer player = ExoPlayerManager.getInstance(context).getExoPlayer();
            return player != null && player.getCurrentMediaItem() != null && player.getCurrentMediaItem()
                    .localConfiguration.uri.toString().contains("/series/teste/1234/" + episodeId + ".");
        });
    }

    private static Intent clickFirstEpisode(SerieActivityEspecifica activity) {
        // Position 0 has no view holder until the row has been bound and laid out, so the click
        // must wait for it.
        HorizontalGridView row = activity.findViewById(R.id.episodes_recycler_view);
        Idle.until("episode row", () -> row.findViewHolderForAdapterPosition(0) != null);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Returns the intent the click started as recorded by the activity's shadow, or null if
        // the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void seasonsAndEpisodesComeFromSeriesInfoAndASeasonChangeReloadsThem() {
        SerieActivityEspecifica activity = launch().get();
        View root = activity.getWindow().getDecorView();
        // The title arrives from the stub's get_series_info asynchronously, so every later
        // assertion waits on it first.
        Idle.until("series info", () -> text(root, R.id.text_serie_title).equals("Cidade Sombria"));
        assertEquals("1-2", text(root, R.id.txt_temporadas));
        assertEquals("Temporada 1", text(root, R.id.season_selector_text));
        // With no saved state the screen plays season 1's first episode, 3001, and records it as
        // the series' last episode.
        awaitPlayingEpisode(3001);
        assertEquals(3001, context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE)
                .getInt("series_2001_last_episode_id", -1));

        // Clicking the selector opens the options container with one child per season: two here,
        // matching the "1-2" range above.
        root.findViewById(R.id.season_selector_main).performClick();
        ViewGroup options = root.findViewById(R.id.season_options_container);
        assertEquals(View.VISIBLE, options.getVisibility());
        assertEquals(2, options.getChildCount());
        options.getChildAt(1).performClick();
        assertEquals("Temporada 2", text(root, R.id.season_selector_text));
        // The stored value is the option's position (1) while the label reads "Temporada 2", so
        // the preference holds a zero-based index.
        assertEquals(1, context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE)
                .getInt("series_2001_selected_season", -1));

        Intent episode = clickFirstEpisode(activity);
        assertEquals(PlayerMovieActivity.class.getName(), episode.getComponent().getClassName());
        assertEquals(3003, ((SeriesInfo.Episode) episode.getSerializableExtra("episode_info")).getId());
        assertEquals(2001, episode.getIntExtra("series_id", -1));
        // Episodes opened from the row go to the full-screen player with rebuffer set to true, and
        // carry the series info and series id with them.
        assertTrue(episode.getBooleanExtra("rebuffer", false));
        assertEquals("Cidade Sombria", ((SeriesInfo) episode.getSerializableExtra("series_info")).getInfo().getName());
    }

    /** Writes what PlayerMovieActivity leaves behind for the episode it is playing. */
    private void watchedInFullScreen(int episodeId, int season, int number) {
        // The keys are scoped by series id 2001 to match launch(). apply() writes to disk later,
        // but readers of the same SharedPreferences see the values at once.
        context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE).edit()
                .putInt("current_series_2001_episode_id", episodeId)
                .putInt("current_series_2001_season", season)
                .putInt("current_series_2001_episode_num", number)
                .putLong("current_series_2001_timestamp", System.currentTimeMillis())
                .apply();
    }

    @Test
    public void followsTheEpisodeWatchedInFullScreen() {
        // Seeds season 2, episode number 2 (id 3004), so the screen must start on season 2 playing
        // 3004 instead of defaulting to 3001.
        watchedInFullScreen(3004, 2, 2);
        ActivityController<SerieActivityEspecifica> controller = launch();
        SerieActivityEspecifica activity = controller.get();
        View root = activity.getWindow().getDecorView();
        awaitPlayingEpisode(3004);
        assertEquals("Temporada 2", text(root, R.id.season_selector_text));
        // The row still lists season 2 from its start, so its first item is 3003 even though 3004
        // is the one playing.
        assertEquals(3003, ((SeriesInfo.Episode) clickFirstEpisode(activity).getSerializableExtra("episode_info")).getId());

        root.findViewById(R.id.button_fullscreen_serie).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(3004, ((SeriesInfo.Episode) full.getSerializableExtra("episode_info")).getId());
        // The full-screen button sends the episode currently playing, 3004, together with a start
        // position so playback can resume there.
        assertTrue(full.hasExtra("start_position"));

        // Stopping before rewriting the keys stands for leaving the screen for the full-screen
        // player. The restart must then switch the embedded player to 3003.
        controller.pause().stop();
        watchedInFullScreen(3003, 2, 1);
        controller.restart().resume();
        awaitPlayingEpisode(3003);
    }

    @Test
    public void backFromFullScreenTheScreenHearsThePlayerAgain() {
        ActivityController<SerieActivityEspecifica> controller = launch();
        SerieActivityEspecifica activity = controller.get();
        View spinner = activity.findViewById(R.id.loading_animation_movie2);
        awaitPlayingEpisode(3001);
        activity.findViewById(R.id.button_fullscreen_serie).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();

        controller.pause().stop();
        // Builds the full-screen player from the very intent the button sent and destroys it
        // before the series screen restarts, the order a user returning would cause.
        Robolectric.buildActivity(PlayerMovieActivity.class, full).setup().pause().stop().destroy();
        controller.restart().resume();
        ExoPlayerManager manager = ExoPlayerManager.getInstance(context); // its player may change with the episode
        Idle.until("playing, spinner hidden", () -> manager.isPlaying() && spinner.getVisibility() == View.GONE);
        manager.pause();
        // Pausing through the manager must show the spinner again, which proves the screen is
        // still listening to the player.
        Idle.until("paused, spinner shown", () -> spinner.getVisibility() == View.VISIBLE);
    }

    @Test
    public void savedSubtitleLanguageIsAppliedToTheSharedPlayer() {
        // The subtitle choice lives in the separate "player_settings" file. After playback starts,
        // the shared player's track selection must report "en".
        context.getSharedPreferences("player_settings", Context.MODE_PRIVATE).edit()
                .putString("selected_subtitle_language", "en").apply();
        launch();
        awaitPlayingEpisode(3001);
        Idle.until("English subtitles selected",
                () -> "en".equals(Idle.selectedSubtitle(ExoPlayerManager.getInstance(context).getExoPlayer())));
    }
}
