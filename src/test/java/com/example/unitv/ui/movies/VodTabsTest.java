/*
 * Hosts each VOD tab fragment in a bare FragmentActivity over signed-in, synced Room data. The
 * tests wait for the sliders to fill, then click slider pages, posters and filter buttons and read
 * the intent each click starts. setUp destroys the HomeContentRepository instance and tearDown
 * destroys the host after every test. The D-pad tests run at a landscape TV size with touch mode
 * off. They press keys through press() and compare the view positions from places() before and
 * after focus moves, proving that focusing never shifts a card.
 */
package com.example.unitv.ui.movies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager2.widget.ViewPager2;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.VodStream;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.ui.highlights.HighlightsFragment;
import com.example.unitv.ui.kids.KidsFragment;
import com.example.unitv.ui.series.SerieActivityEspecifica;
import com.example.unitv.ui.series.SeriesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** V1–V3 and Destaques (V4): each tab, hosted as MainActivity hosts it, shows Room's titles and opens them. */
@RunWith(RobolectricTestRunner.class)
public class VodTabsTest {
    /**
     * The controller is kept so that tearDown can drive the host's lifecycle to destroy.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity host;

    @Before
    public void setUp() {
        Context context = TestSupport.signedInAndSynced();
        // HomeContentRepository is fetched through getInstance, and destroying it here keeps state
        // from an earlier test out of this test's fragments.
        HomeContentRepository.getInstance(context).destroy();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        host = controller.get();
    }

    /** A destroyed host ends its image retries, which would otherwise run into the next test's Glide. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private View show(Fragment fragment) {
        // commitNow attaches the fragment synchronously, so requireView works at once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.requireView();
    }

    private ViewPager2 sliderWithPages(View root, int id, int pages) {
        ViewPager2 slider = root.findViewById(id);
        // Waits until the adapter exists and reports exactly the expected number of pages.
        Idle.until("slider pages", () -> slider.getAdapter() != null && slider.getAdapter().getItemCount() == pages);
        return slider;
    }

    /** Clicks a view and returns the screen it asked to start. */
    private Intent click(View view) {
        view.performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // only once.
        return shadowOf(host).getNextStartedActivity();
    }

    private Intent clickFirstPage(ViewPager2 slider) {
        // ViewPager2's first child is the RecyclerView that holds its pages.
        RecyclerView pages = (RecyclerView) slider.getChildAt(0);
        // A page's view holder exists only after layout, so the test waits for it before clicking.
        Idle.until("first page laid out", () -> pages.findViewHolderForAdapterPosition(0) != null);
        return click(pages.findViewHolderForAdapterPosition(0).itemView);
    }

    private static void assertOpens(Class<?> screen, String extra, int id, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(id, intent.getIntExtra(extra, -1));
    }

    @Test
    public void moviesTabShowsRecentGeneralMoviesAndOpensThem() {
        View root = show(new MoviesFragment());
        // The 7 newest non-adult movies, no kids title among them.
        ViewPager2 slider = sliderWithPages(root, R.id.movie_slider, 5);
        assertOpens(MovieActivityEspecifica.class, "stream_id", 1001, clickFirstPage(slider));
        assertOpens(MovieActivityEspecifica.class, "stream_id", 1006, click(root.findViewById(R.id.poster_right_1_movies)));
        Intent all = click(root.findViewById(R.id.filter_todos_movies));
        assertEquals(VodTodosActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("vod", all.getStringExtra("content_type"));
    }

    @Test
    public void seriesTabShowsGeneralSeriesAndOpensThem() {
        View root = show(new SeriesFragment());
        ViewPager2 slider = sliderWithPages(root, R.id.series_slider, 5);
        assertOpens(SerieActivityEspecifica.class, "series_id", 2001, clickFirstPage(slider));
        // The first poster opens a series other than 2001, the one on the slider's first page.
        assertTrue(click(root.findViewById(R.id.poster_right_1_series)).getIntExtra("series_id", -1) > 2001);
        Intent all = click(root.findViewById(R.id.filter_genero_movies));
        assertEquals("series", all.getStringExtra("content_type"));
    }

    @Test
    public void kidsTabShowsKidsMoviesAndItsPostersOpenTheTitlesTheyShow() throws Exception {
        // Six older kids titles besides the stub's two, so posters 3-5 (list indices 5-7) have titles.
        List<VodStream> extra = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            VodStream v = new VodStream();
            v.setStreamId(9000 + i);
            v.setName("Infantil " + i);
            v.setCategoryId("32");
            v.setAdded(String.valueOf(1000 + i));
            extra.add(v);
        }
        // Room writes run off the main thread; joining the thread before the fragment is shown
        // guarantees the extra titles are stored.
        Thread insert = new Thread(() -> DatabaseManager.getInstance(host).getDatabase().vodStreamDao().insertAll(extra));
        insert.start();
        insert.join();
        View root = show(new KidsFragment());
        assertEquals(R.drawable.btn_kids,
                shadowOf(((android.widget.ImageView) root.findViewById(R.id.kids_image_2)).getDrawable()).getCreatedFromResId());
        ViewPager2 slider = sliderWithPages(root, R.id.kids_slider, 5);
        assertOpens(MovieActivityEspecifica.class, "stream_id", 1007, clickFirstPage(slider));
        // Newest first: 1007, 1008, 9006 ... 9001, so poster 3 shows and opens index 5.
        assertOpens(MovieActivityEspecifica.class, "stream_id", 9003, click(root.findViewById(R.id.kids_poster_3)));
        // This poster is not a title: it opens the full kids list.
        Intent all = click(root.findViewById(R.id.kids_poster_2));
        assertEquals(VodTodosActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("kids", all.getStringExtra("content_type"));
    }

    @Test
    public void highlightsCardsOpenFourDifferentNonAdultMovies() {
        View root = show(new HighlightsFragment());
        List<Integer> nonAdult = Arrays.asList(1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011);
        // Each poll clicks the left card, and loading counts as finished once the intent it starts
        // carries a stream id.
        Idle.until("highlights loaded", () -> click(root.findViewById(R.id.highlight_left)).hasExtra("stream_id"));
        Set<Integer> opened = new HashSet<>();
        for (int card : new int[]{R.id.highlight_left, R.id.highlight_center, R.id.highlight_top_right, R.id.highlight_bottom_right}) {
            opened.add(click(root.findViewById(card)).getIntExtra("stream_id", -1));
        }
        // Four distinct ids mean no two cards open the same movie.
        assertEquals(4, opened.size());
        assertTrue(nonAdult.containsAll(opened));
    }

    /**
     * A D-pad press as the view root handles it: the focused view's key handling, else a focus move
     * in the key's direction. Returns the id name of the focused view once the zoom has run.
     */
    private String press(int keyCode) {
        // dispatchKeyEvent returns true when the focused view or the activity handled the key;
        // only otherwise is focus moved by search, as the view root would do.
        if (!host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
            // focusSearch starts from the focused view; a null result means there is nothing in
            // that direction and focus stays where it is.
            View next = host.getWindow().getDecorView().findFocus().focusSearch(direction);
            if (next != null) next.requestFocus(direction);
        }
        // 300 ms lets the focus zoom finish before focus and positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return host.getResources().getResourceEntryName(host.getWindow().getDecorView().findFocus().getId());
    }

    private int id(String name) {
        return host.getResources().getIdentifier(name, "id", host.getPackageName());
    }

    /** Where each named view sits in its parent, as left,top pairs. */
    private String places(View root, String... names) {
        StringBuilder places = new StringBuilder();
        for (String name : names) {
            View view = root.findViewById(id(name));
            // getLeft and getTop ignore scale and translation, so a zoom done by scaling leaves
            // these values unchanged, while any layout shift changes them.
            places.append(view.getLeft()).append(',').append(view.getTop()).append(' ');
        }
        return places.toString();
    }

    private View showOnTv(Fragment fragment) {
        // Outside touch mode, requestFocus moves focus the way D-pad navigation does on a TV.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV has no touch screen
        View root = show(fragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return root;
    }

    private static final int RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
            UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN;

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-xhdpi")
    public void highlightsCardsKeepTheirPlaceWhenFocusedAndTheDpadReachesEachOnce() {
        View root = showOnTv(new HighlightsFragment());
        String[] cards = {"highlight_left", "highlight_center", "highlight_top_right", "highlight_bottom_right"};
        String before = places(root, cards);
        assertTrue(root.findViewById(R.id.highlight_left).requestFocus());
        assertEquals("highlight_center", press(RIGHT));
        assertEquals("highlight_top_right", press(RIGHT));
        assertEquals("highlight_bottom_right", press(DOWN));
        assertEquals("highlight_top_right", press(UP));
        assertEquals("highlight_center", press(LEFT));
        assertEquals("highlight_left", press(LEFT));
        // After the round trip every card must sit where it started.
        assertEquals(before, places(root, cards));
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-xhdpi")
    public void moviesAndSeriesSliderRightReachesThePostersThatKeepTheirPlace() {
        for (Fragment tab : new Fragment[]{new MoviesFragment(), new SeriesFragment()}) {
            String slider = tab instanceof MoviesFragment ? "movie_slider" : "series_slider";
            String poster1 = tab instanceof MoviesFragment ? "poster_right_1_movies" : "poster_right_1_series";
            View root = showOnTv(tab);
            sliderWithPages(root, id(slider), 5);
            String before = places(root, poster1, "poster_right_2");
            assertTrue(root.findViewById(id(slider)).requestFocus());
            assertEquals("poster_right_2", press(RIGHT)); // the column's middle, level with the slider's
            assertEquals(poster1, press(UP));
            assertEquals("poster_right_2", press(DOWN));
            // Below the lower poster is one of the filter buttons.
            assertTrue(press(DOWN).startsWith("filter_"));
            assertEquals("poster_right_2", press(UP));
            assertEquals(slider, press(LEFT));
            assertEquals(before, places(root, poster1, "poster_right_2"));
            // The tab is removed so the next loop's fragment is the only one on screen.
            host.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        }
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-xhdpi")
    public void kidsSliderKeepsFocusOnRightAndThePostersKeepTheirPlace() {
        View root = showOnTv(new KidsFragment());
        // Without the extra titles inserted, the kids slider has two pages.
        sliderWithPages(root, R.id.kids_slider, 2);
        String[] posters = new String[7];
        for (int i = 0; i < 7; i++) posters[i] = "kids_poster_" + (i + 2);
        String before = places(root, posters);
        assertTrue(root.findViewById(R.id.kids_slider).requestFocus());
        // RIGHT leaves focus on the kids slider instead of moving it to the posters.
        assertEquals("kids_slider", press(RIGHT));
        assertTrue(root.findViewById(R.id.kids_poster_2).requestFocus());
        // RIGHT walks kids_poster_3 to kids_poster_8 in order, and LEFT walks back to
        // kids_poster_2.
        for (int i = 1; i < 7; i++) assertEquals(posters[i], press(RIGHT));
        for (int i = 5; i >= 0; i--) assertEquals(posters[i], press(LEFT));
        assertEquals("kids_slider", press(UP));
        // Focus moves along the kids posters must not shift any of them.
        assertEquals(before, places(root, posters));
    }
}
