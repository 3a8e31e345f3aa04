/*
 * Exercises the TV tab of MainActivity and the HomeContentRepository behind it against a signed-in
 * stub backend. The tests cover which channels are listed and which one plays, how the
 * last_channel_id entry in unitv_prefs is kept, how row clicks switch channel or open full screen,
 * how the repository follows Room, and how channel icon retries behave. Asynchronous work is
 * awaited by polling with SplashActivityTest.waitFor and Idle.until. The result and callback
 * helpers turn repository callbacks into plain values, and playing reads the URI the shared
 * ExoPlayer is on.
 */
package com.example.unitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.media3.common.MediaItem;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.ListenableWorker;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.LiveStream;
import com.example.unitv.model.Series;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.stub.StubServer;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.home.HomeFragment;
import com.example.unitv.ui.tvplayer.TvPlayerActivity;
import com.example.unitv.ui.movies.Idle;
import com.example.unitv.util.EpgHelper;
import com.example.unitv.util.GlideRetryHelper;
import com.example.unitv.worker.SyncStreamsWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** M2: non-adult channels from Room, the saved one plays; OK switches, OK on the playing one goes full screen. */
    @Test
    public void tvTabListsChannelsPlaysTheSavedOneAndOkOnThePlayingOneOpensFullScreen() throws Exception {
        Context context = TestSupport.signedInAndSynced();
        AppDatabase db = DatabaseManager.getInstance(context).getDatabase();
        // Queried on a worker thread, since Room normally refuses queries on the main thread; the
        // limit of 1000 takes every non-adult channel in list order.
        List<LiveStream> channels = Executors.newSingleThreadExecutor()
                .submit(() -> db.liveStreamDao().getPageNonAdult(1000, 0)).get();
        // The third channel is used so that the saved channel is not simply the first row.
        LiveStream saved = channels.get(2);
        String programme = Executors.newSingleThreadExecutor().submit(() ->
                EpgHelper.getCurrentProgramTitle(db.epgEventDao().getEventsForChannel(saved.getEpgChannelId()))).get();
        // commit rather than apply, so the entry is written before the activity reads it.
        context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE).edit()
                .putInt("last_channel_id", saved.getStreamId()).commit();

        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has no touch screen
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Runs pending main-thread work so the fragment begins loading.
        shadowOf(Looper.getMainLooper()).idle();
        VerticalGridView list = main.findViewById(R.id.recyclerCanais);
        TextView programmeView = main.findViewById(R.id.prog_atual_home);
        // All three conditions must hold at once: every channel bound in the list, the player on
        // the saved channel's .ts URL, and the programme line showing the EPG title read above.
        SplashActivityTest.waitFor(() -> list.getAdapter().getItemCount() == channels.size()
                && playing(main).endsWith("/" + saved.getStreamId() + ".ts")
                && programme.contentEquals(programmeView.getText()));
        assertEquals(saved.getName(), ((TextView) main.findViewById(R.id.channelName)).getText().toString());
        // The stub must have recorded a change-channel request carrying the saved stream id.
        assertTrue(StubServer.changeChannelCalls().stream()
                .anyMatch(c -> String.valueOf(saved.getStreamId()).equals(c.get("stream"))));

        LiveStream other = channels.get(0);
        // A click on a row that is not playing switches playback to that channel and starts no
        // activity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        SplashActivityTest.waitFor(() -> playing(main).endsWith("/" + other.getStreamId() + ".ts"));
        assertNull(shadowOf(main).getNextStartedActivity());

        Thread.sleep(600); // clicks within 500 ms of the last are ignored
        // The same row, now playing, opens TvPlayerActivity with its channel id and stream URL.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent fullScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(other.getStreamId(), fullScreen.getIntExtra("channel_id", -1));
        // The expected URL is the stub's base plus live/teste/1234/ and the stream id with .ts,
        // built from the signed-in account.
        assertEquals(StubServer.start() + "/live/teste/1234/" + other.getStreamId() + ".ts",
                fullScreen.getStringExtra("stream_url"));

        View first = list.findViewHolderForAdapterPosition(0).itemView; // up on the first row: the TV menu item
        first.requestFocus();
        // D-pad up from the first row must land on the TV menu item.
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(main.findViewById(R.id.menu_tv).isFocused());
        controller.pause().stop().destroy();
    }

    /** M2: the channel chosen on the TV tab stays saved while it plays and is the one shown after a restart. */
    @Test
    public void chosenChannelIsKeptWhilePlayingAndAfterTheAppIsOpenedAgain() throws Exception {
        Context context = TestSupport.signedInAndSynced();
        AppDatabase db = DatabaseManager.getInstance(context).getDatabase();
        // TestSupport.background does the same worker-thread query as the first test, in one call.
        List<LiveStream> channels = TestSupport.background(() -> db.liveStreamDao().getPageNonAdult(1000, 0));
        LiveStream chosen = channels.get(1);
        String programme = TestSupport.background(() ->
                EpgHelper.getCurrentProgramTitle(db.epgEventDao().getEventsForChannel(chosen.getEpgChannelId())));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        VerticalGridView list = main.findViewById(R.id.recyclerCanais);
        // Waits until something is playing, so the click below replaces an active playback.
        SplashActivityTest.waitFor(() -> list.getAdapter().getItemCount() == channels.size() && !playing(main).isEmpty());
        Thread.sleep(600); // clicks within 500 ms of the last are ignored
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        SplashActivityTest.waitFor(() -> playing(main).endsWith("/" + chosen.getStreamId() + ".ts")
                && ExoPlayerManager.getInstance(main).isPlaying());
        // The first player is kept so the wait below can tell when the stream has been reloaded on
        // a new one.
        Object firstPlayer = ExoPlayerManager.getInstance(main).getExoPlayer();
        // it plays on: the live stream ends and reloads on a new player
        SplashActivityTest.waitFor(() -> ExoPlayerManager.getInstance(main).getExoPlayer() != firstPlayer
                && ExoPlayerManager.getInstance(main).isPlaying());
        controller.pause().stop().destroy();
        // After the activity is destroyed, the preference still holds the channel picked by the
        // click, not the one that played at start.
        assertEquals(chosen.getStreamId(), context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE)
                .getInt("last_channel_id", -1));

        // A second activity is built as if the app were opened again. It must play the chosen
        // channel, show its programme and mark row 1 as selected.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity reopened = again.get();
        VerticalGridView reopenedList = reopened.findViewById(R.id.recyclerCanais);
        TextView programmeView = reopened.findViewById(R.id.prog_atual_home);
        SplashActivityTest.waitFor(() -> playing(reopened).endsWith("/" + chosen.getStreamId() + ".ts")
                && programme.contentEquals(programmeView.getText())
                && reopenedList.findViewHolderForAdapterPosition(1) != null
                && reopenedList.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertEquals(chosen.getName(), ((TextView) reopened.findViewById(R.id.channelName)).getText().toString());
        again.pause().stop().destroy();
    }

    /** The repository follows Room: pages once the first sync fills it, both of two callers at once, a series refresh. */
    @Test
    public void repositoryServesChannelsSyncedAfterAnEmptyStartToEveryCallerAndRefreshesFromTheDatabase() throws Exception {
        // Signed in but not synced, unlike the other tests, so the channel table starts without
        // the stub's data.
        Context context = TestSupport.init();
        TestSupport.signIn(context);
        // The singleton is destroyed and fetched again, and its persistent cache is cleared, so
        // the first call below has no earlier cache to answer from.
        HomeContentRepository.getInstance(context).destroy();
        HomeContentRepository repo = HomeContentRepository.getInstance(context);
        repo.clearPersistentCache();
        // With nothing synced, a page of channels is an empty list rather than an error.
        assertEquals(Collections.emptyList(), HomeFragmentTest.<LiveStream>result(cb -> repo.getChannelsWithSmartCache(0, 50, cb)));
        // runSync runs SyncStreamsWorker and returns its Result; after that, the same page call
        // must return the 6 synced channels.
        assertTrue(TestSupport.runSync(context, SyncStreamsWorker.class) instanceof ListenableWorker.Result.Success);
        assertEquals(6, ((List<?>) HomeFragmentTest.<LiveStream>result(cb -> repo.getChannelsWithSmartCache(0, 50, cb))).size());

        // Both requests are made before either answers, and each caller must get its own reply
        // with the full 6 channels.
        List<Object> both = new CopyOnWriteArrayList<>();
        repo.getAllChannels(callback(both::add));
        repo.getAllChannels(callback(both::add));
        SplashActivityTest.waitFor(() -> both.size() == 2);
        assertEquals(6, ((List<?>) both.get(1)).size());

        // Series 2001 is among the recent series before being deleted.
        assertTrue(seriesIds(result(repo::getRecentSeries)).contains(2001));
        AppDatabase db = DatabaseManager.getInstance(context).getDatabase();
        TestSupport.background(() -> {
            // The row is deleted with raw SQL on the writable database and bypasses the DAOs, so
            // refreshSeriesCache must re-read Room to notice the change.
            db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM Series WHERE seriesId = 2001");
            return null;
        });
        repo.refreshSeriesCache();
        assertFalse(seriesIds(result(repo::getRecentSeries)).contains(2001));
        repo.destroy();
    }

    /** Channel icons: every attempt after the second goes to the API's host; a retry ends once its row shows another icon. */
    @Test
    public void iconRetriesStayOnTheApiHostAndEndWhenTheRowIsRebound() {
        TestSupport.init();
        // The stub's base URL ends in a slash, which is why paths are appended without one.
        String stub = TestSupport.startStub();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView failing = new ImageView(activity), rebound = new ImageView(activity);
        LinearLayout rows = new LinearLayout(activity);
        rows.addView(failing);
        rows.addView(rebound);
        activity.setContentView(rows);
        ShadowLog.clear();
        // Both first loads point at port 9 on loopback, so they fail and go through the retry
        // path.
        GlideRetryHelper.loadChannelIcon(activity, "http://127.0.0.1:9/images/channel/none.gif", failing, null);
        GlideRetryHelper.loadChannelIcon(activity, "http://127.0.0.1:9/images/channel/old.gif", rebound, null);
        // Once old.gif's first failure is logged, its view is rebound to a stub icon that exists.
        Idle.until("the first failure", () -> retryLog().anyMatch(m -> m.contains("old.gif")));
        GlideRetryHelper.loadChannelIcon(activity, stub + "images/channel/101.png", rebound, null);
        // none.gif makes five attempts in all; this log line marks the last.
        Idle.until("five attempts", () -> retryLog().anyMatch(m -> m.startsWith("All retry attempts failed")));
        // With five attempts and only those after the second sent to the API host, 3 failed loads
        // must name the stub host with none.gif's path.
        assertEquals(3, retryLog().filter(m -> m.startsWith("Load failed") && m.contains(stub + "images/channel/none.gif")).count());
        // Rebinding the view ended old.gif's retries before any retry attempt was logged for it.
        assertFalse(retryLog().anyMatch(m -> m.startsWith("Retry attempt") && m.contains("old.gif")));
    }

    private static Stream<String> retryLog() {
        // Only the message text of lines logged under the GlideRetryHelper tag.
        return ShadowLog.getLogsForTag("GlideRetryHelper").stream().map(item -> item.msg);
    }

    /** What a repository call passed to its callback: the list, or the exception. */
    private static <T> Object result(Consumer<HomeContentRepository.HomeContentCallback<T>> call) throws InterruptedException {
        // Polling stops at the first non-null value, so a callback given null would keep the wait
        // going until waitFor gives up.
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(callback(result::set));
        SplashActivityTest.waitFor(() -> result.get() != null);
        return result.get();
    }

    /**
     * Success and error both go to the one consumer, so callers receive either the list or the
     * exception.
     */
    private static <T> HomeContentRepository.HomeContentCallback<T> callback(Consumer<Object> to) {
        return new HomeContentRepository.HomeContentCallback<T>() {
            @Override public void onSuccess(List<T> content) { to.accept(content); }
            @Override public void onError(Exception e) { to.accept(e); }
        };
    }

    private static List<Integer> seriesIds(Object series) {
        // Each item is cast to Series, so this only suits series results.
        return ((List<?>) series).stream().map(s -> ((Series) s).getSeriesId()).collect(Collectors.toList());
    }

    /** M2: a standard-cache load that finds the saved channel later in its first pages keeps it saved. */
    @Test
    public void standardCacheLoadKeepsTheSavedChannel() throws Exception {
        Context context = TestSupport.signedInAndSynced();
        List<LiveStream> channels = TestSupport.background(() ->
                DatabaseManager.getInstance(context).getDatabase().liveStreamDao().getPageNonAdult(1000, 0));
        // The third channel's id is saved, so the first pages have to reach past the start of the
        // list to find it.
        int saved = channels.get(2).getStreamId();
        SharedPreferences prefs = context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
        prefs.edit().putInt("last_channel_id", saved).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        VerticalGridView list = main.findViewById(R.id.recyclerCanais);
        SplashActivityTest.waitFor(() -> list.getAdapter().getItemCount() == channels.size());
        HomeContentRepository repository = HomeContentRepository.getInstance(main);
        List<LiveStream> firstPages = new ArrayList<>();
        repository.getChannelsFirstPages(new HomeContentRepository.HomeContentCallback<LiveStream>() {
            @Override public void onSuccess(List<LiveStream> items) { firstPages.addAll(items); }
            @Override public void onError(Exception error) {}
        });
        SplashActivityTest.waitFor(() -> !firstPages.isEmpty()); // cached, so the load below answers at once
        // loadFromStandardCache is private, so reflection calls it on the fragment in
        // fragmentContainer, passing the saved id as the int argument.
        Method load = HomeFragment.class.getDeclaredMethod("loadFromStandardCache",
                VerticalGridView.class, HomeContentRepository.class, int.class);
        load.setAccessible(true);
        load.invoke(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), list, repository, saved);
        // The load must leave the saved channel as the stored preference.
        assertEquals(saved, prefs.getInt("last_channel_id", -1));
        controller.pause().stop().destroy();
        // the destroy cut the player's start short: released, so the next test starts a player of its own
        ExoPlayerManager.getInstance(context).forceReleasePlayer();
        // Drops the singleton as well, so the next test's getInstance builds a new manager.
        ExoPlayerManager.clearInstance();
    }

    private static String playing(MainActivity main) {
        // Returns an empty string when there is no player or it has no current item, so the waits
        // can call endsWith and isEmpty without null checks.
        MediaItem item = ExoPlayerManager.getInstance(main).getExoPlayer() == null ? null
                : ExoPlayerManager.getInstance(main).getExoPlayer().getCurrentMediaItem();
        return item == null ? "" : item.localConfiguration.uri.toString();
    }
}
