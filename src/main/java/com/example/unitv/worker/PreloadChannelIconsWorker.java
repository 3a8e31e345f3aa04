/*
 * Warms the image cache with the icon of every non-adult live channel in the database, so channel
 * lists can show icons without waiting on the network. doWork reads the channel list once and
 * walks it in order, asking Glide for a 200x200 copy of each non-blank icon URL and logging
 * progress every BATCH_SIZE requests. Cancellation is checked before each channel, and an error on
 * one icon is logged and skipped.
 */
package com.example.unitv.worker;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.LiveStream;

import java.util.List;

public class PreloadChannelIconsWorker extends Worker {
    private static final String TAG = "PreloadChannelIconsWorker";
    private static final int BATCH_SIZE = 20; // Log progress every this many icons

    public PreloadChannelIconsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            Log.d(TAG, "Starting channel icon preloading...");
            
            // Get all channels from database
            AppDatabase database = DatabaseManager.getInstance(getApplicationContext()).getDatabase();
            List<LiveStream> allChannels = database.liveStreamDao().getAllStreamsNonAdult();
            
            // An empty or missing channel list is a success with nothing to do, not a failure, so
            // the work is not retried.
            if (allChannels == null || allChannels.isEmpty()) {
                Log.d(TAG, "No channels found for icon preloading");
                return Result.success();
            }

            Log.d(TAG, "Found " + allChannels.size() + " channels for icon preloading");
            
            RequestManager glideManager = Glide.with(getApplicationContext());
            int preloadedCount = 0;
            int batchCount = 0;
            
            for (int i = 0; i < allChannels.size(); i++) {
                // Checked once per channel, so a cancel takes effect within one iteration.
                if (isStopped()) {
                    Log.d(TAG, "Worker was cancelled, stopping icon preloading");
                    return Result.failure();
                }
                
                LiveStream channel = allChannels.get(i);
                String iconUrl = channel.getStreamIcon();
                
                // Null, empty and whitespace-only URLs are skipped and do not count toward
                // progress.
                if (iconUrl != null && !iconUrl.trim().isEmpty()) {
                    // Glide loads asynchronously, so the counters track requests handed to it, and
                    // a load that fails later is still counted; only a throw during the call
                    // itself reaches the catch below.
                    try {
                        // Preload the icon with optimized size for thumbnails
                        glideManager.load(iconUrl)
                                .override(200, 200) // Smaller size for channel icons
                                .preload();
                        
                        preloadedCount++;
                        // With 45 channels that all have icons, progress is logged at 20 and 40,
                        // and the last 5 appear only in the completion message.
                        batchCount++;
                        
                        // Log progress in batches
                        if (batchCount >= BATCH_SIZE) {
                            Log.d(TAG, "Preloaded " + preloadedCount + " of " + allChannels.size() + " icons...");
                            batchCount = 0;
                        }
                        
                    } catch (Exception e) {
                        Log.w(TAG, "Failed to preload icon for channel: " + channel.getName() + " - " + e.getMessage());
                    }
                }
            }

            Log.d(TAG, "Icon preloading completed. Successfully preloaded " + preloadedCount + " icons");
            return Result.success();

        } catch (Exception e) {
            Log.e(TAG, "Error during icon preloading", e);
            return Result.failure();
        }
    }
}
