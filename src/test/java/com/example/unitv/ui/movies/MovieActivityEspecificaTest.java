/*
 * Exercises the movie detail screen, launched with a stream_id extra, against the stub. setUp
 * signs in with synced data and clears the ExoPlayerManager instance so each test builds its own
 * shared player. The tests wait with Idle.until for the stub's movie info, for playback and for
 * the continue modal. They then check favourites, the detail and resolution modals, the hand-off
 * of the player to full screen and back, and saved subtitle settings.
 */
package com.example.unitv.ui.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.media3.common.C;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.WatchProgress;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.player.PlayerMovieActivity;
import com.example.unitv.util.FavoriteManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** V6: the movie screen, started with the stream_id its callers send, against the stub. */
@RunWith(RobolectricTestRunner.class)
public class MovieActivityEspecificaTest {
    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.signedInAndSynced();
        // ExoPlayerManager hands out a shared instance through getInstance; clearing it keeps one
        // test's player out of the next test.
        ExoPlayerManager.clearInstance();
    }

    private ActivityController<MovieActivityEspecifica> launch(int streamId) {
        Intent intent = new Intent(context, MovieActivityEspecifica.class).putExtra("stream_id", streamId);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MovieActivityEspecifica.class, intent).setup();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void awaitPlaying(MovieActivityEspecifica activity) {
        View spinner = activity.findViewById(R.id.loading_animation_movie);
        // Two things must both hold: the player reports playback and the screen has hidden its
        // loading animation.
        Idle.until("movie playing", () -> activity.getPlayer() != null && activity.getPlayer().isPlaying()
                && spinner.getVisibility() == View.GONE);
    }

    @Test
    public void showsVodInfoPlaysAndTogglesFavouriteAndDetails() {
        MovieActivityEspecifica activity = launch(1002).get();
        // The info arrives asynchronously from the stub, so the test waits on the title before
        // reading the other fields.
        Idle.until("vod info", () -> text(activity.getWindow().getDecorView(), R.id.text_movie_title).equals("Velocidade Máxima"));
        View root = activity.getWindow().getDecorView();
        assertEquals("Brasil | 15/03/2023 | Ação", text(root, R.id.text_movie_subtitle));
        assertEquals("Rui Alves", text(root, R.id.director_namel_movie));
        assertEquals("Um piloto encara a corrida da sua vida.", text(root, R.id.sinopse_txtl_movie));

        awaitPlaying(activity);
        String uri = activity.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
        // The message shows the actual URI if it does not end with the expected movie path for
        // stream 1002.
        assertTrue(uri, uri.endsWith("/movie/teste/1234/1002.mp4"));

        View favourite = root.findViewById(R.id.favorites_button_movies);
        favourite.performClick();
        // A new FavoriteManager reads the stored state, so it sees the effect of the click.
        assertTrue(new FavoriteManager(context).isVodFavorite(1002));
        assertTrue(root.findViewById(R.id.favorites_icon).isSelected());
        favourite.performClick();
        assertFalse(new FavoriteManager(context).isVodFavorite(1002));

        root.findViewById(R.id.genre_one_movie).performClick();
        // Idling runs the dialog's fragment transaction before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View details = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_modal_title_details")).requireView();
        assertEquals("15/03/2023 Brasil Ação", text(details, R.id.title_info));
        assertEquals("Sinopse: Um piloto encara a corrida da sua vida.", text(details, R.id.title_synopsis));

        // The resolution modal's choice is what the full-screen player reads when it opens.
        root.findViewById(R.id.resolution_button_movie).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup options = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("modal_resolucao")).requireView().findViewById(R.id.legenda_container_refit);
        // The third option, at index 2, is 720p, and clicking it stores that value under
        // preferred_resolution.
        assertEquals("720p", text(options.getChildAt(2), R.id.textView18));
        options.getChildAt(2).performClick();
        assertEquals("720p", context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE)
                .getString("preferred_resolution", null));
    }

    @Test
    public void continueResumesAndFullScreenGetsThePositionThenHandsThePlayerBack() throws Exception {
        // Room refuses main-thread writes by default, so the progress is saved on a thread that is
        // joined before launch; the saved 2000 ms is what the modal shows as 00:02.
        Thread save = new Thread(() -> DatabaseManager.getInstance(context).getDatabase().watchProgressDao()
                .insertOrUpdate(new WatchProgress(1002, 2000, 4000, System.currentTimeMillis(), false)));
        save.start();
        save.join();
        ActivityController<MovieActivityEspecifica> controller = launch(1002);
        MovieActivityEspecifica activity = controller.get();
        View modal = activity.findViewById(R.id.modal_continuar_vod);
        Idle.until("continue modal", () -> modal.getVisibility() == View.VISIBLE);
        assertEquals("00:02", text(modal, R.id.textView35));

        // This option hides the modal and resumes playback from the saved position, as checked
        // below.
        modal.findViewById(R.id.textView32_cont).performClick();
        assertEquals(View.GONE, modal.getVisibility());
        awaitPlaying(activity);
        Idle.until("resumed at the saved position", () -> activity.getPlayer().getCurrentPosition() >= 2000);

        activity.findViewById(R.id.button_fullscreen_movie).performClick();
        // The full-screen intent carries the stream id and a start position at least as far as the
        // resumed 2000 ms.
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerMovieActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(1002, full.getIntExtra("stream_id", -1));
        assertTrue(full.getLongExtra("start_position", -1) >= 2000);

        // Full screen takes the shared player and its listener; back on the detail screen both return.
        controller.pause().stop();
        // The full-screen activity is taken through its whole lifecycle before the detail screen
        // returns.
        Robolectric.buildActivity(PlayerMovieActivity.class, full).setup().pause().stop().destroy();
        // The detail screen comes back to the foreground and must be playing again.
        controller.restart().resume();
        awaitPlaying(activity);
        // Pausing makes the spinner reappear only if the detail screen's listener is attached to
        // the player again.
        activity.getPlayer().pause();
        Idle.until("detail screen hears the player again",
                () -> activity.findViewById(R.id.loading_animation_movie).getVisibility() == View.VISIBLE);
    }

    @Test
    public void savedSubtitleLanguageAndDelayAreAppliedASecondAfterPlaybackStarts() {
        context.getSharedPreferences("player_settings", Context.MODE_PRIVATE).edit()
                .putString("selected_subtitle_language", "en").apply();
        context.getSharedPreferences("subtitle_settings", Context.MODE_PRIVATE).edit()
                .putFloat("subtitle_delay", 1.5f).apply();
        MovieActivityEspecifica activity = launch(1001).get();
        // Waits until the player knows its text tracks.
        Idle.until("tracks known", () -> activity.getPlayer() != null
                && activity.getPlayer().getCurrentTracks().isTypeSupported(C.TRACK_TYPE_TEXT));
        // The saved choices are applied one second after playback starts, so the looper clock is
        // moved on by a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Idle.until("English subtitles selected", () -> "en".equals(Idle.selectedSubtitle(activity.getPlayer())));
        // The 1.5 s delay from subtitle_settings must reach the shared player's renderers factory
        // exactly, with zero tolerance.
        assertEquals(1.5f, ExoPlayerManager.getInstance(context).getRenderersFactory().getSubtitleDelay(), 0f);
    }
}
