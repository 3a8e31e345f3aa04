package com.example.unitv.player;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.ui.SubtitleView;

import java.util.ArrayList;

/**
 * DelayedRenderersFactory - Factory para RenderersFactory com suporte a delay de legendas
 */
public class DelayedRenderersFactory extends DefaultRenderersFactory {

    /**
     * A DefaultRenderersFactory that also holds the subtitle offset and the
     * DelayedSubtitleProcessor. Once the processor is initialized, the text renderer's cues go
     * through it instead of straight to the player's listeners.
     */
    private static final String TAG = "DelayedRenderersFactory";

    private long subtitleOffsetMs = 0L;
    private SubtitleView subtitleView;
    private DelayedSubtitleProcessor subtitleProcessor;

    public DelayedRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected void buildTextRenderers(Context context, TextOutput output, Looper outputLooper,
            int extensionRendererMode, ArrayList<Renderer> out) {
        super.buildTextRenderers(context, cueGroup -> {
            if (subtitleProcessor != null) {
                subtitleProcessor.processCues(cueGroup.cues);
            } else {
                output.onCues(cueGroup);
            }
        }, outputLooper, extensionRendererMode, out);
    }

    /**
     * Configura o delay de legendas em milissegundos
     *
     * @param offsetMs Delay em ms (pode ser qualquer valor, incluindo negativo)
     */
    public void setSubtitleOffset(long offsetMs) {
        // The offset is stored even without a processor. initializeSubtitleProcessor applies it
        // later.
        this.subtitleOffsetMs = offsetMs;
        if (subtitleProcessor != null) {
            // Milliseconds become seconds: 1500 ms gives 1.5 s, and -250 ms gives -0.25 s.
            subtitleProcessor.setSubtitleDelay(offsetMs / 1000f);
            Log.d(TAG, "Delay de legendas atualizado: " + offsetMs + "ms");
        } else {
            Log.w(TAG, "Processador de legendas não inicializado");
        }
    }

    /**
     * Inicializa o processador de legendas com a SubtitleView
     */
    public void initializeSubtitleProcessor(SubtitleView subtitleView) {
        if (subtitleView != null) {
            this.subtitleView = subtitleView;
            this.subtitleProcessor = new DelayedSubtitleProcessor(subtitleView);
            // A zero offset is skipped because a new processor already starts at 0 s.
            if (subtitleOffsetMs != 0) {
                subtitleProcessor.setSubtitleDelay(subtitleOffsetMs / 1000f);
            }
            Log.d(TAG, "Processador de legendas inicializado");
        } else {
            Log.w(TAG, "SubtitleView inválida");
        }
    }

    /**
     * Obtém o delay de legendas atual em milissegundos
     */
    public long getSubtitleOffset() {
        return subtitleOffsetMs;
    }

    /**
     * Obtém o processador de legendas
     */
    public DelayedSubtitleProcessor getSubtitleProcessor() {
        return subtitleProcessor;
    }

    /**
     * Configura o delay de legendas em segundos
     *
     * @param delaySeconds Delay em segundos
     */
    public void setSubtitleDelay(float delaySeconds) {
        // Kept in milliseconds too, so initializeSubtitleProcessor applies this delay again.
        this.subtitleOffsetMs = (long) (delaySeconds * 1000);
        if (subtitleProcessor != null) {
            subtitleProcessor.setSubtitleDelay(delaySeconds);
            Log.d(TAG, "Subtitle delay configured: " + delaySeconds + "s");
        } else {
            Log.w(TAG, "DelayedSubtitleProcessor not available");
        }
    }

    /**
     * Obtém o delay de legendas em segundos
     *
     * @return Delay em segundos
     */
    public float getSubtitleDelay() {
        // After release, or before initialization, this reports 0 even if an offset was stored.
        return subtitleProcessor != null ? subtitleProcessor.getSubtitleDelay() : 0f;
    }

    /**
     * Libera recursos
     */
    public void release() {
        if (subtitleProcessor != null) {
            subtitleProcessor.release();
            // A later setSubtitleOffset only stores the value until initializeSubtitleProcessor
            // runs again.
            subtitleProcessor = null;
        }
    }
}
