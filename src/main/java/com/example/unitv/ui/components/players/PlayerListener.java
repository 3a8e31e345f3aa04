/*
 * Callbacks for player events: readiness, errors, play and pause changes, buffering, idle,
 * bandwidth estimates, end of media and track changes.
 */
package com.example.unitv.ui.components.players;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.Tracks;

public interface PlayerListener {
    void onReady();

    void onPlayerError(PlaybackException error);

    void onIsPlayingChanged(boolean isPlaying);

    void onBuffering();

    void onIdle();

    void onBandwidthChanged(long bandwidth);

    void onEnded();

    void onTracksChanged(Tracks tracks);
}
