/*
 * Enqueues an hourly SyncFootballWorker under a fixed unique name; with KEEP, calling this again
 * while that work exists leaves the current schedule and its next run unchanged.
 */
package com.example.unitv.worker;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

/**
 * Agenda a sincronização periódica do futebol, uma única vez (nome único).
 */
public class SyncScheduler {
    private static final String FOOTBALL_SYNC_WORK = "football_sync_periodic";
    /**
     * One hour is above WorkManager's 15-minute minimum periodic interval.
     */
    private static final long FOOTBALL_SYNC_INTERVAL_HOURS = 1;

    public static void scheduleFootballSync(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                SyncFootballWorker.class, FOOTBALL_SYNC_INTERVAL_HOURS, TimeUnit.HOURS).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                FOOTBALL_SYNC_WORK, ExistingPeriodicWorkPolicy.KEEP, request);
    }
}
