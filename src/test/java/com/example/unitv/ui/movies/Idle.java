/*
 * Polling helpers for the movie tests. until advances the main looper in 20 ms steps and sleeps 20
 * ms of real time between checks, failing after 20 s of real time with a message naming what it
 * waited for. selectedSubtitle scans the player's current track groups for the chosen text track.
 */
package com.example.unitv.ui.movies;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, its clock moving with real time, until a condition holds (background
 * threads and the stub answer meanwhile);
 * reads which subtitle language a player has selected.
 */
public final class Idle {
    private Idle() {}

    public static void until(String what, BooleanSupplier condition) {
        // The deadline is 20 s in nanoseconds; nanoTime is monotonic, so changes to the wall clock
        // cannot move it.
        long end = System.nanoTime() + 20_000_000_000L;
        while (System.nanoTime() < end) {
            // The player's threads keep time by the main looper's clock, so it moves as real time does
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after a looper step, so even a condition that is
            // already true costs one 20 ms step.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion failure, so the wait cannot end silently.
                throw new AssertionError(e);
            }
        }
        fail("Timed out waiting for: " + what);
    }

    /** The language of the selected subtitle track, or null when none is selected. */
    public static String selectedSubtitle(Player player) {
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            // The type check sits in the loop condition, so groups that are not text groups run no
            // iterations.
            for (int i = 0; group.getType() == C.TRACK_TYPE_TEXT && i < group.length; i++) {
                // The first selected text track wins; its language may itself be null.
                if (group.isTrackSelected(i)) return group.getTrackFormat(i).language;
            }
        }
        return null;
    }
}
