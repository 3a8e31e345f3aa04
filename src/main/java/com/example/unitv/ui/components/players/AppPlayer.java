/*
 * Shared contract for playback backends: several ways to start playback, transport control and
 * seeking, track selection over media3 track groups, and lifecycle hooks named after activity
 * callbacks. A flag is set by cancelLifecycle and read back through needCancelLifecycle. Events
 * reach callers through a PlayerListener.
 */
package com.example.unitv.ui.components.players;

import android.view.View;

import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;

import java.util.List;

public interface AppPlayer {
    void play();

    void play(int streamId, String extension, String streamType);

    void play(String url);

    void pause();

    void stop();

    void release();

    void setPlayerListener(PlayerListener listener);

    void setPlayerView(View view);

    int getPlaybackState();

    boolean isPlaying();

    void seekTo(long position);

    long getCurrentPosition();

    long getDuration();

    void setTrackSelectionOverride(int trackType, TrackSelectionOverride override);

    void clearTrackSelections(int trackType);

    Tracks getCurrentTracks();

    List<Tracks.Group> getTrackGroups();

    void markAsCompleted();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void cancelLifecycle(boolean cancel);

    boolean needCancelLifecycle();
}
