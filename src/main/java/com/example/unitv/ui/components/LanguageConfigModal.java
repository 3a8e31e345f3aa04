package com.example.unitv.ui.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.leanback.widget.HorizontalGridView;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.example.unitv.R;
import com.example.unitv.model.TrackItem;
import com.example.unitv.player.DelayedRenderersFactory;
import com.example.unitv.ui.components.players.AppPlayer;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.movies.TrackSelectionAdapter;
import com.example.unitv.util.SubtitleSettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Modal para configuração de idiomas e legendas com dados do ExoPlayer
 */
public class LanguageConfigModal {
    private static final String TAG = "LanguageConfigModal";

    // Flag para controlar quando estamos atualizando
    private boolean isUpdatingTracks = false;
    /**
     * Minimum gap in milliseconds between two accepted clicks, checked by isClickAllowed; only the
     * size and style buttons go through that check, so the delay buttons are not throttled.
     */
    private static final long CLICK_TIME_INTERVAL = 300; // Intervalo mínimo entre cliques em ms
    /**
     * Time of the last accepted click, shared by all six size and style buttons, so a style click
     * within 300 ms of an accepted size click is dropped as well.
     */
    private long lastClickTime = 0;

    // Context e player
    private Context context;
    /**
     * Replaced by updatePlayer. While null, updateModalWithCurrentSettings shows placeholder items
     * and both selection methods only log an error.
     */
    private AppPlayer appPlayer;
    /**
     * Supplies the SubtitleView that applySubtitleSettings restyles, and takes focus back when the
     * modal is hidden.
     */
    private PlayerView playerView;
    /**
     * Holds the delay in seconds plus the size and style codes; every settings click writes to it
     * and then calls saveSettings.
     */
    private SubtitleSettingsManager subtitleSettingsManager;
    /**
     * Null until setDelayedRenderersFactory is called; while null, applySubtitleDelay does
     * nothing, so delay clicks only store the value and update the text.
     */
    private DelayedRenderersFactory delayedRenderersFactory;

    // Views principais
    private View modalView;
    /**
     * One-row grids fed by audioAdapter and subtitleAdapter; their key listeners move focus
     * between them with DPAD up and down.
     */
    private HorizontalGridView audioTracksGrid;
    private HorizontalGridView subtitleTracksGrid;

    // Views de controle de legendas
    private View btnDecreaseDelay;
    private View btnIncreaseDelay;
    private View btnResetDelay;
    private TextView txtDelayValue;

    // Containers e views para tamanho de legendas
    private View subtitleSizeSmall;
    private View subtitleSizeNormal;
    private View subtitleSizeLarge;


    // Containers e views para estilo de legendas
    private View subtitleStyleWhite;
    private View subtitleStyleYellow;
    private View subtitleStyleBlackBg;

    // Faixas e seleções mantidas em memória
    private List<TrackItem> savedAudioTracks = new ArrayList<>();
    private List<TrackItem> savedSubtitleTracks = new ArrayList<>();
    /**
     * Compared with the display text built in updateAudioOptions, such as "Português 5.1", not
     * with a language code; null or empty means there is no saved choice.
     */
    private String selectedAudioTrack = null;
    /**
     * Compared with a subtitle track's label in updateSubtitleOptions; null or empty means there
     * is no saved choice.
     */
    private String selectedSubtitleTrack = null;

    /**
     * Taken from the player only when it is an ExoPlayer; otherwise it stays null, or after
     * updatePlayer it keeps the previous player's selector.
     */
    protected DefaultTrackSelector trackSelector;

    // Adapters
    protected TrackSelectionAdapter audioAdapter;
    protected TrackSelectionAdapter subtitleAdapter;

    /**
     * Construtor
     */
    public LanguageConfigModal(Context context, AppPlayer appPlayer, PlayerView playerView,
            SubtitleSettingsManager subtitleSettingsManager) {
        this.context = context;
        this.appPlayer = appPlayer;
        this.playerView = playerView;
        this.subtitleSettingsManager = subtitleSettingsManager;

        // The cast throws ClassCastException if the ExoPlayer's track selector is some other
        // TrackSelector type; any player that is not an ExoPlayer leaves trackSelector null.
        if (appPlayer instanceof ExoPlayer) {
            this.trackSelector = (DefaultTrackSelector) ((ExoPlayer) appPlayer).getTrackSelector();
        }
    }

    /**
     * Verifica se um clique deve ser permitido (debounce)
     */
    private boolean isClickAllowed() {
        // Example: after an accepted click at 1000 ms, a click at 1200 ms gives 200 < 300 and is
        // refused without moving lastClickTime, so a click at 1300 ms is accepted and becomes the
        // new reference.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < CLICK_TIME_INTERVAL) {
            return false; // Ignora o clique se estiver muito rápido
        }
        lastClickTime = currentTime;
        return true;
    }

    /**
     * Inicializa o modal com a view fornecida
     */
    public void initialize(View modalView) {
        // The view is stored before the null check, so a null argument clears modalView and leaves
        // show(), hide() and isVisible() inert.
        this.modalView = modalView;

        if (modalView == null) {
            Log.e(TAG, "❌ Modal view é null");
            return;
        }

        Log.d(TAG, "🔧 Inicializando LanguageConfigModal");

        // The order matters. initializeViews fills the fields the later steps null-check, the grid
        // setups create the adapters that the track loaders need, and setupModalControls looks up
        // its targets inside modalView.
        initializeViews();
        initializeAudioControls();
        initializeSubtitleControls();
        initializeSubtitleSettings();
        setupModalControls();

        Log.d(TAG, "✅ LanguageConfigModal inicializado com sucesso");
    }

    /**
     * Inicializa as views
     */
    private void initializeViews() {
        // Grids principais
        audioTracksGrid = modalView.findViewById(R.id.audio_tracks_grid);
        // Each view is looked up once by id; an id missing from the layout leaves its field null,
        // and the matching setup step then skips it.
        subtitleTracksGrid = modalView.findViewById(R.id.subtitle_tracks_grid);

        // Controles de delay de legenda
        btnDecreaseDelay = modalView.findViewById(R.id.imageView38);
        btnIncreaseDelay = modalView.findViewById(R.id.imageView39);
        txtDelayValue = modalView.findViewById(R.id.txt_sub_0s_refit);
        btnResetDelay = modalView.findViewById(R.id.textView34);

        // Views de tamanho de legendas
        subtitleSizeSmall = modalView.findViewById(R.id.subtitle_size_small);
        subtitleSizeNormal = modalView.findViewById(R.id.subtitle_size_normal);
        subtitleSizeLarge = modalView.findViewById(R.id.subtitle_size_large);

        // Views de estilo de legendas
        subtitleStyleWhite = modalView.findViewById(R.id.subtitle_style_white);
        subtitleStyleYellow = modalView.findViewById(R.id.subtitle_style_yellow);
        subtitleStyleBlackBg = modalView.findViewById(R.id.subtitle_style_black_bg);
    }

    /**
     * Inicializa controles de áudio
     */
    private void initializeAudioControls() {
        if (audioTracksGrid != null) {
            Log.d(TAG, "🎵 Configurando grid de áudio");

            // Height and spacing are passed to the grid as raw numbers, with no density conversion
            // in this code.
            audioTracksGrid.setNumRows(1);
            audioTracksGrid.setRowHeight(50);
            audioTracksGrid.setHorizontalSpacing(16);

            // A tapped item goes straight to selectAudioTrack as the same TrackItem object; the
            // position argument is not used.
            audioAdapter = new TrackSelectionAdapter((trackItem, position) -> {
                selectAudioTrack(trackItem);
            });

            audioTracksGrid.setAdapter(audioAdapter);

            // Carregar faixas de áudio salvas
            loadSavedAudioTracks();

          

            // Adicionar listener para navegação para baixo
            audioTracksGrid.setOnKeyListener((v, keyCode, event) -> {
                // Only key-down events are handled, so one press moves focus once; key-up events
                // fall through unhandled.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                switch (keyCode) {
                    // DPAD down is consumed only when the subtitle grid exists; otherwise
                    // returning false leaves the key to the framework's own focus search.
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Navegar para a seção de Legendas
                        if (subtitleTracksGrid != null) {
                            subtitleTracksGrid.requestFocus();
                            return true;
                        }
                        break;
                }
                return false;
            });
        }
    }

    /**
     * Inicializa controles de legenda
     */
    private void initializeSubtitleControls() {
        if (subtitleTracksGrid != null) {
            Log.d(TAG, "📝 Configurando grid de legendas");

            subtitleTracksGrid.setNumRows(1);
            subtitleTracksGrid.setRowHeight(50);
            subtitleTracksGrid.setHorizontalSpacing(16);

            // A tapped item goes straight to selectSubtitleTrack, including the 'Desabilitado'
            // entry, which that method treats as turning subtitles off.
            subtitleAdapter = new TrackSelectionAdapter((trackItem, position) -> {
                selectSubtitleTrack(trackItem);
            });

            subtitleTracksGrid.setAdapter(subtitleAdapter);

            // Carregar legendas salvas
            loadSavedSubtitleTracks();

           

            // Adicionar listener para navegação para cima
            subtitleTracksGrid.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return false;

                switch (keyCode) {
                    // DPAD up is consumed only when the audio grid exists; every other key, and
                    // key-up events, are left to default handling.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // Navegar para a seção de Áudio
                        if (audioTracksGrid != null) {
                            audioTracksGrid.requestFocus();
                            return true;
                        }
                        break;
                }
                return false;
            });
        }
    }

    /**
     * Inicializa configurações de legenda
     */
    private void initializeSubtitleSettings() {
        // The size and style setups end by painting their icons from subtitleSettingsManager, and
        // the style one reads it directly, so the manager must be non-null when initialize runs.
        setupSubtitleDelayControls();
        setupSubtitleSizeControls();
        setupSubtitleStyleControls();
    }

    /**
     * Configura controles de delay de legenda
     */
    private void setupSubtitleDelayControls() {
        if (btnDecreaseDelay != null) {
            btnDecreaseDelay.setOnClickListener(v -> {
                // The stored value is read fresh on each click, so clicks accumulate in 0.5 s
                // steps, clamped at -5 s: from -4.8 the result -5.3 becomes -5.0.
                float currentDelay = subtitleSettingsManager.getSubtitleDelay();
                float newDelay = currentDelay - 0.5f; // Diminuir em incrementos de 0.5s

                if (newDelay < -5.0f)
                    newDelay = -5.0f; // Limitar a -5s

                // Order: store the value, persist it, refresh the text, hand the delay to the
                // renderer through applySubtitleDelay, then restyle the SubtitleView.
                subtitleSettingsManager.setSubtitleDelay(newDelay);
                subtitleSettingsManager.saveSettings();
                updateSubtitleUI();
                applySubtitleDelay();
                applySubtitleSettings(); // Aplicar configurações imediatamente

                Log.d(TAG, "Delay diminuído para: " + newDelay + "s");
            });
        }

        if (btnIncreaseDelay != null) {
            btnIncreaseDelay.setOnClickListener(v -> {
                float currentDelay = subtitleSettingsManager.getSubtitleDelay();
                // Mirror of the decrease button: 4.8 + 0.5 = 5.3 is clamped to 5.0, so the delay
                // stays within -5 to 5 seconds.
                float newDelay = currentDelay + 0.5f; // Aumentar em incrementos de 0.5s

                if (newDelay > 5.0f)
                    newDelay = 5.0f; // Limitar a 5s

                subtitleSettingsManager.setSubtitleDelay(newDelay);
                subtitleSettingsManager.saveSettings();
                updateSubtitleUI();
                applySubtitleDelay();
                applySubtitleSettings(); // Aplicar configurações imediatamente

                Log.d(TAG, "Delay aumentado para: " + newDelay + "s");
            });
        }

        if (btnResetDelay != null) {
            btnResetDelay.setOnClickListener(v -> {
                // Reset writes exactly zero, which updateSubtitleUI shows as "0.0s", or "0,0s" in
                // a locale that uses a comma.
                subtitleSettingsManager.setSubtitleDelay(0.0f);
                subtitleSettingsManager.saveSettings();
                updateSubtitleUI();
                applySubtitleDelay();
                applySubtitleSettings(); // Aplicar configurações imediatamente

                Log.d(TAG, "Delay resetado para 0.0s");
            });
        }
    }

    /**
     * Configura controles de tamanho de legendas
     */
    private void setupSubtitleSizeControls() {
        // Configurar listeners para os botões de tamanho
        if (subtitleSizeSmall != null) {

            // Configurar listener do container para pequeno
            subtitleSizeSmall.setOnClickListener(v -> {
                // Verificar se o clique está habilitado
                if (!isClickAllowed()) {
                    return;
                }

                Log.d(TAG, "Clicado botão tamanho pequeno");
                // Size codes 0, 1 and 2 are the only values that updateSizeSelection and
                // loadTracks test; any other value would leave every option drawn as unselected.
                subtitleSettingsManager.setSubtitleSize(0); // 0 = Pequeno
                subtitleSettingsManager.saveSettings();
                updateSizeSelection();
                applySubtitleSettings();
                Log.d(TAG, "Tamanho alterado para: Pequeno");
            });
        }

        if (subtitleSizeNormal != null) {

            subtitleSizeNormal.setOnClickListener(v -> {
                // Verificar se o clique está habilitado
                if (!isClickAllowed()) {
                    return;
                }

                Log.d(TAG, "Clicado botão tamanho normal");
                subtitleSettingsManager.setSubtitleSize(1); // 1 = Normal
                subtitleSettingsManager.saveSettings();
                updateSizeSelection();
                applySubtitleSettings();
                Log.d(TAG, "Tamanho alterado para: Normal");
            });
        }

        if (subtitleSizeLarge != null) {

            subtitleSizeLarge.setOnClickListener(v -> {
                // Verificar se o clique está habilitado
                if (!isClickAllowed()) {
                    return;
                }

                Log.d(TAG, "Clicado botão tamanho grande");
                subtitleSettingsManager.setSubtitleSize(2); // 2 = Grande
                subtitleSettingsManager.saveSettings();
                updateSizeSelection();
                applySubtitleSettings();
                Log.d(TAG, "Tamanho alterado para: Grande");
            });
        }

        // Atualizar a seleção inicial
        updateSizeSelection();
    }

    /**
     * Configura controles de estilo de legendas
     */
    private void setupSubtitleStyleControls() {
        // Configurar listeners para os botões de estilo
        if (subtitleStyleWhite != null) {
            subtitleStyleWhite.setOnClickListener(v -> {
                // Verificar se o clique está habilitado
                if (!isClickAllowed()) {
                    return;
                }

                Log.d(TAG, "Clicado botão estilo branco");
                // Style codes 0, 1 and 2 are what updateStyleSelection tests; the visual effect
                // comes from subtitleSettingsManager.applySettings, reached through
                // applySubtitleSettings.
                subtitleSettingsManager.setSubtitleStyle(0); // 0 = Branco
                subtitleSettingsManager.saveSettings();
                updateStyleSelection();
                applySubtitleSettings();
                Log.d(TAG, "Estilo alterado para: Branco");
            });
        }

        if (subtitleStyleYellow != null) {
            subtitleStyleYellow.setOnClickListener(v -> {
                // Verificar se o clique está habilitado
                if (!isClickAllowed()) {
                    return;
                }

                Log.d(TAG, "Clicado botão estilo amarelo");
                subtitleSettingsManager.setSubtitleStyle(1); // 1 = Amarelo
                subtitleSettingsManager.saveSettings();
                updateStyleSelection();
                applySubtitleSettings();
                Log.d(TAG, "Estilo alterado para: Amarelo");
            });
        }

        if (subtitleStyleBlackBg != null) {
            subtitleStyleBlackBg.setOnClickListener(v -> {
                // Verificar se o clique está habilitado
                if (!isClickAllowed()) {
                    return;
                }

                Log.d(TAG, "Clicado botão estilo fundo preto");
                subtitleSettingsManager.setSubtitleStyle(2); // 2 = Fundo Preto
                subtitleSettingsManager.saveSettings();
                updateStyleSelection();
                applySubtitleSettings();
                Log.d(TAG, "Estilo alterado para: Fundo preto");
            });
        }

        // Atualizar seleção visual inicial
        updateStyleSelection();
    }

    /**
     * Configura controles do modal
     */
    private void setupModalControls() {
        // Botão de fechar
        TextView closeButton = modalView.findViewById(R.id.textView33);
        // The close control and the background both go through hide(), which also returns focus to
        // the player view.
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> hide());
        }

        // Clique no fundo fecha o modal
        View modalBg = modalView.findViewById(R.id.modal_idiomas_bg_refit);
        if (modalBg != null) {
            modalBg.setOnClickListener(v -> {
                // Se o clique foi diretamente no fundo (não em seus filhos)
                if (v == modalBg) {
                    hide();
                }
            });
        }
    }

    /**
     * Mostra o modal
     */
    public void show() {
        // Does nothing until initialize has stored a non-null view.
        if (modalView != null) {
            Log.d(TAG, "🟢 Exibindo modal de configuração");

            modalView.setVisibility(View.VISIBLE);
            // bringToFront reorders the modal above its siblings in the parent, so it draws over
            // the player view.
            modalView.bringToFront();

            // The track lists are rebuilt on every show, so they follow the media that is playing
            // now rather than what was present at initialize.
            loadTracks();

            // Garantir que as seleções representem os valores atuais
            updateSubtitleUI();
            updateSizeSelection();
            updateStyleSelection();

            // Aplicar foco automático no grid de áudio
            if (audioTracksGrid != null) {
                // Focus is requested in a posted runnable, so it runs after the layout pass that
                // the visibility change queues.
                audioTracksGrid.post(() -> {
                    audioTracksGrid.requestFocus();
                });
            }

            Log.d(TAG, "✅ Modal exibido com sucesso");
        }
    }
    
    /**
     * Configura o controle de foco do modal
     */
    private void setupFocusControl() {
        // Keeps focus inside the visible modal. If the root loses focus, a posted runnable
        // refocuses the first visible grid in the order audio, then subtitles, and falls back to
        // the root itself.
        if (modalView != null) {
            // Adicionar listener de foco para o modal
            modalView.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus && isVisible()) {
                    // Se o modal perdeu o foco mas está visível, readquirir o foco para um elemento específico
                    v.post(() -> {
                        // Dar foco ao primeiro grid visível
                        if (audioTracksGrid != null && audioTracksGrid.getVisibility() == View.VISIBLE) {
                            audioTracksGrid.requestFocus();
                        } else if (subtitleTracksGrid != null && subtitleTracksGrid.getVisibility() == View.VISIBLE) {
                            subtitleTracksGrid.requestFocus();
                        } else {
                            // Fallback para o próprio modal se nenhum grid estiver disponível
                            v.requestFocus();
                        }
                    });
                }
            });
            
            // Adicionar listeners para os grids
            if (audioTracksGrid != null) {
                // When the audio grid loses focus, modalView.findFocus() looks for the new holder
                // inside the modal. A null result, meaning focus left the modal, does nothing; any
                // holder other than the subtitle grid object makes the audio grid take focus back.
                audioTracksGrid.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus && isVisible()) {
                        // Verificar se o foco foi para o grid de legendas
                        View focusedView = modalView.findFocus();
                        if (focusedView != null && focusedView != subtitleTracksGrid) {
                            v.post(() -> v.requestFocus());
                        }
                    }
                });
            }
            
            if (subtitleTracksGrid != null) {
                // Same rule the other way round: the subtitle grid pulls focus back unless
                // findFocus returns null or the audio grid object itself.
                subtitleTracksGrid.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus && isVisible()) {
                        // Verificar se o foco foi para o grid de áudio
                        View focusedView = modalView.findFocus();
                        if (focusedView != null && focusedView != audioTracksGrid) {
                            v.post(() -> v.requestFocus());
                        }
                    }
                });
            }
        }
    }

    /**
     * Oculta o modal
     */
    public void hide() {
        // GONE makes isVisible() false, which also stops the focus-keeping listeners from acting.
        if (modalView != null) {
            modalView.setVisibility(View.GONE);

            // Remover listener de teclas
            modalView.setOnKeyListener(null);

            // Restaurar o foco para o player após fechar o modal
            if (playerView != null) {
                // Focus returns to the player view so that D-pad keys reach the player after the
                // modal closes.
                playerView.requestFocus();
            }

            Log.d(TAG, "Modal de configuração ocultado");
        }
    }

    /**
     * Atualiza o modal com as faixas atuais do ExoPlayer
     */
    public void updateModalWithCurrentSettings() {
        // Only STATE_READY and STATE_ENDED reach the track reading below; a null player,
        // STATE_IDLE or STATE_BUFFERING gets the placeholder lists instead.
        if (appPlayer == null) {
            Log.w(TAG, "Player não disponível, usando dados de fallback");
            updateWithFallbackData();
            return;
        }

        // Verificar se o player já está pronto
        if (appPlayer.getPlaybackState() == Player.STATE_IDLE ||
                appPlayer.getPlaybackState() == Player.STATE_BUFFERING) {
            Log.d(TAG, "Player ainda não pronto (state: " + appPlayer.getPlaybackState() + "), usando dados de fallback");
            updateWithFallbackData();
            return;
        }

        try {
            // Obter faixas atuais do player
            Tracks tracks = appPlayer.getCurrentTracks();

            Log.d(TAG, "=== ATUALIZANDO MODAL ===");
            Log.d(TAG, "Estado do player: " + appPlayer.getPlaybackState());
            Log.d(TAG, "Total de grupos: " + tracks.getGroups().size());

            // Contar os grupos de faixas disponíveis
            int audioGroupCount = 0;
            int subtitleGroupCount = 0;

            // Counts groups, not tracks: one audio group that holds three languages counts as 1.
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() == C.TRACK_TYPE_AUDIO) {
                    audioGroupCount++;
                    Log.d(TAG, "Grupo de áudio encontrado com " + group.length + " faixas");
                }
                if (group.getType() == C.TRACK_TYPE_TEXT) {
                    subtitleGroupCount++;
                    Log.d(TAG, "Grupo de legendas encontrado com " + group.length + " faixas");
                }
            }

            Log.d(TAG, "Faixas encontradas - Áudio: " + audioGroupCount + ", Legendas: " + subtitleGroupCount);

            // Se não há faixas e o player está pronto, pode ser um problema de timing
            if (audioGroupCount == 0 && subtitleGroupCount == 0
                    && appPlayer.getPlaybackState() == Player.STATE_READY) {
                // When READY shows no audio or text group, the adapters are left untouched and
                // loadTracks runs again 1000 ms later on the main thread; its flag is clear by
                // then. STATE_ENDED with no groups skips this block, so the builders below show
                // only the placeholder audio item and 'Desabilitado'.
                Log.d(TAG, "⚠️ Nenhuma faixa encontrada com player pronto, tentando recarregar...");

                // Tentar recarregar após um delay
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    loadTracks();
                }, 1000);
                return;
            }

            // Atualizar opções de idioma de áudio
            updateAudioOptions(tracks);

            // Atualizar opções de legendas
            updateSubtitleOptions(tracks);

            Log.d(TAG, "✅ Modal atualizado com sucesso");
            Log.d(TAG, "=======================");

        } catch (Exception e) {
            // Any exception while reading tracks or building items replaces both lists with the
            // placeholders.
            Log.e(TAG, "❌ Erro ao atualizar modal com configurações atuais", e);
            updateWithFallbackData();
        }
    }

    /**
     * Atualiza o modal com dados de fallback quando o player não está disponível
     */
    private void updateWithFallbackData() {
        // Builds one audio entry (index 0, language "original", selected) and one selected
        // 'Desabilitado' subtitle entry; each part is skipped when its adapter was never created
        // because the grid was not found.
        Log.d(TAG, "Usando dados de fallback para áudio e legenda");

        // Dados de fallback para áudio
        if (audioAdapter != null) {
            List<TrackItem> audioOptions = new ArrayList<>();
            audioOptions.add(new TrackItem(0, "Áudio Principal", "original", true));
            audioAdapter.updateTracks(audioOptions);
            Log.d(TAG, "Dados de fallback para áudio aplicados");
        }

        // Dados de fallback para legenda
        if (subtitleAdapter != null) {
            List<TrackItem> subtitleOptions = new ArrayList<>();
            subtitleOptions.add(new TrackItem("Desabilitado", true, C.TRACK_TYPE_TEXT));
            subtitleAdapter.updateTracks(subtitleOptions);
            Log.d(TAG, "Dados de fallback para legenda aplicados");
        }
    }

    /**
     * Atualiza opções de áudio a partir das faixas do player
     */
    protected void updateAudioOptions(Tracks tracks) {
        // Needs initializeAudioControls to have created the adapter; before that, nothing is
        // built.
        if (audioAdapter == null) {
            return;
        }

        List<TrackItem> audioOptions = new ArrayList<>();

        // Verificar se temos áudio salvo na memória
        String savedAudioTrack = getSavedAudioTrack();
        // An empty saved value counts as no saved value, so it never matches a built label.
        boolean hasSavedAudio = savedAudioTrack != null && !savedAudioTrack.isEmpty();

        Log.d(TAG, "=== ATUALIZANDO FAIXAS DE ÁUDIO ===");

        boolean hasAudioGroup = false;

        // trackIndex restarts at 0 in each audio group, so two groups can give items with the same
        // index; the TrackGroup kept on each item tells them apart when selecting.
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_AUDIO) {
                hasAudioGroup = true;
                Log.d(TAG, "Grupo de áudio encontrado com " + group.length + " faixas");

                // Iterar pelas faixas do grupo
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    Format format = group.getTrackFormat(trackIndex);
                    boolean isSelected = group.isTrackSelected(trackIndex);

                    // Obter informações da faixa
                    String language = format.language != null && !format.language.isEmpty() ? format.language : "und";
                    String label = format.label != null && !format.label.isEmpty() ? format.label
                            : "Áudio " + (trackIndex + 1);

                    // Formatar texto do áudio
                    StringBuilder languageText = new StringBuilder();

                    // Adicionar idioma
                    if (language.equalsIgnoreCase("pt") || language.equalsIgnoreCase("por")) {
                        languageText.append("Português");
                    } else if (language.equalsIgnoreCase("en") || language.equalsIgnoreCase("eng")) {
                        languageText.append("Inglês");
                    } else if (language.equalsIgnoreCase("es") || language.equalsIgnoreCase("spa")) {
                        languageText.append("Espanhol");
                    } else if (!language.equals("und")) {
                        languageText.append(language.toUpperCase());
                    } else {
                        languageText.append(label);
                    }

                    // Adicionar informações de canais se disponíveis
                    if (format.channelCount > 0) {
                        if (format.channelCount == 6) {
                            languageText.append(" 5.1");
                        } else if (format.channelCount == 8) {
                            languageText.append(" 7.1");
                        } else if (format.channelCount == 2) {
                            languageText.append(" Estéreo");
                        } else {
                            languageText.append(" ").append(format.channelCount).append("ch");
                        }
                    }

                    // Verificar se esta faixa está salva
                    boolean isTrackSelected = isSelected ||
                            (hasSavedAudio && languageText.toString().equals(savedAudioTrack));

                    // Armazenar o TrackGroup junto com o item
                    TrackGroup trackGroup = group.getMediaTrackGroup();
                    TrackItem audioItem = new TrackItem(trackIndex, languageText.toString(), language, isTrackSelected,
                            trackGroup);

                    // Se a faixa estiver salva mas não está selecionada no player, selecioná-la
                    if (hasSavedAudio &&
                            languageText.toString().equals(savedAudioTrack) &&
                            !isSelected) {
                        new Handler(Looper.getMainLooper()).post(() -> {
                            selectAudioTrack(audioItem);
                        });
                    }

                    audioOptions.add(audioItem);

                    Log.d(TAG, String.format("Faixa %d: %s (selecionada: %b, idioma: %s, canais: %d, bitrate: %d)",
                            trackIndex, languageText.toString(), isSelected, language,
                            format.channelCount, format.bitrate));
                }
            }
        }

        // An empty result, including an audio group with no tracks, is replaced by the same
        // placeholder entry that updateWithFallbackData uses.
        if (!hasAudioGroup || audioOptions.isEmpty()) {
            Log.w(TAG, "Nenhuma faixa de áudio encontrada, usando fallback");
            audioOptions.add(new TrackItem(0, "Áudio Principal", "original", true));
        }

        // Atualizar adapter
        audioAdapter.updateTracks(audioOptions);
        Log.d(TAG, "Total de faixas de áudio: " + audioOptions.size());
        Log.d(TAG, "==============================");
    }

    /**
     * Atualiza opções de legenda a partir das faixas do player
     */
    protected void updateSubtitleOptions(Tracks tracks) {
        if (subtitleAdapter == null) {
            return;
        }

        List<TrackItem> subtitleOptions = new ArrayList<>();

        // Verificar se temos legenda salva na memória
        String savedSubtitleTrack = getSavedSubtitleTrack();
        boolean hasSavedSubtitle = savedSubtitleTrack != null && !savedSubtitleTrack.isEmpty();

        Log.d(TAG, "=== ATUALIZANDO FAIXAS DE LEGENDA ===");

        // Verificar se alguma legenda está selecionada
        boolean anySubtitleSelected = false;
        boolean hasTextGroup = false;

        // This first pass only decides whether any text track in any text group is selected, so
        // 'Desabilitado' can be marked before the real tracks are added.
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() == C.TRACK_TYPE_TEXT) {
                hasTextGroup = true;

                // Verificar se alguma faixa está selecionada neste grupo
                for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                    if (group.isTrackSelected(trackIndex)) {
                        anySubtitleSelected = true;
                        break;
                    }
                }
            }
        }

        // Adicionar opção 'Desabilitado' (sempre primeira)
        TrackItem disabledOption = new TrackItem("Desabilitado", !anySubtitleSelected, C.TRACK_TYPE_TEXT);
        // 'Desabilitado' always sits at list position 0 and the real tracks follow it, so a
        // track's list position is not its trackIndex.
        subtitleOptions.add(disabledOption);
        Log.d(TAG, "Adicionada opção 'Desabilitado' (selecionada: " + !anySubtitleSelected + ")");

        // Adicionar faixas reais do player
        if (hasTextGroup) {
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getType() == C.TRACK_TYPE_TEXT) {
                    Log.d(TAG, "Grupo de legendas encontrado com " + group.length + " faixas");

                    for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                        // Verificar se a faixa é suportada
                        if (group.isTrackSupported(trackIndex)) {
                            Format format = group.getTrackFormat(trackIndex);
                            boolean isSelected = group.isTrackSelected(trackIndex);

                            // Obter informações da faixa
                            String language = format.language != null && !format.language.isEmpty()
                                    ? format.language
                                    : "und";
                            // A missing label becomes "Legenda N" with N counted from one; the
                            // saved choice is matched on this label, not on the language.
                            String label = format.label != null && !format.label.isEmpty()
                                    ? format.label
                                    : "Legenda " + (trackIndex + 1);

                            // Verificar se a faixa está salva
                            boolean isTrackSelected = isSelected ||
                                    (hasSavedSubtitle && label.equals(savedSubtitleTrack));

                            TrackGroup trackGroup = group.getMediaTrackGroup();
                            TrackItem subtitleItem = new TrackItem(trackIndex, label, language, isTrackSelected,
                                    trackGroup);

                            // Se a faixa estiver salva mas não está selecionada no player, selecioná-la
                            if (hasSavedSubtitle && label.equals(savedSubtitleTrack) && !isSelected) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    selectSubtitleTrack(subtitleItem);
                                });
                            }

                            subtitleOptions.add(subtitleItem);

                            Log.d(TAG, String.format("Faixa %d: %s (selecionada: %b, idioma: %s, formato: %s)",
                                    trackIndex, label, isSelected, language, format.sampleMimeType));
                        } else {
                            Log.d(TAG, "Faixa " + trackIndex + " não é suportada, ignorando");
                        }
                    }
                }
            }
        } else {
            Log.d(TAG, "Nenhum grupo de legendas encontrado");
        }

        // Atualizar adapter
        subtitleAdapter.updateTracks(subtitleOptions);
        Log.d(TAG, "Total de faixas de legenda: " + subtitleOptions.size());
        Log.d(TAG, "==================================");
    }

    /**
     * Carrega e atualiza as faixas disponíveis do player
     */
    private void loadTracks() {
        // isUpdatingTracks blocks re-entry while this pass runs and is cleared in finally, so the
        // retry that updateModalWithCurrentSettings posts 1000 ms later is not blocked.
        if (appPlayer != null && !isUpdatingTracks) {
            Log.d(TAG, "🔄 Carregando tracks de áudio e legendas");

            isUpdatingTracks = true;

            try {
                // Obter as faixas atuais do player
                Tracks tracks = appPlayer.getCurrentTracks();

                // Log para debug
                Log.d(TAG, "Total de grupos de faixas: " + tracks.getGroups().size());

                // Flag para verificar se temos pelo menos um tipo de faixa
                boolean hasAudioTracks = false;
                boolean hasTextTracks = false;

                // If no audio or text group exists, updateModalWithCurrentSettings is not called
                // and both adapters keep their previous lists.
                for (Tracks.Group group : tracks.getGroups()) {
                    if (group.getType() == C.TRACK_TYPE_AUDIO) {
                        hasAudioTracks = true;
                    }
                    if (group.getType() == C.TRACK_TYPE_TEXT) {
                        hasTextTracks = true;
                    }
                }

                Log.d(TAG, "Faixas encontradas - Áudio: " + hasAudioTracks +
                        ", Legendas: " + hasTextTracks);

                // Se temos faixas, atualizar a UI
                if (hasAudioTracks || hasTextTracks) {
                    updateModalWithCurrentSettings();
                }
            } catch (Exception e) {
                Log.e(TAG, " Erro ao carregar tracks", e);
                // Evitar crash com dados de fallback
                updateWithFallbackData();
            } finally {
                isUpdatingTracks = false;
            }

            // Carregar e aplicar o tamanho da legenda salvo anteriormente
            int savedSize = subtitleSettingsManager != null ? subtitleSettingsManager.getSubtitleSize() : 1;

            // Atualizar visibilidade dos iconos baseado no tamanho salvo
            if (subtitleSizeSmall != null) {
                // The size icons are set from the stored size in the same way updateSizeSelection
                // does it. With no manager the size defaults to 1, so the normal option shows as
                // selected. This runs whenever the guard at the top passed, even if reading the
                // tracks threw.
                ImageView unselectedIcon = subtitleSizeSmall.findViewById(R.id.size_small_unselected);
                ImageView selectedIcon = subtitleSizeSmall.findViewById(R.id.size_small_selected);

                if (unselectedIcon != null) {
                    unselectedIcon.setVisibility(savedSize == 0 ? View.GONE : View.VISIBLE);
                }

                if (selectedIcon != null) {
                    selectedIcon.setVisibility(savedSize == 0 ? View.VISIBLE : View.GONE);
                }

                Log.d(TAG, "Atualizando visibilidade do tamanho pequeno - selecionado: "
                        + (savedSize == 0));
            }

            if (subtitleSizeNormal != null) {
                ImageView unselectedIcon = subtitleSizeNormal.findViewById(R.id.size_normal_unselected);
                ImageView selectedIcon = subtitleSizeNormal.findViewById(R.id.size_normal_selected);

                if (unselectedIcon != null) {
                    unselectedIcon.setVisibility(savedSize == 1 ? View.GONE : View.VISIBLE);
                }

                if (selectedIcon != null) {
                    selectedIcon.setVisibility(savedSize == 1 ? View.VISIBLE : View.GONE);
                }

                Log.d(TAG, "Atualizando visibilidade do tamanho normal - selecionado: "
                        + (savedSize == 1));
            }

            if (subtitleSizeLarge != null) {
                ImageView unselectedIcon = subtitleSizeLarge.findViewById(R.id.size_large_unselected);
                ImageView selectedIcon = subtitleSizeLarge.findViewById(R.id.size_large_selected);

                if (unselectedIcon != null) {
                    unselectedIcon.setVisibility(savedSize == 2 ? View.GONE : View.VISIBLE);
                }

                if (selectedIcon != null) {
                    selectedIcon.setVisibility(savedSize == 2 ? View.VISIBLE : View.GONE);
                }

                Log.d(TAG, "Atualizando visibilidade do tamanho grande - selecionado: "
                        + (savedSize == 2));
            }

            // Adicionar log para ver qual tamanho está selecionado
            String[] sizeNames = { "Pequeno", "Normal", "Grande" };
            // Codes outside 0 to 2 skip this log line and leave every unselected icon visible.
            if (savedSize >= 0 && savedSize < sizeNames.length) {
                Log.d(TAG, "Tamanho selecionado: " + sizeNames[savedSize]);
            }
        }
    }

    /**
     * Atualiza a interface do usuário relacionada a legendas
     */
    private void updateSubtitleUI() {
        // Without a manager nothing is refreshed, neither the delay text nor the icons.
        if (subtitleSettingsManager == null)
            return;

        // Atualizar texto de delay
        if (txtDelayValue != null) {
            // One decimal in the default locale: -1.5 shows as "-1.5s" in an English locale and as
            // "-1,5s" where a comma is the decimal separator.
            String delayText = String.format("%.1fs", subtitleSettingsManager.getSubtitleDelay());
            txtDelayValue.setText(delayText);
            Log.d(TAG, "Atualizado texto de delay para: " + delayText);
        }

        // Atualizar seleção de tamanho
        updateSizeSelection();

        // Atualizar seleção de estilo
        updateStyleSelection();
    }

    /**
     * Atualiza a seleção de tamanho de legendas
     */
    private void updateSizeSelection() {
        if (subtitleSettingsManager != null) {
            // Each option holds a selected and an unselected icon in its container; when both
            // exist, exactly one is shown, the selected one when currentSize equals that option's
            // code (0 small, 1 normal, 2 large).
            int currentSize = subtitleSettingsManager.getSubtitleSize();
            Log.d(TAG, "Tamanho atual das legendas: " + currentSize);

            // Atualizar visibilidade dos iconos de seleção
            if (subtitleSizeSmall != null) {
                ImageView unselectedIcon = subtitleSizeSmall.findViewById(R.id.size_small_unselected);
                ImageView selectedIcon = subtitleSizeSmall.findViewById(R.id.size_small_selected);

                if (unselectedIcon != null) {
                    unselectedIcon.setVisibility(currentSize == 0 ? View.GONE : View.VISIBLE);
                }

                if (selectedIcon != null) {
                    selectedIcon.setVisibility(currentSize == 0 ? View.VISIBLE : View.GONE);
                }

                Log.d(TAG, "Atualizando visibilidade do tamanho pequeno - selecionado: " +
                        (currentSize == 0));
            }

            if (subtitleSizeNormal != null) {
                ImageView unselectedIcon = subtitleSizeNormal.findViewById(R.id.size_normal_unselected);
                ImageView selectedIcon = subtitleSizeNormal.findViewById(R.id.size_normal_selected);

                if (unselectedIcon != null) {
                    unselectedIcon.setVisibility(currentSize == 1 ? View.GONE : View.VISIBLE);
                }

                if (selectedIcon != null) {
                    selectedIcon.setVisibility(currentSize == 1 ? View.VISIBLE : View.GONE);
                }

                Log.d(TAG, "Atualizando visibilidade do tamanho normal - selecionado: " +
                        (currentSize == 1));
            }

            if (subtitleSizeLarge != null) {
                ImageView unselectedIcon = subtitleSizeLarge.findViewById(R.id.size_large_unselected);
                ImageView selectedIcon = subtitleSizeLarge.findViewById(R.id.size_large_selected);

                if (unselectedIcon != null) {
                    unselectedIcon.setVisibility(currentSize == 2 ? View.GONE : View.VISIBLE);
                }

                if (selectedIcon != null) {
                    selectedIcon.setVisibility(currentSize == 2 ? View.VISIBLE : View.GONE);
                }

                Log.d(TAG, "Atualizando visibilidade do tamanho grande - selecionado: " +
                        (currentSize == 2));
            }

            // Adicionar log para ver qual tamanho está selecionado
            String[] sizeNames = { "Pequeno", "Normal", "Grande" };
            if (currentSize >= 0 && currentSize < sizeNames.length) {
                Log.d(TAG, "Tamanho selecionado: " + sizeNames[currentSize]);
            }
        }
    }

    /**
     * Atualiza a seleção de estilo de legendas
     */
    private void updateStyleSelection() {
        // Expects a non-null subtitleSettingsManager, since the manager is read directly here.
        int currentStyle = subtitleSettingsManager.getSubtitleStyle();
        Log.d(TAG, "Estilo atual das legendas: " + currentStyle);

        // Atualizar visibilidade dos iconos de seleção de estilo
        if (subtitleStyleWhite != null) {
            // Same icon pairing as the size options, with codes 0 white, 1 yellow and 2 black
            // background.
            ImageView unselectedIcon = subtitleStyleWhite.findViewById(R.id.style_white_unselected);
            ImageView selectedIcon = subtitleStyleWhite.findViewById(R.id.style_white_selected);

            if (unselectedIcon != null) {
                unselectedIcon.setVisibility(currentStyle == 0 ? View.GONE : View.VISIBLE);
            }

            if (selectedIcon != null) {
                selectedIcon.setVisibility(currentStyle == 0 ? View.VISIBLE : View.GONE);
            }

            Log.d(TAG, "Atualizando visibilidade do estilo branco - selecionado: " +
                    (currentStyle == 0));
        }

        if (subtitleStyleYellow != null) {
            ImageView unselectedIcon = subtitleStyleYellow.findViewById(R.id.style_yellow_unselected);
            ImageView selectedIcon = subtitleStyleYellow.findViewById(R.id.style_yellow_selected);

            if (unselectedIcon != null) {
                unselectedIcon.setVisibility(currentStyle == 1 ? View.GONE : View.VISIBLE);
            }

            if (selectedIcon != null) {
                selectedIcon.setVisibility(currentStyle == 1 ? View.VISIBLE : View.GONE);
            }

            Log.d(TAG, "Atualizando visibilidade do estilo amarelo - selecionado: " +
                    (currentStyle == 1));
        }

        if (subtitleStyleBlackBg != null) {
            ImageView unselectedIcon = subtitleStyleBlackBg.findViewById(R.id.style_black_bg_unselected);
            ImageView selectedIcon = subtitleStyleBlackBg.findViewById(R.id.style_black_bg_selected);

            if (unselectedIcon != null) {
                unselectedIcon.setVisibility(currentStyle == 2 ? View.GONE : View.VISIBLE);
            }

            if (selectedIcon != null) {
                selectedIcon.setVisibility(currentStyle == 2 ? View.VISIBLE : View.GONE);
            }

            Log.d(TAG, "Atualizando visibilidade do estilo fundo preto - selecionado: " +
                    (currentStyle == 2));
        }

        // Adicionar log para ver qual estilo está selecionado
        String[] styleNames = { "Branco", "Amarelo", "Fundo Preto" };
        if (currentStyle >= 0 && currentStyle < styleNames.length) {
            Log.d(TAG, "Estilo selecionado: " + styleNames[currentStyle]);
        }
    }

    /**
     * Método auxiliar para atualizar visibilidade de uma opção de tamanho
     */
    private void updateSizeOption(View container, @IdRes int selectedIconId, @IdRes int unselectedIconId,
            boolean isSelected) {
        // A atualização das visibilidades é feita em updateSizeSelection
        Log.d(TAG, "updateSizeOption chamado para container: " + container + ", selecionado: " + isSelected);
    }

    /**
     * Método auxiliar para atualizar visibilidade de uma opção de estilo
     */
    private void updateStyleOption(View container, @IdRes int selectedIconId, @IdRes int unselectedIconId,
            boolean isSelected) {
        // A atualização das visibilidades é feita em updateStyleSelection
        Log.d(TAG, "updateStyleOption chamado para container: " + container + ", selecionado: " + isSelected);
    }

    /**
     * Aplica o delay de legenda atual no player
     */
    public void applySubtitleDelay() {
        // Needs both a player and a factory from setDelayedRenderersFactory; the factory receives
        // the delay in seconds as the manager stores it, for example -1.5.
        if (appPlayer != null && delayedRenderersFactory != null) {
            try {
                Log.d(TAG, "=== APLICANDO DELAY DE LEGENDA ===");
                Log.d(TAG, "Delay configurado: " + subtitleSettingsManager.getSubtitleDelay() + "s");

                // O delay é aplicado através do DelayedRenderersFactory
                delayedRenderersFactory.setSubtitleDelay(subtitleSettingsManager.getSubtitleDelay());

                Log.d(TAG, "✅ Delay de legenda aplicado através do DelayedRenderersFactory");
                Log.d(TAG, "==============================");

            } catch (Exception e) {
                Log.e(TAG, "❌ Erro ao aplicar delay de legenda", e);
            }
        }
    }

    /**
     * Aplica as configurações de legenda atuais no player
     */
    public void applySubtitleSettings() {
        // Verificar se temos os objetos necessários
        if (subtitleSettingsManager != null && playerView != null) {
            try {
                // Obter a view de legenda
                SubtitleView subtitleView = playerView.getSubtitleView();
                // The PlayerView may not have its SubtitleView yet. One retry runs 300 ms later on
                // the main thread, and if the view is still absent only an error is logged.
                if (subtitleView != null) {
                    Log.d(TAG, "Aplicando configurações de legenda na SubtitleView");
                    subtitleSettingsManager.applySettings(subtitleView);
                } else {
                    Log.w(TAG, "SubtitleView não encontrada no PlayerView, tentando novamente...");

                    // Tentar novamente após um pequeno delay
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        SubtitleView retrySubtitleView = playerView.getSubtitleView();
                        if (retrySubtitleView != null) {
                            Log.d(TAG, "SubtitleView encontrada na tentativa de repetição, aplicando configurações");
                            subtitleSettingsManager.applySettings(retrySubtitleView);
                        } else {
                            Log.e(TAG, "SubtitleView ainda não disponível após tentativa de repetição");
                        }
                    }, 300);
                }
            } catch (Exception e) {
                Log.e(TAG, "Erro ao aplicar configurações de legenda", e);
            }
        } else {
            Log.w(TAG, "SubtitleSettingsManager ou PlayerView não estão disponíveis");
        }
    }

    /**
     * Define o DelayedRenderersFactory
     */
    public void setDelayedRenderersFactory(DelayedRenderersFactory factory) {
        // Only stores the factory; a delay set earlier reaches it at the next delay click or the
        // next applySubtitleDelay call.
        this.delayedRenderersFactory = factory;
    }

    /**
     * Atualiza o player
     */
    public void updatePlayer(AppPlayer player) {
        // Swapping the player does not reload the grids; the next show() reads tracks from the new
        // player. A new player that is not an ExoPlayer leaves the previous trackSelector in
        // place.
        this.appPlayer = player;

        // Atualizar DefaultTrackSelector
        if (player instanceof ExoPlayer) {
            this.trackSelector = (DefaultTrackSelector) ((ExoPlayer) player).getTrackSelector();
        }
    }

    /**
     * Verifica se o modal está visível
     */
    public boolean isVisible() {
        // Only View.VISIBLE counts, so INVISIBLE reads as hidden; the parent's visibility is not
        // checked.
        return modalView != null && modalView.getVisibility() == View.VISIBLE;
    }

    // Métodos para gerenciar faixas de áudio
    private void loadSavedAudioTracks() {
        // Runs during initialize; while the in-memory list is empty it leaves the adapter as
        // created. A non-empty list goes out as a new ArrayList, so the adapter gets its own list
        // object even though the TrackItem objects are shared.
        if (audioAdapter != null && !savedAudioTracks.isEmpty()) {
            audioAdapter.updateTracks(new ArrayList<>(savedAudioTracks));
            Log.d(TAG, "Faixas de áudio carregadas da memória: " + savedAudioTracks.size() + " itens");

            // Garantir que a seleção seja mantida
            if (selectedAudioTrack != null) {
                // setSelectedTrack receives the saved string, which is the same display text that
                // updateAudioOptions compares against.
                audioAdapter.setSelectedTrack(selectedAudioTrack);
            }
        }
    }

    private void saveAudioTracks(List<TrackItem> tracks) {
        if (tracks == null)
            return;

        // Salvar em uma nova lista para evitar problemas de referência
        savedAudioTracks = new ArrayList<>();
        // Each item is rebuilt with the four-argument TrackItem constructor, without the
        // TrackGroup argument, so later setSelected calls on the originals do not reach these
        // copies.
        for (TrackItem track : tracks) {
            TrackItem newItem = new TrackItem(
                    track.getTrackIndex(),
                    track.getLabel(),
                    track.getLanguage(),
                    track.isSelected());
            savedAudioTracks.add(newItem);
        }

        Log.d(TAG, "Faixas de áudio salvas em memória: " + savedAudioTracks.size() + " itens");
    }

    // Métodos para gerenciar legendas
    private void loadSavedSubtitleTracks() {
        // Same rule as the audio list: nothing happens while the in-memory list is empty, and the
        // saved selection string is restored afterwards.
        if (subtitleAdapter != null && !savedSubtitleTracks.isEmpty()) {
            subtitleAdapter.updateTracks(new ArrayList<>(savedSubtitleTracks));
            Log.d(TAG, "Legendas carregadas da memória: " + savedSubtitleTracks.size() + " itens");

            // Garantir que a seleção seja mantida
            if (selectedSubtitleTrack != null) {
                subtitleAdapter.setSelectedTrack(selectedSubtitleTrack);
            }
        }
    }

    private void saveSubtitleTracks(List<TrackItem> tracks) {
        if (tracks == null)
            return;

        // Salvar em uma nova lista para evitar problemas de referência
        savedSubtitleTracks = new ArrayList<>();
        // Copies are built without the TrackGroup argument, just as for audio.
        for (TrackItem track : tracks) {
            TrackItem newItem = new TrackItem(
                    track.getTrackIndex(),
                    track.getLabel(),
                    track.getLanguage(),
                    track.isSelected());
            savedSubtitleTracks.add(newItem);
        }

        Log.d(TAG, "Legendas salvas em memória: " + savedSubtitleTracks.size() + " itens");
    }

    // Métodos para salvar a seleção em memória
    private void saveSelectedAudioTrack(String trackId) {
        // The value lives only in this object and is what updateAudioOptions matches against when
        // rebuilding the list.
        this.selectedAudioTrack = trackId;
        Log.d(TAG, "Faixa de áudio selecionada salva em memória: " + trackId);
    }

    private void saveSelectedSubtitleTrack(String trackId) {
        this.selectedSubtitleTrack = trackId;
        Log.d(TAG, "Legenda selecionada salva em memória: " + trackId);
    }

    // Métodos para recuperar valores em memória
    private String getSavedAudioTrack() {
        return selectedAudioTrack;
    }

    private String getSavedSubtitleTrack() {
        return selectedSubtitleTrack;
    }

    /**
     * Seleciona faixa de áudio usando o Player atual
     */
    public void selectAudioTrack(TrackItem trackItem) {
        Log.d(TAG, "=== SELECIONANDO FAIXA DE ÁUDIO (Modal) ===");
        Log.d(TAG, "Faixa selecionada: " + trackItem.getLabel());
        Log.d(TAG, "Índice da faixa: " + trackItem.getTrackIndex());

        try {
            if (appPlayer != null) {
                // Verificar se é faixa de fallback
                if (trackItem.getTrackIndex() == -1) {
                    Log.d(TAG, "Faixa de fallback selecionada, não alterando configuração do player");
                    // Não fazer nada - apenas mostrar a opção
                } else {
                    // Only an ExoPlayerManager gets a track override; any other AppPlayer just has
                    // its preference and adapter updated.
                    if (appPlayer instanceof ExoPlayerManager) {
                        ExoPlayerManager playerManager = (ExoPlayerManager) appPlayer;

                        // Obter o grupo de faixas atual
                        Tracks currentTracks = playerManager.getCurrentTracks();
                        // The player's tracks are read again at click time, not taken from the
                        // pass that built the item.
                        if (currentTracks != null) {
                            Log.d(TAG, "🔍 Procurando grupo de áudio para índice: " + trackItem.getTrackIndex());
                            
                            // Se o TrackItem já tem um TrackGroup, usá-lo diretamente
                            TrackGroup targetTrackGroup = trackItem.getTrackGroup();
                            // With no TrackGroup on the item, the first audio group long enough
                            // for the index is used. Example: with audio groups of 1 and 3 tracks
                            // and index 2, group 0 is skipped with a warning and group 1 gets the
                            // override for track 2.
                            if (targetTrackGroup == null) {
                                // Fallback: procurar pelo grupo correto
                                boolean trackFound = false;
                                int audioGroupIndex = 0;
                                for (Tracks.Group group : currentTracks.getGroups()) {
                                    if (group.getType() == C.TRACK_TYPE_AUDIO) {
                                        Log.d(TAG, "📻 Grupo de áudio " + audioGroupIndex + " encontrado com " + group.length + " faixas");

                                        // Verificar se o índice da faixa está dentro do range deste grupo
                                        if (trackItem.getTrackIndex() >= 0 && trackItem.getTrackIndex() < group.length) {
                                            TrackGroup mediaTrackGroup = group.getMediaTrackGroup();

                                            // Log detalhado da faixa que está sendo selecionada
                                            Format trackFormat = group.getTrackFormat(trackItem.getTrackIndex());
                                            Log.d(TAG, "🎵 Tentando selecionar faixa " + trackItem.getTrackIndex() + 
                                                  " no grupo " + audioGroupIndex + 
                                                  " - Idioma: " + trackFormat.language + 
                                                  ", Canais: " + trackFormat.channelCount + 
                                                  ", Bitrate: " + trackFormat.bitrate);

                                            playerManager.setTrackSelectionOverride(C.TRACK_TYPE_AUDIO,
                                                new TrackSelectionOverride(mediaTrackGroup,
                                                    Arrays.asList(trackItem.getTrackIndex())));
                                            Log.d(TAG, "✅ Faixa de áudio selecionada via ExoPlayerManager: " + trackItem.getLabel());
                                            trackFound = true;
                                            break;
                                        } else {
                                            Log.w(TAG, "⚠️ Índice inválido no grupo " + audioGroupIndex + ": " + trackItem.getTrackIndex() + 
                                                  " (total de faixas: " + group.length + ")");
                                        }
                                        audioGroupIndex++;
                                    }
                                }
                                if (!trackFound) {
                                    Log.e(TAG, "❌ Nenhuma faixa de áudio encontrada para o índice: " + trackItem.getTrackIndex());
                                }
                            } else {
                                Log.d(TAG, "🎯 Usando TrackGroup específico do item: " + targetTrackGroup);
                                playerManager.setTrackSelectionOverride(C.TRACK_TYPE_AUDIO,
                                    new TrackSelectionOverride(targetTrackGroup,
                                        Arrays.asList(trackItem.getTrackIndex())));
                                Log.d(TAG, "✅ Faixa de áudio selecionada com TrackGroup específico: " + trackItem.getLabel());
                            }
                        } else {
                            Log.e(TAG, "❌ Nenhuma faixa disponível no player");
                        }
                    }
                }

                // Salvar preferência
                SharedPreferences prefs = context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
                // Stores the item's language code, not its display text, so the placeholder item
                // stores "original"; apply() writes the file asynchronously.
                prefs.edit().putString("selected_audio_language", trackItem.getLanguage()).apply();

                // Atualizar apenas o adapter deste modal
                if (audioAdapter != null) {
                    // Marcar apenas esta faixa como selecionada neste adapter
                    for (TrackItem item : audioAdapter.getTracks()) {
                        // Every flag in the adapter's list is cleared before the tapped item is
                        // set; when trackItem is one of those list objects, exactly one ends up
                        // selected.
                        item.setSelected(false);
                    }
                    trackItem.setSelected(true);
                    // The adapter's own list is passed back in, so it redraws with the new flags.
                    audioAdapter.updateTracks(audioAdapter.getTracks());
                    Log.d(TAG, "✅ Adapter do modal atualizado");
                }

            } else {
                Log.e(TAG, "❌ appPlayer não inicializado");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ Erro ao selecionar faixa de áudio", e);
        }
    }

    /**
     * Seleciona faixa de legenda usando o Player atual
     */
    private void selectSubtitleTrack(TrackItem trackItem) {
        Log.d(TAG, "=== SELECIONANDO FAIXA DE LEGENDA (Modal) ===");
        Log.d(TAG, "Faixa selecionada: " + trackItem.getLabel());
        Log.d(TAG, "Índice da faixa: " + trackItem.getTrackIndex());
        Log.d(TAG, "É desabilitada: " + trackItem.isDisabled());

        try {
            if (appPlayer != null) {
                // Both the 'Desabilitado' item and index -1 turn subtitles off, and that branch
                // also acts on the player only when it is an ExoPlayerManager.
                if (trackItem.isDisabled() || trackItem.getTrackIndex() == -1) {
                    if (appPlayer instanceof ExoPlayerManager) {
                        ExoPlayerManager playerManager = (ExoPlayerManager) appPlayer;
                        // The item's index and group are not used on this path.
                        playerManager.disableSubtitlesWithSpecialCode();
                        Log.d(TAG, "✅ Legendas desabilitadas via método especial");
                    }
                } else {
                    // Habilitar faixa específica
                    if (appPlayer instanceof ExoPlayerManager) {
                        ExoPlayerManager playerManager = (ExoPlayerManager) appPlayer;
                        
                        // changeTrack receives the group, the index within that group and the text
                        // track type.
                        TrackGroup trackGroup = trackItem.getTrackGroup();
                        if (trackGroup != null) {
                            // Usar o TrackGroup que já está embutido no TrackItem
                            Log.d(TAG, "🎯 Usando changeTrack com TrackGroup do item");
                            playerManager.changeTrack(trackGroup, trackItem.getTrackIndex(), C.TRACK_TYPE_TEXT);
                            Log.d(TAG, "✅ Faixa de legenda selecionada via changeTrack: " + trackItem.getLabel());
                        } else {
                            // Fallback: procurar grupo se não temos o TrackGroup
                            Tracks currentTracks = playerManager.getCurrentTracks();
                            if (currentTracks != null) {
                                boolean trackFound = false;
                                // The search takes the first text group where the index is in
                                // range and the track is supported; an out-of-range or unsupported
                                // index moves on to the next group.
                                for (Tracks.Group group : currentTracks.getGroups()) {
                                    if (group.getType() == C.TRACK_TYPE_TEXT) {
                                        if (trackItem.getTrackIndex() >= 0 && trackItem.getTrackIndex() < group.length) {
                                            if (group.isTrackSupported(trackItem.getTrackIndex())) {
                                                TrackGroup fallbackTrackGroup = group.getMediaTrackGroup();
                                                Log.d(TAG, "🎯 Usando changeTrack via fallback");
                                                playerManager.changeTrack(fallbackTrackGroup, trackItem.getTrackIndex(), C.TRACK_TYPE_TEXT);
                                                Log.d(TAG, "✅ Faixa de legenda selecionada via changeTrack fallback: " + trackItem.getLabel());
                                                trackFound = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (!trackFound) {
                                    Log.e(TAG, "❌ Nenhuma faixa de legenda compatível encontrada");
                                }
                            }
                        }
                    }
                }

                // Salvar preferência
                SharedPreferences prefs = context.getSharedPreferences("player_settings", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                if (trackItem.isDisabled() || trackItem.getTrackIndex() == -1) {
                    // SharedPreferences.Editor treats putString with a null value like remove, so
                    // disabling deletes the language key and leaves only the false flag.
                    editor.putBoolean("subtitles_enabled", false);
                    editor.putString("selected_subtitle_language", null);
                } else {
                    editor.putBoolean("subtitles_enabled", true);
                    // Stores the item's language code, which is "und" when the track declared
                    // none.
                    editor.putString("selected_subtitle_language", trackItem.getLanguage());
                }
                editor.apply();
                Log.d(TAG, "💾 Preferências de legenda salvas");

                // Atualizar apenas o adapter deste modal
                if (subtitleAdapter != null) {
                    // Marcar apenas esta faixa como selecionada neste adapter
                    for (TrackItem item : subtitleAdapter.getTracks()) {
                        item.setSelected(false);
                    }
                    trackItem.setSelected(true);
                    subtitleAdapter.updateTracks(subtitleAdapter.getTracks());
                    Log.d(TAG, "✅ Adapter do modal atualizado");
                }

                // Aplicar configurações de estilo
                if (subtitleSettingsManager != null) {
                    // The SubtitleView is restyled after a track change, so the stored size and
                    // style apply to the new track's cues.
                    applySubtitleSettings();
                }

            } else {
                Log.e(TAG, "❌ appPlayer não inicializado");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ Erro ao selecionar faixa de legenda", e);
        }
    }
}
