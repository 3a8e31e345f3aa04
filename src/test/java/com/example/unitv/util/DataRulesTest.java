/*
 * Checks the utility rules the screens rely on, each called directly under Robolectric.
 * FavoriteManager and ParentalControlManager are checked through fresh instances, to show that
 * their state persists. EpgHelper's XMLTV parsing is pinned in UTC, and ContentFilter is checked
 * both in Java and as a SQL condition. ReservationManager is driven through callbacks that outcome
 * waits for. event builds programmes placed relative to the current time, so that "now" always
 * falls where a test needs it.
 */
package com.example.unitv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.example.unitv.TestSupport;
import com.example.unitv.model.EpgEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/** The rules the screens rest on: favourites, parental PIN, XMLTV times, reservations. */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void favouritesToggleToTheNewStatePerKindAndPersist() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteManager favorites = new FavoriteManager(context);
        // A toggle returns the new state: true means the id was just added.
        assertTrue(favorites.toggleVodFavorite(1001));
        assertTrue(favorites.toggleLiveFavorite(101));
        // Favourites are kept per kind, so id 1001 as a VOD favourite does not make series 1001
        // one.
        assertFalse(favorites.isSeriesFavorite(1001));
        // A new manager on the same context still sees the VOD favourite, so the toggle was
        // persisted.
        assertTrue(new FavoriteManager(context).isVodFavorite(1001));
        assertFalse(favorites.toggleVodFavorite(1001));
        assertFalse(favorites.isVodFavorite(1001));
        // Only the live toggle adds to the live list, which holds 101 alone.
        assertEquals(Collections.singletonList(101), favorites.getLiveFavorites());
    }

    @Test
    public void parentalPinIsSetOnceThenOnlyTheSamePinOpens() {
        Context context = RuntimeEnvironment.getApplication();
        ParentalControlManager pin = new ParentalControlManager(context);
        assertFalse(pin.hasParentalPin());
        // With no PIN saved, every PIN fails validation.
        assertFalse(pin.validatePin("1234"));
        pin.saveParentalPin("1234");
        ParentalControlManager later = new ParentalControlManager(context);
        assertTrue(later.hasParentalPin());
        assertTrue(later.validatePin("1234"));
        assertFalse(later.validatePin("4321"));
    }

    @Test
    public void epgTimesParseAndFailToTheValuesCallersExpect() {
        TimeZone saved = TimeZone.getDefault();
        // The default zone is forced to UTC so the formatted time is fixed, and the finally block
        // restores it for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // The offset -0300 means 20:30 local time is 23:30 UTC, which is what
            // formatTimeForDisplay shows under the UTC default.
            assertEquals(1705361400000L, EpgHelper.parseEpgTime("20240115203000 -0300"));
            assertEquals("23:30", EpgHelper.formatTimeForDisplay("20240115203000 -0300"));
            // Input not in the XMLTV "yyyyMMddHHmmss Z" form parses to 0, the same value as null.
            assertEquals(0, EpgHelper.parseEpgTime("2024-01-15 20:30"));
            assertEquals(0, EpgHelper.parseEpgTime(null));
            assertEquals("--:--", EpgHelper.formatTimeForDisplay(""));
        } finally {
            TimeZone.setDefault(saved);
        }
        assertEquals("Sem informações de programa", EpgHelper.getCurrentProgramTitle(Collections.emptyList()));
        EpgEvent past = event(-3, -1, "Antes");
        EpgEvent now = event(-1, 1, "Agora");
        // "Antes" ended an hour ago and "Agora" spans the current time, so only "Agora" counts as
        // current.
        assertEquals("Agora", EpgHelper.getCurrentProgramTitle(Arrays.asList(past, now)));
    }

    @Test
    public void adultTermsMatchAtAWordStartSoCanalIsNoAdultCategory() {
        assertFalse(ContentFilter.isAdultCategory("Canal Brasil"));
        assertTrue(ContentFilter.isAdultCategory("Adultos +18"));
        // create(null) opens an in-memory database, so the condition built for column "name" can
        // run over two literal rows.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try (Cursor c = db.rawQuery("SELECT name FROM (SELECT 'Canal Brasil' AS name UNION ALL SELECT 'Adultos')"
                + " WHERE " + ContentFilter.getNonAdultCategoryCondition("name"), null)) {
            // Only "Canal Brasil" passes, so the SQL condition agrees with isAdultCategory on both
            // names.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals("Canal Brasil", c.getString(0));
        }
        db.close();
    }

    @Test
    public void reservingAProgrammeTwiceAddsThenRemovesIt() {
        ReservationManager manager = new ReservationManager(TestSupport.init());
        EpgEvent programme = event(1, 2, "Jornal da Noite");
        // The first toggle reserves the programme and reports true; a second toggle removes it and
        // reports false.
        assertEquals(true, outcome(cb -> manager.toggleReservation(programme, "Canal Um HD", cb)));
        long start = EpgHelper.parseEpgTime(programme.start);
        // Reservations are looked up by channel and by the start time parsed to milliseconds.
        assertEquals(true, outcome(cb -> manager.isReserved(programme.channel, start, cb)));
        assertEquals(1, TestSupport.background(() -> manager.getAllActiveReservationsSync().size()).intValue());
        assertEquals(false, outcome(cb -> manager.toggleReservation(programme, "Canal Um HD", cb)));
        assertEquals(false, outcome(cb -> manager.isReserved(programme.channel, start, cb)));
        EpgEvent broken = event(1, 2, "Sem horário");
        broken.start = "amanhã";
        // A start that cannot be parsed reaches onError with an IllegalArgumentException instead
        // of being stored.
        assertTrue(outcome(cb -> manager.toggleReservation(broken, "Canal Um HD", cb)) instanceof IllegalArgumentException);
    }

    private static EpgEvent event(int startHours, int stopHours, String title) {
        // Formats in the default zone. For example, event(-1, 1, ...) starts an hour ago and ends
        // an hour from now.
        SimpleDateFormat xmltv = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
        long now = System.currentTimeMillis();
        EpgEvent e = new EpgEvent();
        e.channel = "canalum.br";
        e.start = xmltv.format(new Date(now + startHours * 3600_000L));
        e.stop = xmltv.format(new Date(now + stopHours * 3600_000L));
        e.title = title;
        return e;
    }

    /** The callback's value or exception, once the manager's thread has posted it. */
    private static Object outcome(Consumer<ReservationManager.ReservationCallback<Boolean>> call) {
        // Holds whichever arrives first, the Boolean passed to onSuccess or the exception passed
        // to onError.
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new ReservationManager.ReservationCallback<Boolean>() {
            @Override public void onSuccess(Boolean value) { result.set(value); }
            @Override public void onError(Exception e) { result.set(e); }
        });
        // Up to 200 rounds of idling plus a 10 ms sleep give about 2 s of real time. If no
        // callback arrives, null is returned.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return result.get();
    }
}
