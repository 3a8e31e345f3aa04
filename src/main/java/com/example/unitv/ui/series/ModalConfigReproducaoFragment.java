/*
 * Declares only the callback contract through which a host screen hands this dialog its player,
 * track selector and subtitle view; the class adds nothing else to DialogFragment.
 */
package com.example.unitv.ui.series;

import androidx.fragment.app.DialogFragment;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.SubtitleView;

/**
 * Modal de configuração de reprodução. As telas de detalhe fornecem o player e a legenda por
 * meio de SubtitleSettingsProvider.
 */
public class ModalConfigReproducaoFragment extends DialogFragment {

    public interface SubtitleSettingsProvider {
        ExoPlayer getPlayer();

        DefaultTrackSelector getTrackSelector();

        SubtitleView getSubtitleView();

        void applySavedSubtitleSettings();
    }
}
