/*
 * Runs the sync and preload workers against the stub server through TestSupport and checks what
 * they leave in Room and in the image cache. The counts and ids asserted follow the stub catalog,
 * so changing that data changes these numbers. Database reads are wrapped in
 * TestSupport.background. Image checks poll while pumping the main looper.
 */
package com.example.unitv.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.Data;

import com.example.unitv.TestSupport;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.Category;
import com.example.unitv.model.VodStream;
import com.example.unitv.util.EpgHelper;
import com.example.unitv.util.ImageCacheManager;
import com.example.unitv.util.IptvSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SyncWorkersTest {

    /** D1 and D2: the streams and EPG sync against the stub fill Room, adult flags set. */
    @Test
    public void syncFillsChannelsMoviesSeriesAdultFlagsAndProgrammes() {
        Context context = TestSupport.signedInAndSynced();
        AppDatabase db = DatabaseManager.getInstance(context).getDatabase();
        TestSupport.background(() -> {
            assertEquals(7, db.liveStreamDao().getAll().size());
            assertEquals(6, db.liveStreamDao().getCountNonAdult());
            assertEquals(-1, db.liveStreamDao().getChannelPositionNonAdult(120));
            assertEquals(11, db.vodStreamDao().getAllNonAdult().size());
            assertNotNull(db.vodStreamDao().getByStreamId(1033));
            assertEquals(8, db.seriesDao().getAllNonAdult().size());
            for (VodStream kids : db.vodStreamDao().getKidsMovies(10)) assertEquals("32", kids.getCategoryId());
            for (Category c : db.categoryDao().getAll()) {
                // A category must be flagged adult exactly when its name starts with "Adultos";
                // the name is the assertion message, so a failure shows which category broke the
                // rule.
                assertEquals(c.getCategoryName(), c.getCategoryName().startsWith("Adultos"), c.isAdult());
            }
            String title = EpgHelper.getCurrentProgramTitle(db.epgEventDao().getEventsForChannel("canalum.br"));
            // This is the text the test treats as "no current programme"; any other title shows
            // that the EPG has an event for canalum.br covering the present moment.
            assertNotEquals("Sem informações de programa", title);
            assertTrue(db.epgEventDao().getEventsForChannel("noticias24.br").size() > 1);
            return null;
        });
    }

    /** The splash waits for SUCCEEDED or FAILED: a refused login must end in failure. */
    @Test
    public void wrongPasswordEndsInFailure() {
        Context context = TestSupport.init();
        TestSupport.signIn(context);
        // Only the stored password is changed after sign-in, so the workers' requests carry
        // credentials that the server refuses.
        new IptvSettings(context).setPassword("errada");
        assertTrue(TestSupport.runSync(context, SyncStreamsWorker.class) instanceof ListenableWorker.Result.Failure);
        assertTrue(TestSupport.runSync(context, SyncEpgWorker.class) instanceof ListenableWorker.Result.Failure);
    }

    /** D3: the preload workers fetch the posters and channel icons the database names. */
    @Test
    public void preloadWorkersFetchTheImagesTheDatabaseNames() throws Exception {
        Context context = TestSupport.signedInAndSynced();
        String poster = TestSupport.background(() -> DatabaseManager.getInstance(context).getDatabase()
                .vodStreamDao().getRecentMoviesNonAdult(1).get(0).getStreamIcon());
        // Glide's default disk cache folder under the app's cache directory; its file count stands
        // for how many images were written.
        File glideCache = new File(context.getCacheDir(), "image_manager_disk_cache");

        assertTrue(TestSupport.runWorker(context, PreloadFragmentImagesWorker.class, Data.EMPTY) instanceof ListenableWorker.Result.Success);
        // Success from the worker is seen before the cache is checked, so the poster's presence is
        // polled.
        waitFor(() -> ImageCacheManager.isImageCached(poster));
        // The count after the posters is the baseline, so the next check measures only what the
        // icon worker adds.
        int afterPosters = count(glideCache);
        assertTrue(TestSupport.runWorker(context, PreloadChannelIconsWorker.class, Data.EMPTY) instanceof ListenableWorker.Result.Success);
        waitFor(() -> count(glideCache) >= afterPosters + 6);
    }

    /**
     * Gives zero when the directory does not exist yet, since File.list returns null then.
     */
    private static int count(File dir) {
        String[] files = dir.list();
        return files == null ? 0 : files.length;
    }

    /**
     * Polls at most 200 times, idling the main looper and sleeping 25 ms between tries (about 5
     * s). It then asserts the condition once more, so a timeout fails the test instead of passing
     * silently.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.call());
    }
}
