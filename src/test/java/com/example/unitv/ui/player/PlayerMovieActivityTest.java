/*
 * Runs the full-screen player activity under Robolectric with real media3 playback. setUp
 * registers platform decoders for H.264 video and AAC audio with the codec shadows, so media3 can
 * play the media, and resets the ExoPlayerManager singleton. Each test opens the screen with the
 * extras its callers send. It waits with until, which moves real time and the main looper's clock
 * together, and drives the screen with key events and clicks on its rows. Results are read from
 * the manager's player, from SharedPreferences and from the watch-progress table, which is queried
 * off the main thread. tearDown closes the activities before it releases the player and drops the
 * singleton, so the next test starts with no player.
 */
package com.example.unitv.ui.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.api.ApiManager;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.SeriesInfo;
import com.example.unitv.model.WatchProgress;
import com.example.unitv.player.DelayedSubtitleProcessor;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.movies.MovieActivityEspecifica;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.MediaCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/** Jobs P1-P4: the full-screen player, started as its callers start it, playing the stub's media. */
@RunWith(RobolectricTestRunner.class)
public class PlayerMovieActivityTest {
    /**
     * playing matches these ids against the start of the media URI's last path segment. For
     * example, 1001 matches "1001.mkv" because the check is startsWith("1001."), but 1001 does not
     * match "10010.mkv".
     */
    private static final int MOVIE = 1001; // tracks.mkv: audio pt/en, subtitles pt/en (0.5-2.0 s, 2.0-3.8 s)
    private static final int SERIES = 2001;

    private Context context;
    private ExoPlayerManager manager;
    /**
     * The full-screen activity. close() drives it to destroy and sets this field back to null.
     */
    private ActivityController<PlayerMovieActivity> controller;
    /**
     * Only the tests that go through the movie screen set this field, which is why tearDown checks
     * it for null.
     */
    private ActivityController<MovieActivityEspecifica> detail;

    @Before
    public void setUp() {
        context = TestSupport.signedInAndSynced();
        // The device's part: platform decoders for the stub's H.264 video and AAC audio
        decoder("fake.avc", MimeTypes.VIDEO_H264);
        decoder("fake.aac", MimeTypes.AUDIO_AAC);
        MediaCodecUtil.clearDecoderInfoCache(); // media3 keeps the decoder list it found earlier
        // A fresh manager, without a player another test left behind
        ExoPlayerManager.clearInstance();
        manager = ExoPlayerManager.getInstance(context);
        manager.forceReleasePlayer();
    }

    @After
    public void tearDown() {
        // A test may already have called close(). Because close() nulls the controller, this
        // second call does nothing.
        close();
        if (detail != null) detail.destroy();
        manager.forceReleasePlayer();
        ExoPlayerManager.clearInstance();
        // Later tests see no decoder again (media3 keeps the list it found)
        MediaCodecUtil.clearDecoderInfoCache();
    }

    private static void decoder(String name, String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        // Registers each codec as a decoder, not an encoder, for the one MIME type. Only video
        // codecs get a colour format (YUV420 flexible); audio passes null.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format).setIsEncoder(false).setColorFormats(mime.startsWith("video")
                                ? new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible} : null)
                        .build()).build());
        // Each input buffer becomes 1024 silent 16-bit samples
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(100_000, 100_000, (in, out) -> {
            // Marks the whole input buffer as consumed, so the codec asks for the next buffer.
            in.position(in.limit());
            // Writes 2048 zero bytes, which is 1024 samples of 2 bytes each. Math.min caps the
            // write at the space left, so a smaller output buffer does not overflow.
            out.put(new byte[Math.min(2048, out.remaining())]);
        }));
    }

    private PlayerMovieActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible. The controller is kept so
        // that close() can take the activity through the rest of its lifecycle.
        controller = Robolectric.buildActivity(PlayerMovieActivity.class, intent).setup();
        return controller.get();
    }

    /** The movie screen plays the movie past 1.5 s, is paused or not, then its full-screen button is pressed. */
    private Intent fullScreenFromMovieScreen(boolean paused) {
        // The movie screen is started with the movie's stream_id, as its own callers start it. Its
        // mini player must be playing past 1.5 s before the full-screen button is pressed.
        detail = Robolectric.buildActivity(MovieActivityEspecifica.class,
                new Intent(context, MovieActivityEspecifica.class).putExtra("stream_id", MOVIE)).setup();
        until(() -> playing(MOVIE) && manager.getCurrentPosition() >= 1500);
        if (paused) detail.get().getPlayer().pause();
        detail.get().findViewById(R.id.button_fullscreen_movie).performClick();
        // The movie screen is paused and stopped, as happens when the started activity covers it.
        // The returned intent then carries the start_position that later tests read.
        detail.pause().stop();
        return shadowOf(detail.get()).getNextStartedActivity();
    }

    private void close() {
        // Runs pause, stop and destroy in lifecycle order. The field is then nulled, so a second
        // call does nothing.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
    }

    /** Lets the player run (real time for its audio clock, the same on the main looper's clock). */
    private static void until(BooleanSupplier done) {
        // Gives up after 30 s of wall-clock time. Each round moves the main looper 20 ms and
        // sleeps 20 ms for real, so the player's audio clock and the looper's clock advance
        // together.
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interruption is turned into an AssertionError, so callers need no throws
                // clause.
                throw new AssertionError(e);
            }
        }
    }

    private static <T> T background(Callable<T> call) throws Exception {
        // Runs the call on a new single-thread executor and blocks until it has a result. get()
        // rethrows a failure of the call wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    private WatchProgress progress(int streamId) {
        try {
            // Keeps the database query off the main thread. The result is null while no progress
            // row exists, which is what the wait on saving relies on.
            return background(() -> DatabaseManager.getInstance(context).getDatabase().watchProgressDao()
                    .getWatchProgress(streamId));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private boolean playing(int streamId) {
        ExoPlayer player = manager.getExoPlayer();
        // All four conditions must hold: a player exists, it has a current item, the manager
        // reports playing, and the item's URI matches the id.
        return player != null && player.getCurrentMediaItem() != null && manager.isPlaying()
                && player.getCurrentMediaItem().localConfiguration.uri.getLastPathSegment().startsWith(streamId + ".");
    }

    private String selectedLanguage(int trackType) {
        // Returns the language of the first selected track of that type across all groups. The
        // loop's condition skips groups of other types entirely. A null result means no track of
        // that type is selected, which is how a disabled subtitle is detected.
        for (Tracks.Group group : manager.getCurrentTracks().getGroups()) {
            for (int i = 0; group.getType() == trackType && i < group.length; i++) {
                if (group.isTrackSelected(i)) return group.getTrackFormat(i).language;
            }
        }
        return null;
    }

    private SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void key(PlayerMovieActivity activity, int keyCode) {
        // Only ACTION_DOWN is dispatched. The 50 ms of looper time lets whatever the key posted
        // run before the next step.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The item of a row showing the text (or at the index), once the row is laid out. */
    private static View item(ViewGroup row, Object textOrIndex) {
        // The idle comes first, so a row that was just shown is laid out before its children are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // An Integer picks the child at that index. A String matches the start of the child's own
        // text, or of its textView18 when the child is not a TextView. The first match wins, so
        // "Episódio 1" would also match a later "Episódio 10".
        if (textOrIndex instanceof Integer) return row.getChildAt((Integer) textOrIndex);
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            TextView text = child instanceof TextView ? (TextView) child : child.findViewById(R.id.textView18);
            if (text.getText().toString().startsWith((String) textOrIndex)) return child;
        }
        throw new AssertionError("no item " + textOrIndex);
    }

    private static void click(ViewGroup row, Object textOrIndex) {
        item(row, textOrIndex).performClick();
        // The 350 ms idle is longer than the 300 ms the modal waits between choices, so two clicks
        // in a row are both taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
    }

    /**
     * P1: the movie screen's mini player hands the movie over; it goes on under the saved
     * resolution, a resolution chosen while paused keeps the picture, and the progress is saved.
     */
    @Test
    public void movieGoesOnFromTheMiniPlayerPositionAndItsProgressIsSaved() throws Exception {
        // The resolution preference is saved before the screen opens. The check on maxVideoHeight
        // below proves the screen applied it at start.
        prefs("unitv_prefs").edit().putString("preferred_resolution", "720p").apply();
        PlayerMovieActivity activity = open(fullScreenFromMovieScreen(false));
        // Playback state is only checked once the title has appeared.
        until(() -> "Missão Final".contentEquals(((TextView) activity.findViewById(R.id.textView5)).getText()));
        assertTrue(playing(MOVIE));
        assertTrue(manager.getCurrentPosition() >= 1500);
        PlayerView playerView = activity.findViewById(R.id.player_view);
        // The full-screen view shows the very player the mini player was using; the movie is
        // handed over, not started on a new player.
        assertEquals(manager.getExoPlayer(), playerView.getPlayer());
        assertEquals(720, manager.getExoPlayer().getTrackSelectionParameters().maxVideoHeight);

        // Once the hand-over is over, leaving the screen saves the progress: OK pauses playback (and
        // the 5 s saves), then the screen is left
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        // UP followed by CENTER pauses playback, as the assert below checks.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(manager.isPlaying());
        // This is the same UP, DOWN pair that other tests send before clicking the resolution and
        // episode rows.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        click(activity.findViewById(R.id.resolucao_btns), "1080p");
        assertEquals(1080, manager.getExoPlayer().getTrackSelectionParameters().maxVideoHeight);
        // 2100 ms is just past the 2 s during which a resolution choice hides the picture. The
        // view must be visible again even though playback stays paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.VISIBLE, playerView.getVisibility());
        // Any progress row saved earlier is deleted, so a row found after the pause proves that
        // pausing writes one.
        background(() -> {
            DatabaseManager.getInstance(context).getDatabase().watchProgressDao().deleteWatchProgress(MOVIE);
            return null;
        });
        // Only onPause runs here, so the progress must be saved on pause, not on stop or destroy.
        controller.pause();
        until(() -> progress(MOVIE) != null);
        assertTrue(progress(MOVIE).getTotalDuration() > 3000);
    }

    /** P1: paused on the movie screen before full screen, the movie goes on from there, not from the start. */
    @Test
    public void pausedMovieGoesOnFromWhereTheMovieScreenPausedIt() {
        Intent full = fullScreenFromMovieScreen(true);
        // Defaults to -1 if the movie screen sent no start_position, which fails the check below.
        long pausedAt = full.getLongExtra("start_position", -1);
        assertTrue(pausedAt >= 1500);
        // onCreate's setPlayerView resumes the player; paused still when the stream row is read, as
        // the issue saw it, the screen starts the movie itself
        controller = Robolectric.buildActivity(PlayerMovieActivity.class, full).create();
        manager.pause();
        // These are the steps setup() would have run after create.
        controller.start().postCreate(null).resume().visible();
        until(() -> playing(MOVIE));
        // The position must not be earlier than where the movie screen paused, so the movie did
        // not restart from 0.
        assertTrue(manager.getCurrentPosition() >= pausedAt);
    }

    /** P2: from the series screen (SerieActivityEspecifica.openFullscreenPlayer); the episode's end plays the next; the row picks one. */
    @Test
    public void episodeEndPlaysTheNextAndPickingAnEpisodePlaysIt() throws Exception {
        IptvSettings settings = new IptvSettings(context);
        // Fetches the series info with the saved server URL and credentials, off the main thread.
        // The same object is then sent to the screen as the series_info extra.
        SeriesInfo info = background(() -> ApiManager.getXtreamApi(settings.getServerUrl(), context)
                .getSeriesInfo(settings.getUsername(), settings.getPassword(), SERIES).execute().body());
        // Takes the first episode of season "1".
        SeriesInfo.Episode first = info.getEpisodes().get("1").get(0);
        // The series screen's mini player is still loading the episode when full screen is asked for
        manager.play(first.getId(), first.getContainerExtension(), "series");
        manager.cancelLifecycle(true);
        PlayerMovieActivity activity = open(new Intent(context, PlayerMovieActivity.class)
                .putExtra("series_info", info).putExtra("episode_info", first)
                .putExtra("series_id", SERIES).putExtra("start_position", 2500L));
        // The first episode is 3001. The wait also requires the 2500 ms start position to have
        // taken effect.
        until(() -> playing(3001) && manager.getCurrentPosition() >= 2500);

        // Waits for the first episode to end and episode 3002 to start on its own.
        until(() -> playing(3002));
        // The start position served the first episode only
        assertTrue(manager.getCurrentPosition() < 2500);
        assertTrue(((TextView) activity.findViewById(R.id.textView5)).getText().toString()
                .startsWith("Cidade Sombria - S1E2 - "));
        // With SERIES 2001, the key read here is "current_series_2001_episode_id".
        assertEquals(3002, prefs("unitv_prefs").getInt("current_series_" + SERIES + "_episode_id", -1));

        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        ViewGroup episodes = activity.findViewById(R.id.episodes_btns);
        // The row marks the episode that is now playing, not the one that was opened.
        assertTrue(item(episodes, "Episódio 2").isSelected());
        click(episodes, "Episódio 1");
        until(() -> playing(3001));
        assertEquals(3001, prefs("unitv_prefs").getInt("current_series_" + SERIES + "_episode_id", -1));
    }

    /**
     * P3: audio and subtitle choices apply and are saved, "Desabilitado" does not lock subtitles
     * out; on the next open the languages, the delay, size and style come back.
     */
    @Test
    public void trackChoicesAndSubtitleSettingsApplyAndComeBackOnTheNextOpen() throws Exception {
        // Only stream_id is sent, with no start_position. Both opens in this test use this same
        // intent.
        Intent movie = new Intent(context, PlayerMovieActivity.class).putExtra("stream_id", MOVIE);
        PlayerMovieActivity activity = open(movie);
        until(() -> playing(MOVIE));
        // MENU opens the playback settings modal.
        key(activity, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modal_config_reproducao).getVisibility());

        click(activity.findViewById(R.id.audio_tracks_grid), "Inglês");
        until(() -> "en".equals(selectedLanguage(C.TRACK_TYPE_AUDIO)));
        ViewGroup subtitles = activity.findViewById(R.id.subtitle_tracks_grid);
        click(subtitles, "Desabilitado");
        // Choosing "Desabilitado" deselects every text track.
        until(() -> selectedLanguage(C.TRACK_TYPE_TEXT) == null);
        click(subtitles, 2); // the English track, after "Desabilitado" and Portuguese
        // Picking a track after "Desabilitado" must select it again.
        until(() -> "en".equals(selectedLanguage(C.TRACK_TYPE_TEXT)));
        SharedPreferences player = prefs("player_settings");
        // Track choices are saved in "player_settings", not in "unitv_prefs".
        assertEquals("en", player.getString("selected_audio_language", null));
        assertEquals("en", player.getString("selected_subtitle_language", null));

        // +0.5 s twice, then size and style (the modal takes one of those per 300 ms)
        activity.findViewById(R.id.imageView39).performClick();
        activity.findViewById(R.id.imageView39).performClick();
        assertEquals(String.format("%.1fs", 1.0f),
                ((TextView) activity.findViewById(R.id.txt_sub_0s_refit)).getText().toString());
        activity.findViewById(R.id.subtitle_size_large).performClick();
        // This is a real 310 ms sleep, just over the 300 ms the modal waits between choices;
        // without it the style click could be dropped.
        Thread.sleep(310);
        activity.findViewById(R.id.subtitle_style_yellow).performClick();

        // The screen is destroyed, the player released and the cache released before reopening, so
        // the second open starts as it would from nothing.
        close();
        manager.forceReleasePlayer();
        MediaCacheManager.getInstance(context).release(); // the next play asks for the cache again
        activity = open(movie);
        until(() -> playing(MOVIE) && "en".equals(selectedLanguage(C.TRACK_TYPE_AUDIO))
                && "en".equals(selectedLanguage(C.TRACK_TYPE_TEXT)));
        SubtitleView view = ((PlayerView) activity.findViewById(R.id.player_view)).getSubtitleView();
        // Style, text size and cues are read from the SubtitleView's private fields by reflection.
        CaptionStyleCompat style = ReflectionHelpers.getField(view, "style");
        assertEquals(Color.YELLOW, style.foregroundColor);
        // The large size is 25.2 sp converted to pixels with the test's display metrics, compared
        // within 0.01.
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25.2f,
                context.getResources().getDisplayMetrics());
        assertEquals(large, (float) ReflectionHelpers.getField(view, "defaultTextSize"), 0.01f);

        // The first cue starts at 0.5 s: with the 1 s delay it shows about a second later
        until(() -> manager.getCurrentPosition() >= 900);
        // At 0.9 s no cue is shown yet. The first cue starts at 0.5 s, and with the 1 s delay it
        // is due at 1.5 s.
        assertTrue(((List<?>) ReflectionHelpers.getField(view, "cues")).isEmpty());
        until(() -> !((List<?>) ReflectionHelpers.getField(view, "cues")).isEmpty());
        // Cues appear only at 1.3 s or later. The 0.2 s below 1.5 s leaves room for the looper
        // steps of until.
        assertTrue(manager.getCurrentPosition() >= 1300);
    }

    /** P3: with a delay, the update that clears a cue waits as long as the cue did. */
    @Test
    public void delayedCueIsClearedAfterTheSameDelay() {
        // The processor is tested on its own, on a fresh SubtitleView with no player behind it.
        SubtitleView view = new SubtitleView(context);
        DelayedSubtitleProcessor processor = new DelayedSubtitleProcessor(view);
        processor.setSubtitleDelay(2f);
        processor.processCues(List.of(new Cue.Builder().setText("Olá").build()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Times: the cue is shown at 0 s plus the 2 s delay, so at 2 s. It is cleared at 1 s here,
        // so the clear applies at 3 s.
        processor.processCues(List.of()); // the cue lasted 1 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Now at 2.5 s: the cue has been shown and has not been cleared yet.
        assertFalse(((List<?>) ReflectionHelpers.getField(view, "cues")).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Now at 3.5 s: the clear, due at 3 s, has been applied.
        assertTrue(((List<?>) ReflectionHelpers.getField(view, "cues")).isEmpty());
    }

    /** P4: each aspect ratio gives its picture shape; the aspect and resolution choices are saved and applied. */
    @Test
    public void aspectRatioAndResolutionChoicesApplyAndAreSaved() {
        Intent movie = new Intent(context, PlayerMovieActivity.class).putExtra("stream_id", MOVIE);
        PlayerMovieActivity activity = open(movie);
        until(() -> playing(MOVIE));
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        PlayerView playerView = activity.findViewById(R.id.player_view);
        View picture = playerView.findViewById(R.id.exo_content_frame);
        ViewGroup ratios = activity.findViewById(R.id.proporcao_btns);
        // These are parallel arrays. 16:9 and 4:3 both use FIT but differ in the frame's
        // width-to-height ratio. A shape of 0 skips the ratio check for "Preencher", which uses
        // FILL, and for "Auto", which uses FIT.
        String[] names = {"16:9", "4:3", "Preencher", "Auto"};
        int[] modes = {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FIT,
                AspectRatioFrameLayout.RESIZE_MODE_FILL, AspectRatioFrameLayout.RESIZE_MODE_FIT};
        float[] shapes = {16f / 9f, 4f / 3f, 0f, 0f};
        for (int i = 0; i < names.length; i++) {
            click(ratios, names[i]);
            assertEquals(names[i], modes[i], playerView.getResizeMode());
            // The frame's width divided by its height must be within 0.02 of the expected ratio;
            // for 16:9 that is about 1.78.
            if (shapes[i] > 0) assertEquals(names[i], shapes[i], picture.getWidth() / (float) picture.getHeight(), 0.02f);
            assertTrue(item(ratios, names[i]).isSelected());
        }
        // The loop ends on "Auto", so "Preencher" is chosen again to make it the saved choice.
        click(ratios, "Preencher");
        assertEquals("Preencher", prefs("unitv_prefs").getString("preferred_aspect_ratio", null));

        // A resolution choice limits the video, pauses and hides the picture for 2 s, then playback goes on
        ViewGroup resolutions = activity.findViewById(R.id.resolucao_btns);
        click(resolutions, "720p");
        assertEquals(720, manager.getExoPlayer().getTrackSelectionParameters().maxVideoHeight);
        assertEquals("720p", prefs("unitv_prefs").getString("preferred_resolution", null));
        // Right after the click, playback is paused and the view is INVISIBLE.
        assertFalse(manager.isPlaying());
        assertEquals(View.INVISIBLE, playerView.getVisibility());
        until(() -> manager.isPlaying() && playerView.getVisibility() == View.VISIBLE);
        click(resolutions, "Auto");
        // "Auto" removes the limit, which leaves maxVideoHeight at Integer.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, manager.getExoPlayer().getTrackSelectionParameters().maxVideoHeight);
        until(() -> manager.isPlaying());
        // 720p is chosen last, so it is the saved resolution when the screen reopens.
        click(resolutions, "720p");

        close();
        manager.forceReleasePlayer(); // the reopened screen gets a new player, as after a restart
        activity = open(movie);
        // The saved aspect ratio is applied before playback starts.
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL,
                ((PlayerView) activity.findViewById(R.id.player_view)).getResizeMode());
        until(() -> playing(MOVIE)); // the saved limit holds on the reopened screen's player
        assertEquals(720, manager.getExoPlayer().getTrackSelectionParameters().maxVideoHeight);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // After reopening, both rows mark the saved choices.
        assertTrue(item(activity.findViewById(R.id.resolucao_btns), "720p").isSelected());
        assertTrue(item(activity.findViewById(R.id.proporcao_btns), "Preencher").isSelected());
    }
}
