/*
 * Warms the image cache with a handful of posters for the movie, series and kids screens before
 * they are opened. doWork runs three helpers in a fixed order against one database handle: recent
 * non-adult movies, recent non-adult series, then kids movies, each limited to
 * MAX_IMAGES_PER_FRAGMENT rows. Each helper gathers the non-blank image URLs, hands them in one
 * call to ImageCacheManager.preloadImages, and catches its own errors, so a failing section
 * neither stops the others nor fails the worker. Cancellation is checked between sections.
 */
package com.example.unitv.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.Series;
import com.example.unitv.model.VodStream;
import com.example.unitv.util.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class PreloadFragmentImagesWorker extends Worker {
    private static final String TAG = "PreloadFragmentImagesWorker";
    /**
     * Passed as the row limit of each of the three queries, so at most 10 URLs go out per section
     * and 30 per run.
     */
    private static final int MAX_IMAGES_PER_FRAGMENT = 10; // Limit number of images to preload

    public PreloadFragmentImagesWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Log.d(TAG, "Starting fragment images preloading...");
            
            AppDatabase database = DatabaseManager.getInstance(getApplicationContext()).getDatabase();
            
            // Preload movies images
            preloadMoviesImages(database);
            
            // The flag is only read between sections, so a cancel during a section takes effect
            // once that section finishes; after the kids section there is no check, and the run
            // reports success.
            if (isStopped()) {
                Log.d(TAG, "Worker was cancelled during movies preload");
                return Result.failure();
            }
            
            // Preload series images
            preloadSeriesImages(database);
            
            if (isStopped()) {
                Log.d(TAG, "Worker was cancelled during series preload");
                return Result.failure();
            }
            
            // Preload kids content images
            preloadKidsImages(database);
            
            Log.d(TAG, "Fragment images preloading completed successfully");
            return Result.success();

        } catch (Exception e) {
            // Reached only by errors outside the helpers, such as getting the database, since each
            // helper catches its own.
            Log.e(TAG, "Error during fragment images preloading", e);
            return Result.failure();
        }
    }

    private void preloadMoviesImages(AppDatabase database) {
        try {
            Log.d(TAG, "Preloading movies images...");
            
            // Get recent movies (non-adult)
            List<VodStream> movies = database.vodStreamDao().getRecentMoviesNonAdult(MAX_IMAGES_PER_FRAGMENT);
            
            if (movies != null && !movies.isEmpty()) {
                List<String> iconUrls = new ArrayList<>();
                
                for (VodStream movie : movies) {
                    // Null rows and rows with a null, empty or whitespace-only icon are dropped,
                    // so the logged count is the number of URLs sent, which can be below the row
                    // count.
                    if (movie != null && movie.getStreamIcon() != null && !movie.getStreamIcon().trim().isEmpty()) {
                        iconUrls.add(movie.getStreamIcon());
                    }
                }
                
                if (!iconUrls.isEmpty()) {
                    ImageCacheManager.preloadImages(getApplicationContext(), iconUrls);
                    Log.d(TAG, "Preloaded " + iconUrls.size() + " movies images");
                }
            } else {
                Log.d(TAG, "No movies found for preloading");
            }
            
        } catch (Exception e) {
            // Logged as a warning and swallowed, so doWork moves on to the series section.
            Log.w(TAG, "Error preloading movies images", e);
        }
    }

    private void preloadSeriesImages(AppDatabase database) {
        try {
            Log.d(TAG, "Preloading series images...");
            
            // Get recent series (non-adult)
            List<Series> series = database.seriesDao().getRecentSeriesNonAdult(MAX_IMAGES_PER_FRAGMENT);
            
            if (series != null && !series.isEmpty()) {
                List<String> coverUrls = new ArrayList<>();
                
                for (Series serie : series) {
                    // Series use the cover field rather than a stream icon; the same null and
                    // blank filtering applies.
                    if (serie != null && serie.getCover() != null && !serie.getCover().trim().isEmpty()) {
                        coverUrls.add(serie.getCover());
                    }
                }
                
                if (!coverUrls.isEmpty()) {
                    ImageCacheManager.preloadImages(getApplicationContext(), coverUrls);
                    Log.d(TAG, "Preloaded " + coverUrls.size() + " series images");
                }
            } else {
                Log.d(TAG, "No series found for preloading");
            }
            
        } catch (Exception e) {
            // Swallowed so the kids section still runs.
            Log.w(TAG, "Error preloading series images", e);
        }
    }

    private void preloadKidsImages(AppDatabase database) {
        try {
            Log.d(TAG, "Preloading kids images...");
            
            // Get kids content
            List<VodStream> kidsContent = database.vodStreamDao().getKidsMovies(MAX_IMAGES_PER_FRAGMENT);
            
            if (kidsContent != null && !kidsContent.isEmpty()) {
                List<String> imageUrls = new ArrayList<>();
                
                for (VodStream content : kidsContent) {
                    if (content != null && content.getStreamIcon() != null && !content.getStreamIcon().trim().isEmpty()) {
                        imageUrls.add(content.getStreamIcon());
                    }
                }
                
                if (!imageUrls.isEmpty()) {
                    ImageCacheManager.preloadImages(getApplicationContext(), imageUrls);
                    Log.d(TAG, "Preloaded " + imageUrls.size() + " kids images");
                }
            } else {
                Log.d(TAG, "No kids movies found for preloading");
            }
            
        } catch (Exception e) {
            // Swallowed like the others; doWork still returns success after this section.
            Log.w(TAG, "Error preloading kids images", e);
        }
    }
}
