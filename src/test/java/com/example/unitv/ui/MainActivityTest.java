/*
 * Runs MainActivity signed in and synced with touch mode off, and checks top-menu navigation, the
 * Explorar cards with the adult PIN flow, and the update offer. startSignedIn gives each test a
 * fresh activity and destroy tears it down. shown idles the main looper before reading the
 * fragment container. typePin enters one digit per PIN box and then moves the clock past the
 * confirmation delay.
 */
package com.example.unitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.model.Series;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.stub.StubServer;
import com.example.unitv.ui.explorar.ExplorarFragment;
import com.example.unitv.ui.highlights.HighlightsFragment;
import com.example.unitv.ui.home.HomeFragment;
import com.example.unitv.ui.jogos.JogosFragment;
import com.example.unitv.ui.kids.KidsFragment;
import com.example.unitv.ui.movies.MoviesFragment;
import com.example.unitv.ui.movies.VodTodosActivity;
import com.example.unitv.ui.series.SerieActivityEspecifica;
import com.example.unitv.ui.series.SeriesFragment;
import com.example.unitv.util.UpdateManager;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void startSignedIn() {
        TestSupport.signedInAndSynced();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has no touch screen
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @After
    public void destroy() {
        controller.pause().stop().destroy();
    }

    private Fragment shown() {
        // Idling first lets pending fragment transactions apply before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** M1: focusing each top menu item shows its screen and marks the item. */
    @Test
    public void eachMenuItemShowsItsFragment() {
        assertTrue(shown() instanceof HomeFragment);
        // Items and screens are paired by index; menu_tv comes last, so the loop ends back on
        // HomeFragment.
        int[] items = {R.id.menu_destaques, R.id.menu_filmes, R.id.menu_series, R.id.menu_kids, R.id.menu_jogos,
                R.id.menu_explorar, R.id.menu_tv};
        Class<?>[] screens = {HighlightsFragment.class, MoviesFragment.class, SeriesFragment.class, KidsFragment.class,
                JogosFragment.class, ExplorarFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            View item = main.findViewById(items[i]);
            // Focus alone, with no click, must switch the screen, colour the item with
            // menu_selected_color and mark it selected.
            assertTrue(item.requestFocus());
            assertEquals(screens[i], shown().getClass());
            assertTrue(item.isSelected());
            assertEquals(main.getColor(R.color.menu_selected_color), ((TextView) item).getCurrentTextColor());
        }
    }

    private void typePin(String pin) {
        // Digit i goes to fields[i], so the entry order follows this array rather than the ids'
        // numbering; the PIN must have at least four characters.
        int[] fields = {R.id.editTextText3, R.id.editTextText4, R.id.editTextText5, R.id.editTextText2};
        for (int i = 0; i < 4; i++) ((EditText) main.findViewById(fields[i])).setText(pin.substring(i, i + 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // confirmed 300 ms after the 4th digit
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.textView30)).getText().toString();
    }

    /** Explorar's three series cards open their series; the fourth asks for the PIN (M7). */
    @Test
    public void explorarCardsOpenTheirSeriesAndTheAdultCardNeedsThePin() throws Exception {
        main.findViewById(R.id.menu_explorar).requestFocus();
        // Gives the focus change 200 ms of main-looper time to switch the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(shown() instanceof ExplorarFragment);
        List<Series> explorar = new ArrayList<>();
        // Fetches the same series list the fragment uses, so each card's started activity can be
        // matched to the expected series id.
        HomeContentRepository.getInstance(main).getExplorarSeries(
                new HomeContentRepository.HomeContentCallback<Series>() {
                    @Override public void onSuccess(List<Series> items) { explorar.addAll(items); }
                    @Override public void onError(Exception error) {}
                });
        SplashActivityTest.waitFor(() -> explorar.size() >= 3);
        // Card i must open the series at index i of that list.
        int[] cards = {R.id.explorar_left_1, R.id.explorar_right_1, R.id.explorar_left_333};
        for (int i = 0; i < 3; i++) {
            main.findViewById(cards[i]).performClick();
            Intent serie = shadowOf(main).getNextStartedActivity();
            assertEquals(SerieActivityEspecifica.class.getName(), serie.getComponent().getClassName());
            assertEquals(explorar.get(i).getSeriesId(), serie.getIntExtra("series_id", -1));
        }

        View modal = main.findViewById(R.id.modal_parental);
        // The fourth card opens the parental modal instead of a series.
        main.findViewById(R.id.explorar_right_2).performClick();
        assertEquals(View.VISIBLE, modal.getVisibility());
        assertEquals("Cadastre um PIN de acesso adulto:", title());
        typePin("1234");
        assertEquals("Repita o PIN:", title());
        // Setting a PIN takes two entries; a different second entry is rejected with a message,
        // and the next two entries start over.
        typePin("4321");
        assertTrue(title().startsWith("PINs não coincidem."));
        typePin("1234");
        typePin("1234");
        // Two matching entries of 1234 register the PIN, close the modal and open the adult
        // catalogue.
        assertEquals(View.GONE, modal.getVisibility());
        assertAdultCatalogueOpened();

        // With a PIN now registered, the modal asks for it: the wrong 0000 keeps it open and
        // starts nothing, and 1234 opens the catalogue.
        main.showParentalModal();
        assertEquals("Senha:", title());
        typePin("0000");
        assertEquals("Senha incorreta:", title());
        assertEquals(View.VISIBLE, modal.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        typePin("1234");
        assertAdultCatalogueOpened();
    }

    private void assertAdultCatalogueOpened() {
        Intent adult = shadowOf(main).getNextStartedActivity();
        assertEquals(VodTodosActivity.class.getName(), adult.getComponent().getClassName());
        assertEquals("adult", adult.getStringExtra("content_type"));
    }

    /** M8: 3 s after start the stub's newer version is offered; the same version is not. */
    @Test
    public void newerVersionIsOfferedAndTheSameVersionIsNot() throws Exception {
        // Moves the main looper 3 seconds forward so the delayed update check runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SplashActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Accepting the offer starts an ACTION_VIEW on the stub's apk URL for the newer version.
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(StubServer.start() + "apk/iptv-4.15.0.apk", download.getDataString());

        // Reflection reaches StubServer's static data field; the app_update object is changed in
        // place, so later stub replies report the new value.
        Field data = StubServer.class.getDeclaredField("data");
        data.setAccessible(true);
        JsonObject update = ((JsonObject) data.get(null)).getAsJsonObject("app_update");
        int newest = update.get("version_code").getAsInt();
        // Per this test's javadoc, 24 is the same version as the app, so the check should find
        // nothing newer.
        update.addProperty("version_code", 24);
        try {
            ShadowDialog.reset();
            ShadowLog.clear();
            new UpdateManager(main).checkForUpdates();
            // The UpdateManager log line ending in (24) shows the check has read the altered value
            // before the dialog check runs.
            SplashActivityTest.waitFor(() -> ShadowLog.getLogsForTag("UpdateManager").stream()
                    .anyMatch(log -> log.msg.endsWith("(24)")));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            // Restored in finally so later tests see the stub's original version code even if an
            // assertion fails.
            update.addProperty("version_code", newest);
        }
    }
}
