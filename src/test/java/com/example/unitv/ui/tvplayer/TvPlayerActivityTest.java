/*
 * Drives the full-screen live TV activity on a 960x540 dp screen. It starts the activity with an
 * empty stream_url and a channel_id, and checks playback against the stub server's "/live/" URLs.
 * It also covers choosing a category and a channel, the limit on reloads for a channel that fails,
 * an EPG row rebound during a lookup, reserving from the guide, and the parental PIN on the adult
 * category. The local until helpers advance the main looper's clock and also sleep in real time,
 * so player threads and background loads can progress; they fail after 20 s. Every test must call
 * open before it ends, because tearDown uses controller without a null check.
 */
package com.example.unitv.ui.tvplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.db.EpgEventDao;
import com.example.unitv.model.LiveStream;
import com.example.unitv.stub.StubServer;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.util.ParentalControlManager;
import com.example.unitv.util.ReservationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Job M3: the full-screen live TV, opened as HomeFragment and SearchHomeActivity open it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp")
public class TvPlayerActivityTest {
    private Context context;
    /**
     * Set by open and used by tearDown, so a test that never opens an activity fails in tearDown
     * with NullPointerException.
     */
    private ActivityController<TvPlayerActivity> controller;
    private TvPlayerActivity activity;

    @Before
    public void setUp() {
        context = TestSupport.signedInAndSynced();
    }

    @After
    public void tearDown() {
        // Takes the activity through pause, stop and destroy first. The shared player is then
        // released and the singleton dropped, so the release applies to the instance this test
        // used.
        controller.pause().stop().destroy();
        ExoPlayerManager.getInstance(context).forceReleasePlayer();
        ExoPlayerManager.clearInstance();
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(TvPlayerActivity.class, intent).setup();
        activity = controller.get();
    }

    private static Intent channel(Context context, int id) {
        // The empty stream_url leaves the channel id to decide the stream. assertPlays expects its
        // URL to end in "/live/teste/1234/<id>.ts".
        return new Intent(context, TvPlayerActivity.class)
                .putExtra("stream_url", "").putExtra("channel_id", id);
    }

    private static void until(BooleanSupplier done) {
        // A 20 ms clock step fits list binding and normal playback; the reload test passes a
        // larger step.
        until(Duration.ofMillis(20), done);
    }

    /** Each step moves the main looper's clock, which the player's threads keep time by, this far. */
    private static void until(Duration step, BooleanSupplier done) {
        // A 20 s deadline in real time, not looper time. With a 500 ms step, 40 rounds move the
        // looper's clock 20 s while sleeping only about 0.8 s.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The condition is checked before the clock is advanced, so a condition that already
            // holds returns without idling at all.
            shadowOf(Looper.getMainLooper()).idleFor(step);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private RecyclerView list(int id) {
        return activity.findViewById(id);
    }

    private void clickRow(int listId, int position) {
        RecyclerView list = list(listId);
        // Waits until the row at this position is bound, because findViewHolderForAdapterPosition
        // returns null before that.
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click posts to the main looper, such as loading a category's channels,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int categoryRow(String name) {
        RecyclerView list = list(R.id.category_list);
        // Waits for the categories to load; only after that is the loop's item count meaningful.
        until(() -> list.getAdapter().getItemCount() > 0);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling makes the row at i laid out, so it has a view holder to read; rows off
            // screen would return null.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            TextView text = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_category_name);
            // contentEquals compares the name with the TextView's CharSequence by content. If no
            // row matches, the AssertionError names the missing category.
            if (name.contentEquals(text.getText())) return i;
        }
        throw new AssertionError(name);
    }

    /** Waits until the player has read the stub's stream for this channel and found its tracks. */
    private void assertPlays(int id) {
        // Reads the player from the PlayerView, so the check covers what the screen actually shows
        // and not only the manager's instance.
        Player player = ((PlayerView) activity.findViewById(R.id.tv_player_view)).getPlayer();
        until(() -> player.getCurrentMediaItem() != null && !player.getCurrentTracks().isEmpty()
                && player.getCurrentMediaItem().localConfiguration.uri.toString().endsWith("/live/teste/1234/" + id + ".ts"));
        // The URL must also begin with the stub's base URL, so the stream is fetched from the stub
        // and not from elsewhere.
        assertTrue(player.getCurrentMediaItem().localConfiguration.uri.toString().startsWith(TestSupport.startStub()));
    }

    private TvChannelAdapter channels() {
        // Cast to TvChannelAdapter so the tests can read the channel list it holds through
        // getChannels.
        return (TvChannelAdapter) list(R.id.item_list).getAdapter();
    }

    @Test
    public void playsTheChannelAndAChosenCategorysChannel() {
        open(channel(context, 101));
        assertPlays(101);

        activity.findViewById(R.id.iconLista).performClick();
        // Picking "Esportes" must fill the channel list with only category "2" channels, and with
        // more than one, so that the next click can change channel.
        clickRow(R.id.category_list, categoryRow("Esportes"));
        assertTrue(channels().getItemCount() > 1);
        for (LiveStream c : channels().getChannels()) assertEquals("2", c.getCategoryId());

        int chosen = channels().getChannels().get(0).getStreamId();
        clickRow(R.id.item_list, 0);
        assertPlays(chosen);
        // Choosing a channel from the list also stores it as last_channel_id, which the
        // adult-category test relies on when it opens without a channel_id.
        assertEquals(chosen, context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE).getInt("last_channel_id", -1));
    }

    /** A paused channel stays paused (as HomeFragment pauses it), and the player's onStart keeps its stream. */
    @Test
    public void pausedChannelStaysPausedAndKeepsItsStreamWhenStartedAgain() {
        open(channel(context, 101));
        assertPlays(101);
        ExoPlayerManager manager = ExoPlayerManager.getInstance(context);
        // Waits until playback really runs, so the pause below stops a playing stream and not one
        // still preparing.
        until(manager::isPlaying);
        Player player = manager.getExoPlayer();
        manager.pause();
        long end = System.currentTimeMillis() + 1000;
        // Keeps the looper and the player's threads running for about a second of real time, so
        // any automatic resume would have had time to show.
        until(() -> System.currentTimeMillis() > end);
        // The same player object, and still paused, shows the pause neither rebuilt the player nor
        // restarted it.
        assertSame(player, manager.getExoPlayer());
        assertFalse(manager.isPlaying());

        manager.onStop();
        // A stop followed by a start on the manager must keep the same ExoPlayer, as the screen
        // would after coming back.
        manager.onStart();
        assertSame(player, manager.getExoPlayer());
        manager.play();
        until(manager::isPlaying);
    }

    /** A channel the server does not have is reloaded 10 times, then left stopped. */
    @Test
    public void channelThatKeepsFailingIsReloadedOnlyTenTimes() {
        // Counts the calls already recorded, since the stub's list can hold calls from earlier
        // tests.
        int before = StubServer.changeChannelCalls().size();
        open(channel(context, 999));
        // Each load is tried for about 3 s before it fails: the clock runs ahead of real time
        Duration fast = Duration.ofMillis(500);
        // 11 calls are the first load plus 10 reloads.
        until(fast, () -> StubServer.changeChannelCalls().size() >= before + 11);
        long end = System.currentTimeMillis() + 1000;
        // Runs about one more second at the fast step, many seconds of looper time, to show that
        // no twelfth load follows.
        until(fast, () -> System.currentTimeMillis() > end);
        assertEquals(before + 11, StubServer.changeChannelCalls().size());
    }

    /** A row rebound to another channel while its old channel's programme is looked up keeps its own text. */
    @Test
    public void rowReboundDuringAProgrammeLookupKeepsItsNewChannelsText() throws Exception {
        open(channel(context, 101));
        until(() -> channels().getItemCount() > 0);
        activity.findViewById(R.id.iconLista).performClick();
        // Channel 101 has guide data in the stub, while 105 is the channel the row is rebound to.
        LiveStream withGuide = channels().getChannels().stream().filter(c -> c.getStreamId() == 101).findFirst().get();
        LiveStream without = channels().getChannels().stream().filter(c -> c.getStreamId() == 105).findFirst().get();
        EpgEventDao dao = DatabaseManager.getInstance(context).getDatabase().epgEventDao();
        // release holds every DAO call until the test lets go, and done opens once the first held
        // call has returned.
        CountDownLatch release = new CountDownLatch(1), done = new CountDownLatch(1);
        // The dynamic proxy forwards every EpgEventDao method to the real DAO, but only after
        // release opens, so the lookup for 101 stays in flight while the row is rebound.
        EpgEventDao held = (EpgEventDao) Proxy.newProxyInstance(EpgEventDao.class.getClassLoader(),
                new Class<?>[] {EpgEventDao.class}, (proxy, method, args) -> {
                    release.await();
                    try {
                        return method.invoke(dao, args);
                    } finally {
                        done.countDown();
                    }
                });
        // A fresh adapter holding only channel 101, with a click listener that does nothing and
        // the held DAO, replaces the activity's own.
        TvChannelAdapter adapter = new TvChannelAdapter(activity, new ArrayList<>(List.of(withGuide)), c -> {}, held);
        RecyclerView list = list(R.id.item_list);
        list.setAdapter(adapter);
        // Binding row 0 to 101 starts the guide lookup, which now blocks on release.
        shadowOf(Looper.getMainLooper()).idle();
        adapter.updateChannels(List.of(without)); // the row now shows a channel without a guide
        shadowOf(Looper.getMainLooper()).idle();
        release.countDown();
        // Waits up to 20 s for the held lookup to return before checking the row.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        Thread.sleep(100); // the lookup posts its result just after it returns
        shadowOf(Looper.getMainLooper()).idle();
        TextView onAir = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_on_air);
        // The row must show the text for a channel without a guide, not the programme found for
        // 101 that the late result carries.
        assertEquals("Sem informações de programa", onAir.getText().toString());
        // Cleans up the adapter the test created itself, apart from the activity it was put into.
        adapter.cleanup();
    }

    @Test
    public void guideListsTheDaysProgrammesAndReservesAndUnreservesOne() {
        open(channel(context, 101));
        until(() -> channels().getItemCount() > 0);
        // Opens the guide for the channel playing, 101. Its programme list fills asynchronously.
        activity.findViewById(R.id.iconAgendar).performClick();
        RecyclerView programmes = list(R.id.epg_program_list);
        until(() -> programmes.getAdapter().getItemCount() > 0);
        assertEquals(8, programmes.getAdapter().getItemCount()); // the stub's "geral" day

        // A separate ReservationManager on the same context, used to count what the guide's clicks
        // stored.
        ReservationManager reservations = new ReservationManager(context);
        clickRow(R.id.epg_program_list, 0);
        // The toast text is the only sign the asynchronous reservation has finished, so the count
        // is checked after it.
        until(() -> "Programa reservado".equals(ShadowToast.getTextOfLatestToast()));
        // getAllActiveReservationsSync runs through TestSupport.background, off the main thread.
        assertEquals(1, TestSupport.background(reservations::getAllActiveReservationsSync).size());
        View mark = programmes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_epg_reservado);
        assertEquals(View.VISIBLE, mark.getVisibility());

        // Clicking the same programme again removes the reservation, leaving none active.
        clickRow(R.id.epg_program_list, 0);
        until(() -> "Reserva removida".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, TestSupport.background(reservations::getAllActiveReservationsSync).size());
    }

    @Test
    public void adultCategoryOpensOnlyWithTheParentalPin() {
        new ParentalControlManager(context).saveParentalPin("4321");
        // commit() writes at once, so the activity sees the saved channel when it is created.
        context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE).edit().putInt("last_channel_id", 102).commit();
        open(new Intent(context, TvPlayerActivity.class).putExtra("stream_url", "")); // no channel_id: the saved one
        assertPlays(102);

        activity.findViewById(R.id.iconLista).performClick();
        // Found once, before the loop, so both rounds click the same category row.
        int adult = categoryRow("Adultos");
        for (String pin : new String[] {"0000", "4321"}) {
            // Clears the toasts recorded so far, so the check below sees only the toast from this
            // round's PIN.
            ShadowToast.reset();
            clickRow(R.id.category_list, adult);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The lock icon shows on the adult row in both rounds, before any PIN has been
            // entered.
            assertEquals(View.VISIBLE, list(R.id.category_list).findViewHolderForAdapterPosition(adult)
                    .itemView.findViewById(R.id.img_adult_lock).getVisibility());
            ((EditText) dialog.findViewById(android.R.id.edit)).setText(pin);
            // Confirming the dialog checks the entered PIN, and the looper is run so the category
            // change that follows can be seen.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            boolean adultListed = channels().getChannels().stream().anyMatch(c -> c.getCategoryId().equals("20"));
            assertEquals(pin.equals("4321"), adultListed);
            // Adult channels (category "20") appear only with the saved PIN; the wrong PIN
            // produces the "Senha incorreta" toast instead.
            assertEquals(!adultListed, "Senha incorreta".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
