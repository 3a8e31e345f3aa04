package com.example.unitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.media3.common.MediaItem;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.LiveStream;
import com.example.unitv.stub.StubServer;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.tvplayer.TvPlayerActivity;
import com.example.unitv.util.EpgHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** M2: non-adult channels from Room, the saved one plays; OK switches, OK on the playing one goes full screen. */
    @Test
    public void tvTabListsChannelsPlaysTheSavedOneAndOkOnThePlayingOneOpensFullScreen() throws Exception {
        Context context = TestSupport.signedInAndSynced();
        AppDatabase db = DatabaseManager.getInstance(context).getDatabase();
        List<LiveStream> channels = Executors.newSingleThreadExecutor()
                .submit(() -> db.liveStreamDao().getPageNonAdult(1000, 0)).get();
        LiveStream saved = channels.get(2);
        String programme = Executors.newSingleThreadExecutor().submit(() ->
                EpgHelper.getCurrentProgramTitle(db.epgEventDao().getEventsForChannel(saved.getEpgChannelId()))).get();
        context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE).edit()
                .putInt("last_channel_id", saved.getStreamId()).commit();

        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has no touch screen
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        VerticalGridView list = main.findViewById(R.id.recyclerCanais);
        TextView programmeView = main.findViewById(R.id.prog_atual_home);
        SplashActivityTest.waitFor(() -> list.getAdapter().getItemCount() == channels.size()
                && playing(main).endsWith("/" + saved.getStreamId() + ".ts")
                && programme.contentEquals(programmeView.getText()));
        assertEquals(saved.getName(), ((TextView) main.findViewById(R.id.channelName)).getText().toString());
        assertTrue(StubServer.changeChannelCalls().stream()
                .anyMatch(c -> String.valueOf(saved.getStreamId()).equals(c.get("stream"))));

        LiveStream other = channels.get(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        SplashActivityTest.waitFor(() -> playing(main).endsWith("/" + other.getStreamId() + ".ts"));
        assertNull(shadowOf(main).getNextStartedActivity());

        Thread.sleep(600); // clicks within 500 ms of the last are ignored
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent fullScreen = shadowOf(main).getNextStartedActivity();
        assertEquals(TvPlayerActivity.class.getName(), fullScreen.getComponent().getClassName());
        assertEquals(other.getStreamId(), fullScreen.getIntExtra("channel_id", -1));
        assertEquals(StubServer.start() + "/live/teste/1234/" + other.getStreamId() + ".ts",
                fullScreen.getStringExtra("stream_url"));

        View first = list.findViewHolderForAdapterPosition(0).itemView; // up on the first row: the TV menu item
        first.requestFocus();
        first.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertTrue(main.findViewById(R.id.menu_tv).isFocused());
        controller.pause().stop().destroy();
    }

    /** M2: the channel chosen on the TV tab stays saved while it plays and is the one shown after a restart. */
    @Test
    public void chosenChannelIsKeptWhilePlayingAndAfterTheAppIsOpenedAgain() throws Exception {
        Context context = TestSupport.signedInAndSynced();
        AppDatabase db = DatabaseManager.getInstance(context).getDatabase();
        List<LiveStream> channels = TestSupport.background(() -> db.liveStreamDao().getPageNonAdult(1000, 0));
        LiveStream chosen = channels.get(1);
        String programme = TestSupport.background(() ->
                EpgHelper.getCurrentProgramTitle(db.epgEventDao().getEventsForChannel(chosen.getEpgChannelId())));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        VerticalGridView list = main.findViewById(R.id.recyclerCanais);
        SplashActivityTest.waitFor(() -> list.getAdapter().getItemCount() == channels.size() && !playing(main).isEmpty());
        Thread.sleep(600); // clicks within 500 ms of the last are ignored
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        SplashActivityTest.waitFor(() -> playing(main).endsWith("/" + chosen.getStreamId() + ".ts")
                && ExoPlayerManager.getInstance(main).isPlaying());
        Object firstPlayer = ExoPlayerManager.getInstance(main).getExoPlayer();
        controller.pause().stop().destroy();
        // it plays on: the live stream ends and reloads on a new player, as a stalled live channel does
        SplashActivityTest.waitFor(() -> ExoPlayerManager.getInstance(main).getExoPlayer() != firstPlayer
                && ExoPlayerManager.getInstance(main).isPlaying());
        assertEquals(chosen.getStreamId(), context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE)
                .getInt("last_channel_id", -1));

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

    private static String playing(MainActivity main) {
        MediaItem item = ExoPlayerManager.getInstance(main).getExoPlayer() == null ? null
                : ExoPlayerManager.getInstance(main).getExoPlayer().getCurrentMediaItem();
        return item == null ? "" : item.localConfiguration.uri.toString();
    }
}
