package com.example.unitv.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.media3.common.text.Cue;
import androidx.media3.ui.SubtitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * DelayedSubtitleProcessor - Aplicar delay de legendas no Media3/ExoPlayer
 *
 * Com delay positivo, as cues recebidas são copiadas, agendadas via Handler
 * na thread principal e passadas à SubtitleView após o delay.
 */
public class DelayedSubtitleProcessor {

    private static final String TAG = "DelayedSubtitleProcessor";

    /**
     * This becomes null after release. Every setCues call below checks for that.
     */
    private SubtitleView subtitleView;
    /**
     * Bound to the main looper, so delayed cues are always handed to the view on the main thread.
     */
    private Handler handler;
    private float delaySeconds = 0f;  // Delay em segundos
    private List<DelayedCue> pendingCues = new ArrayList<>();

    /**
     * Cues agendadas para exibição com atraso
     */
    private static class DelayedCue {
        final List<Cue> cues;
        Runnable runnable;

        DelayedCue(List<Cue> cues) {
            // The list is copied so that later changes by the caller do not alter what is shown
            // when the delay ends.
            this.cues = new ArrayList<>(cues);
        }
    }

    public DelayedSubtitleProcessor(SubtitleView subtitleView) {
        this.subtitleView = subtitleView;
        this.handler = new Handler(Looper.getMainLooper());
        Log.d(TAG, "DelayedSubtitleProcessor created");
    }

    /**
     * Configura o delay de legendas
     *
     * @param delaySeconds Delay em segundos (pode ser negativo para adiantar)
     */
    public void setSubtitleDelay(float delaySeconds) {
        // Cues scheduled under the old delay are dropped and never shown.
        this.delaySeconds = delaySeconds;
        Log.d(TAG, "Subtitle delay set to: " + delaySeconds + "s");

        // Limpar cues pendentes ao mudar o delay
        clearPendingCues();
    }

    /**
     * Obtém o delay de legendas em segundos
     */
    public float getSubtitleDelay() {
        return delaySeconds;
    }

    /**
     * Processa e aplica delay às cues
     *
     * @param cues Lista de cues para processar
     */
    public void processCues(List<Cue> cues) {
        if (delaySeconds == 0f) {
            // Sem delay, exibir imediatamente
            if (subtitleView != null) {
                subtitleView.setCues(cues);
            }
        } else if (delaySeconds > 0) {
            // Delay positivo: agendar exibição futura
            long delayMs = (long) (delaySeconds * 1000);
            applyDelayedCues(cues, delayMs);
        } else {
            // Delay negativo: exibir agora (não pode voltar no tempo)
            if (subtitleView != null) {
                subtitleView.setCues(cues);
            }
        }
    }

    /**
     * Aplica as cues com delay
     *
     * @param cues Cues para exibir
     * @param delayMs Delay em milissegundos
     */
    private void applyDelayedCues(List<Cue> cues, long delayMs) {
        // A null list goes to the view at once, without the delay. An empty one, the update that
        // clears the cues, waits the same delay as the cues it clears.
        if (cues == null) {
            if (subtitleView != null) {
                subtitleView.setCues(cues);
            }
            return;
        }

        final DelayedCue delayedCue = new DelayedCue(cues);
        pendingCues.add(delayedCue);

        // Agendar display após delay
        delayedCue.runnable = () -> {
            // An entry that clearPendingCues already removed is skipped, even if its callback
            // still runs.
            if (pendingCues.contains(delayedCue)) {
                pendingCues.remove(delayedCue);
                if (subtitleView != null) {
                    subtitleView.setCues(delayedCue.cues);
                }
                Log.d(TAG, "Delayed subtitle displayed after " + delayMs + "ms");
            }
        };

        handler.postDelayed(delayedCue.runnable, delayMs);
        Log.d(TAG, "Subtitle scheduled for delay: " + delayMs + "ms");
    }

    /**
     * Limpa todas as cues pendentes
     */
    private void clearPendingCues() {
        // Every posted callback is removed before the list is cleared, so nothing scheduled
        // earlier reaches the view.
        for (DelayedCue delayed : pendingCues) {
            if (delayed.runnable != null) {
                handler.removeCallbacks(delayed.runnable);
            }
        }
        pendingCues.clear();
    }

    /**
     * Libera recursos
     */
    public void release() {
        clearPendingCues();
        subtitleView = null;
    }
}
