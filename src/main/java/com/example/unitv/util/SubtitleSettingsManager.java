/*
 * Keeps three subtitle preferences in memory: a delay in seconds, a size index and a style index.
 * They are read from the private "subtitle_settings" SharedPreferences when the object is
 * constructed. Setters change only the in-memory value and notify the listener, and nothing is
 * written until saveSettings is called. applySettings turns the size index into a multiplier on
 * 18sp and the style index into a CaptionStyleCompat on a SubtitleView; the delay is only stored
 * and reported. Because the constructor loads before any listener can be set, a listener hears the
 * load-time values only if loadSettings is called again.
 */
package com.example.unitv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.SubtitleView;

public class SubtitleSettingsManager {
    private static final String TAG = "SubtitleSettingsManager";
    private static final String SUBTITLE_PREFS = "subtitle_settings";
    private static final String KEY_SUBTITLE_DELAY = "subtitle_delay";
    private static final String KEY_SUBTITLE_SIZE = "subtitle_size";
    private static final String KEY_SUBTITLE_STYLE = "subtitle_style";
    
    // Interface para notificar mudanças nas configurações
    public interface OnSettingsChangedListener {
        /**
         * Called with each raw value as it is stored, including indexes outside 0–2.
         */
        void onDelayChanged(float delay);
        void onSizeChanged(int sizeIndex);
        void onStyleChanged(int styleIndex);
    }
    
    private Context context;
    private OnSettingsChangedListener settingsChangedListener;
    
    // Configurações atuais
    private float subtitleDelay = 0.0f; // Delay em segundos
    private int subtitleSize = 1; // 0=pequeno, 1=médio, 2=grande
    private int subtitleStyle = 0; // 0=padrão, 1=contorno, 2=sombra
    
    public SubtitleSettingsManager(Context context) {
        this.context = context;
        loadSettings();
    }
    
    public void setOnSettingsChangedListener(OnSettingsChangedListener listener) {
        this.settingsChangedListener = listener;
    }
    
    /**
     * Carrega as configurações salvas
     */
    public void loadSettings() {
        SharedPreferences prefs = context.getSharedPreferences(SUBTITLE_PREFS, Context.MODE_PRIVATE);
        
        // The defaults apply when a key has never been saved: no delay, medium size (1) and the
        // default style (0).
        subtitleDelay = prefs.getFloat(KEY_SUBTITLE_DELAY, 0.0f);
        subtitleSize = prefs.getInt(KEY_SUBTITLE_SIZE, 1); // Médio por padrão
        subtitleStyle = prefs.getInt(KEY_SUBTITLE_STYLE, 0); // Padrão por padrão
        
        Log.d(TAG, "Configurações carregadas - Delay: " + subtitleDelay + "s, Size: " + subtitleSize + ", Style: " + subtitleStyle);
        
        // Notifica os listeners
        if (settingsChangedListener != null) {
            settingsChangedListener.onDelayChanged(subtitleDelay);
            settingsChangedListener.onSizeChanged(subtitleSize);
            settingsChangedListener.onStyleChanged(subtitleStyle);
        }
    }
    
    /**
     * Salva as configurações atuais
     */
    public void saveSettings() {
        SharedPreferences prefs = context.getSharedPreferences(SUBTITLE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        editor.putFloat(KEY_SUBTITLE_DELAY, subtitleDelay);
        editor.putInt(KEY_SUBTITLE_SIZE, subtitleSize);
        editor.putInt(KEY_SUBTITLE_STYLE, subtitleStyle);
        
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a later loadSettings in this process already sees the new values.
        editor.apply();
        
        Log.d(TAG, "Configurações salvas - Delay: " + subtitleDelay + "s, Size: " + subtitleSize + ", Style: " + subtitleStyle);
    }
    
    /**
     * Aplica as configurações em um SubtitleView
     */
    public void applySettings(SubtitleView subtitleView) {
        if (subtitleView == null) {
            Log.w(TAG, "SubtitleView é null, não é possível aplicar configurações");
            return;
        }
        
        // Any failure in the view calls is logged and swallowed, so the caller carries on with the
        // view in whatever state it reached.
        try {
            Log.d(TAG, "=== APLICANDO CONFIGURAÇÕES DE LEGENDA ===");
            Log.d(TAG, "Delay: " + subtitleDelay + "s, Size: " + subtitleSize + ", Style: " + subtitleStyle);
            
            // Aplica tamanho da legenda
            float textSizeMultiplier = getTextSizeForSetting(subtitleSize);
            // Size is fixed in scaled pixels from an 18sp base. Index 0 gives 14.4sp, 1 gives
            // 18sp, 2 gives 25.2sp, and any other value falls back to 18sp.
            subtitleView.setFixedTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 18 * textSizeMultiplier);
            Log.d(TAG, "Tamanho aplicado: " + (18 * textSizeMultiplier) + "sp");
            
            // Aplica estilo da legenda
            CaptionStyleCompat captionStyle = getStyleForSetting(subtitleStyle);
            subtitleView.setStyle(captionStyle);
            Log.d(TAG, "Estilo aplicado: " + subtitleStyle);
            
            // Força visibilidade e atualização
            subtitleView.setVisibility(android.view.View.VISIBLE);
            subtitleView.requestLayout();
            
            Log.d(TAG, "✅ Configurações de legenda aplicadas com sucesso");
            Log.d(TAG, "==========================================");
            
        } catch (Exception e) {
            Log.e(TAG, "❌ Erro ao aplicar configurações de legenda", e);
        }
    }
    
    /**
     * Unknown indexes map to the medium multiplier rather than failing, so a bad stored or set
     * value still gives readable text.
     */
    private float getTextSizeForSetting(int sizeSetting) {
        switch (sizeSetting) {
            case 0: // Pequeno
                return 0.8f;
            case 1: // Médio
                return 1.0f;
            case 2: // Grande
                return 1.4f;
            default:
                return 1.0f;
        }
    }
    
    /**
     * A new style object is built on each call. Style 0 is white with a black outline, style 1 is
     * yellow with a black outline, and style 2 is white on a black background with no edge. Any
     * other index uses the library default.
     */
    private CaptionStyleCompat getStyleForSetting(int styleSetting) {
        switch (styleSetting) {
            case 0: // Padrão
                return new CaptionStyleCompat(
                    Color.WHITE,           // Cor do texto
                    Color.TRANSPARENT,     // Cor de fundo
                    Color.TRANSPARENT,     // Cor da janela
                    CaptionStyleCompat.EDGE_TYPE_OUTLINE, // Tipo de borda
                    Color.BLACK,           // Cor da borda
                    Typeface.DEFAULT       // Typeface
                );
            case 1: // Contorno
                return new CaptionStyleCompat(
                    Color.YELLOW,          // Texto em amarelo
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_OUTLINE,
                    Color.BLACK,
                    Typeface.DEFAULT
                );
            case 2: // Sombra
                return new CaptionStyleCompat(
                    Color.WHITE,
                    Color.BLACK,           // Fundo preto para sombra
                    Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_NONE,
                    Color.TRANSPARENT,
                    Typeface.DEFAULT
                );
            default:
                return CaptionStyleCompat.DEFAULT;
        }
    }
    
    // Getters e Setters
    public float getSubtitleDelay() {
        return subtitleDelay;
    }
    
    /**
     * No range check is done and nothing is persisted here; call saveSettings to keep the change.
     */
    public void setSubtitleDelay(float delay) {
        this.subtitleDelay = delay;
        if (settingsChangedListener != null) {
            settingsChangedListener.onDelayChanged(delay);
        }
    }
    
    public int getSubtitleSize() {
        return subtitleSize;
    }
    
    /**
     * Any int is accepted; values outside 0–2 are stored and saved as they are, and they render as
     * medium size in applySettings.
     */
    public void setSubtitleSize(int size) {
        this.subtitleSize = size;
        if (settingsChangedListener != null) {
            settingsChangedListener.onSizeChanged(size);
        }
    }
    
    public int getSubtitleStyle() {
        return subtitleStyle;
    }
    
    /**
     * Values outside 0–2 are kept as they are and render with CaptionStyleCompat.DEFAULT in
     * applySettings.
     */
    public void setSubtitleStyle(int style) {
        this.subtitleStyle = style;
        if (settingsChangedListener != null) {
            settingsChangedListener.onStyleChanged(style);
        }
    }
}
