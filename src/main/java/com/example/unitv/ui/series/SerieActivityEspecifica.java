/*
 * Shows one series' detail page for remote-control navigation. It reads a series id from the
 * launching intent, fetches the series record through SeriesInfoRepository with the stored IPTV
 * credentials, and fills in the title, rating, genres, cast, synopsis, backdrop and a custom
 * season dropdown. Seasons come from each episode's season number and are kept as a sorted list.
 * selectedSeasonIndex indexes that list, is saved per series in "unitv_prefs", and decides which
 * episodes EpisodesAdapter shows. The first successful season load autoplays one episode in the
 * embedded player, which is the shared ExoPlayerManager singleton; the full-screen
 * PlayerMovieActivity takes that player over after cancelLifecycle(true). A related-series row
 * pages random non-adult series from the local database on worker threads, and a language modal
 * lists the player's audio and subtitle tracks and saves the chosen languages in
 * "player_settings".
 */
package com.example.unitv.ui.series;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.leanback.widget.HorizontalGridView;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.unitv.R;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.Series;
import com.example.unitv.model.SeriesInfo;
import com.example.unitv.model.TrackItem;
import com.example.unitv.repository.SeriesInfoRepository;
import com.example.unitv.ui.BaseActivity;
import com.example.unitv.ui.components.LanguageConfigModal;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.components.players.PlayerListener;
import com.example.unitv.ui.movies.TrackSelectionAdapter;
import com.example.unitv.ui.player.PlayerMovieActivity;
import com.example.unitv.util.FavoriteManager;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.SubtitleSettingsManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SerieActivityEspecifica extends BaseActivity implements 
        SeriesHorizontalAdapter.OnSeriesClickListener,
        SeriesHorizontalAdapter.OnLoadMoreListener,
        EpisodesAdapter.OnEpisodeClickListener {
    
    private static final String TAG = "SerieActivityEspecifica";
    /**
     * Number of related-series rows asked for per page. A reply shorter than this is taken as the
     * last page, so a reply of 20 rows keeps paging and a reply of 13 rows stops it.
     */
    private static final int PAGE_SIZE = 20;
    
    // UI Components
    private TextView serieTitleText;
    private TextView serieRankText;
    private TextView serieSubtitleText;
    private TextView genreOneText;
    private TextView genreTwoText;
    private TextView genreThreeText;
    private TextView directorNameText;
    private TextView cast1Text;
    private TextView cast2Text;
    private TextView cast3Text;
    private TextView sinopseText;
    private TextView txtTemporadas;
    private LinearLayout seasonSelectorMain;
    private TextView seasonSelectorText;
    private ImageView seasonSelectorArrow;
    /**
     * Holds one inflated option view per season, in the same order as seasonOptions and
     * availableSeasonNumbers, so a child index is also a season index.
     */
    private LinearLayout seasonOptionsContainer;
    private HorizontalGridView relatedSeriesGrid;
    private HorizontalGridView episodesRecyclerView;
    private PlayerView playerView;
    private ImageView loadingAnimationView;
    
    // Data
    private SeriesHorizontalAdapter relatedSeriesAdapter;
    private EpisodesAdapter episodesAdapter;
    private AppDatabase database;
    private FavoriteManager favoriteManager;
    /**
     * Stays -1 when the intent carries no usable series_id. Favourite toggling and the favourite
     * icon state check for -1 and skip their work.
     */
    private int seriesId = -1;
    /**
     * Set only after populateSeasons finds at least one season. Episode lookups, the details modal
     * and the full-screen launch all return early while it is null.
     */
    private SeriesInfo currentSeriesInfo;
    
    // Season selector
    private List<String> seasonOptions = new ArrayList<>();
    /**
     * An index into seasonOptions and availableSeasonNumbers, not a season number. With seasons
     * {1, 3, 5}, index 1 means season 3.
     */
    private int selectedSeasonIndex = 0;
    /**
     * True while the options container is shown. BACK handling, the focus-loss check and
     * toggleSeasonDropdown all read it to decide between closing the dropdown and their normal
     * behaviour.
     */
    private boolean isDropdownOpen = false;
    /**
     * Set after the first loadEpisodesForSelectedSeason pass that finds episodes. Later season
     * switches then only refill the list and do not start playback again.
     */
    private boolean hasAutoPlayedInitialEpisode = false;
    private SubtitleSettingsManager subtitleSettingsManager;
    /**
     * Ascending copy of the season numbers found in the episode map. It stays null until series
     * data arrives, and the season helpers treat null as "no seasons".
     */
    private List<Integer> availableSeasonNumbers;
    
    // Pagination
    private int currentPage = 0;
    /**
     * Random seed fixed for this activity instance and passed with every page's offset to the
     * query. 1 + nextInt(Integer.MAX_VALUE - 1) gives a value from 1 to Integer.MAX_VALUE - 1.
     */
    private final long relatedSeed = 1 + new java.util.Random().nextInt(Integer.MAX_VALUE - 1);
    /**
     * Prevents overlapping related-series fetches. It is set on the UI thread before the worker
     * starts and cleared in the UI-thread callback.
     */
    private boolean isLoading = false;
    private boolean hasMorePages = true;
    
    // ExoPlayer
    private ExoPlayer player;
    /**
     * Shared manager obtained in onCreate. The lifecycle methods and key handling dereference it
     * without a null check, so it must be non-null before onStart runs.
     */
    private ExoPlayerManager exoPlayerManager;
    /**
     * Stored so that onResume can reinstall the same listener after another screen has replaced it
     * on the shared manager.
     */
    private PlayerListener playerListener;
    /**
     * Reset by playEpisode for each new episode. It is set once the saved position has been
     * handled, including when the user picks "Começar do início".
     */
    private boolean hasLoadedPositionForCurrentEpisode = false;
    private long lastClickTime = 0;
    /**
     * Minimum gap in milliseconds between two clicks that isClickAllowed accepts.
     */
    private static final long CLICK_TIME_INTERVAL = 300;
    private SeriesInfoRepository seriesInfoRepository;
    /**
     * The episode the embedded player was last asked to play. releasePlayer clears it unless the
     * manager's lifecycle has been cancelled for the full-screen handoff.
     */
    private SeriesInfo.Episode currentPlayingEpisode;
    
    private LanguageConfigModal languageConfigModal;
    private View modalConfigReproducao;
    private ConstraintLayout rootLayout;
    
    private TrackSelectionAdapter audioAdapter;
    private TrackSelectionAdapter subtitleAdapter;
    private HorizontalGridView audioTracksGrid;
    private HorizontalGridView subtitleTracksGrid;
    
    // Track persistence
    private List<TrackItem> savedAudioTracks = new ArrayList<>();
    private List<TrackItem> savedSubtitleTracks = new ArrayList<>();
    /**
     * Cleared together with the two saved track lists whenever the player is released or the
     * screen is destroyed.
     */
    private boolean hasLoadedTracks = false;
    
    // Player components
    private DefaultTrackSelector trackSelector;
    /**
     * Taken from the shared player on every track change. applyTrackSelections refuses to run
     * while this field or player is null.
     */
    private DefaultRenderersFactory renderersFactory;
    
    // Bandwidth tracking
    private long currentBandwidth = 0;
    /**
     * The resume prompt overlay. One button starts pendingEpisode from zero; the other starts it
     * and then seeks to the saved position.
     */
    private View modalContinuarVod;
    private TextView textViewContinuarEm;
    private TextView buttonComecarDoInicio;
    private TextView buttonContinuar;
    /**
     * The episode waiting on the resume prompt. It is set while the prompt is shown and cleared by
     * whichever button starts it.
     */
    private SeriesInfo.Episode pendingEpisode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serie_especifica);

        // Parar player anterior para evitar áudio duplicado ao abrir nova série
        exoPlayerManager = ExoPlayerManager.getInstance(this);
        // Force-releasing the shared player here happens before this screen binds its own view and
        // listener further down in onCreate.
        if (exoPlayerManager != null) {
            Log.d(TAG, "CORREÇÃO ÁUDIO: Forçando parada do player anterior ao entrar na série");
            exoPlayerManager.forceReleasePlayer();
        }
        
        // Must run before the rootLayout calls below and before every initialize method, because
        // they all read the view fields it assigns. root_layout_serie must exist in the layout,
        // since its focus flags are set immediately afterwards.
        initializeUIElements();
        
        // Root layout não deve receber foco
        rootLayout.setFocusable(false);
        rootLayout.setFocusableInTouchMode(false);
        
        // Show loading animation and keep it visible until all data is loaded
        showLoadingAnimation();
        
        favoriteManager = new FavoriteManager(this);
        // Must be assigned before initializeRelatedSeries, whose worker thread queries it for the
        // first page.
        database = DatabaseManager.getInstance(this).getDatabase();
        
        initializeRelatedSeries();
        initializeEpisodes();
        // Runs before subtitleSettingsManager is created. The initializeConfigModal call inside it
        // therefore finds the settings manager null and returns early, and showConfigModal builds
        // the modal the first time the language button is used.
        initializeExoPlayer();
        
        
        // Inicializar gerenciador de configurações de legendas
        subtitleSettingsManager = new SubtitleSettingsManager(this);
        

        // Null credentials become empty strings so the repository call gets non-null arguments.
        // Only an empty server URL prevents the repository from being created.
        IptvSettings iptvSettings = new IptvSettings(this);
        String serverUrl = iptvSettings.getServerUrl();
        String username = iptvSettings.getUsername();
        String password = iptvSettings.getPassword();
        if (serverUrl == null) {
            serverUrl = "";
        }
        if (username == null) {
            username = "";
        }
        if (password == null) {
            password = "";
        }
        
        // Without a server URL, seriesInfoRepository stays null and the intent branch below only
        // logs, leaving the loading animation on screen.
        if (!serverUrl.isEmpty()) {
            seriesInfoRepository = new SeriesInfoRepository(serverUrl);
        }

        Intent intent = getIntent();
        // The getIntExtra default of -1 matches the seriesId sentinel, so an extra stored as
        // another type also takes the logging branch.
        if (intent != null && intent.hasExtra("series_id")) {
            seriesId = intent.getIntExtra("series_id", -1);
            if (seriesId != -1 && seriesInfoRepository != null) {
                // The call returns at once. populateSeriesInfo runs later through runOnUiThread,
                // and it fills in the seasons that initializeSeasonSelector prepares below.
                loadSeriesInfo(username, password, seriesId);
            } else {
                // If we can't load data, keep loading animation visible
                Log.w(TAG, "No series ID or repository available - keeping loading animation visible");
            }
        } else {
            // If no series ID provided, keep loading animation visible
            Log.w(TAG, "No series ID provided - keeping loading animation visible");
        }

        // Inicializar seletor de temporadas
        initializeSeasonSelector();
        
        // Botão de configurações de legendas e áudio
        LinearLayout buttonLanguageSerie = findViewById(R.id.button_language_serie);
        // Opens the audio/subtitle modal, creating it on first use if creation during onCreate did
        // not succeed.
        buttonLanguageSerie.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showConfigModal();
            }
        });
        
        // Configurar botão de mudança de resolução
        LinearLayout resolutionButtonSerie = findViewById(R.id.resolution_button_serie);
        // Each click shows a new ModalResolucaoFragment under the tag "modal_resolucao".
        resolutionButtonSerie.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                ModalResolucaoFragment resolucaoFragment = new ModalResolucaoFragment();
                resolucaoFragment.show(fragmentManager, "modal_resolucao");
            }
        });
        
        // Configurar listeners para botões "SAIBA MAIS"
        int[] saibaMaisIds = {
            R.id.sinopse_txtl_serie,
            R.id.cast1l_serie,
            R.id.director_namel_serie,
            R.id.genre_one_serie
        };
        
        // Each of these info views opens the same details modal. Ids missing from the layout are
        // skipped rather than failing.
        for (int id : saibaMaisIds) {
            View button = findViewById(id);
            if (button != null) {
                button.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        showSeriesDetailsModal();
                    }
                });
            }
        }
        
        // Configurar botão de favorito (inicializar sempre, independente do seriesId)
        final LinearLayout favoritesButton = findViewById(R.id.favorites_button);
        // Looked up inside the button view. If the layout has no favorites_icon, null is passed on
        // and updateSeriesFavoriteIconState does nothing.
        final ImageView favoritesIcon = favoritesButton.findViewById(R.id.favorites_icon);
        
        favoritesButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                toggleSeriesFavorite(favoritesIcon);
            }
        });
        
        // Inicializar estado do ícone (só funcionará quando seriesId estiver disponível)
        updateSeriesFavoriteState(favoritesIcon);
        
        // Adicionar funcionalidade de clique para abrir tela cheia
        LinearLayout fullscreenButtonSerie = findViewById(R.id.button_fullscreen_serie);
        // Both this button and a click on the player view do nothing until an episode is playing
        // and series data has loaded; openFullscreenPlayer checks both.
        fullscreenButtonSerie.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                openFullscreenPlayer();
            }
        });
        
        // Adicionar funcionalidade de clique no player_view para abrir tela cheia
        if (playerView != null) {
            playerView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    openFullscreenPlayer();
                }
            });
        }
    }
    
    /**
     * Alterna o status de favorito da série atual
     */
    private void toggleSeriesFavorite(ImageView favoritesIcon) {
        // -1 means no series id came with the intent, so there is nothing to store.
        if (seriesId == -1) {
            Log.w(TAG, "No series selected for favoriting");
            return;
        }
        
        // The manager returns the new state after toggling, and the icon follows it. true means
        // the series is now a favourite.
        boolean isFavorite = favoriteManager.toggleSeriesFavorite(seriesId);
        updateSeriesFavoriteIconState(favoritesIcon, isFavorite);
        
        Log.d(TAG, "Series " + seriesId + (isFavorite ? " added to favorites" : " removed from favorites"));
    }
    
    /**
     * Atualiza o estado visual do ícone de favorito
     */
    private void updateSeriesFavoriteIconState(ImageView favoritesIcon, boolean isFavorite) {
        if (favoritesIcon != null) {
            // The same drawable is used in both states; only the tint and the selected flag tell
            // them apart.
            favoritesIcon.setImageResource(R.drawable.ic_favorite);
            
            // Definir cor baseada no estado de favorito
            int iconColor = isFavorite ? 0xFFFFD600 : 0xFFFFFFFF; // Dourado para favorito, branco para não favorito
            favoritesIcon.setColorFilter(iconColor);
            
            // Configurar estado selecionado
            favoritesIcon.setSelected(isFavorite);
        }
    }
    
    /**
     * Atualiza o estado visual do ícone de favorito baseado no estado atual
     */
    private void updateSeriesFavoriteState(ImageView favoritesIcon) {
        // Before a series id is known, the icon keeps its layout default.
        if (seriesId != -1) {
            boolean isFavorite = favoriteManager.isSeriesFavorite(seriesId);
            updateSeriesFavoriteIconState(favoritesIcon, isFavorite);
        }
    }

    /**
     * Assigns each view field from the layout. A field is null when its id is missing, and later
     * code checks most fields before use. The VOD resume prompt is also wired here, so its buttons
     * work before any episode starts.
     */
    private void initializeUIElements() {
        rootLayout = findViewById(R.id.root_layout_serie);

        // Title and basic info
        serieTitleText = findViewById(R.id.text_serie_title);
        serieRankText = findViewById(R.id.text_serie_rank);
        serieSubtitleText = findViewById(R.id.text_serie_subtitle);
        
        // Genres
        genreOneText = findViewById(R.id.genre_one_serie);
        genreTwoText = findViewById(R.id.genre_two_serie);
        genreThreeText = findViewById(R.id.genre_three_serie);
        
        // Director and cast
        directorNameText = findViewById(R.id.director_namel_serie);
        cast1Text = findViewById(R.id.cast1l_serie);
        cast2Text = findViewById(R.id.cast2l_serie);
        cast3Text = findViewById(R.id.cast3l_serie);
        
        // Synopsis
        sinopseText = findViewById(R.id.sinopse_txtl_serie);
        
        // Seasons
        txtTemporadas = findViewById(R.id.txt_temporadas);
        seasonSelectorMain = findViewById(R.id.season_selector_main);
        seasonSelectorText = findViewById(R.id.season_selector_text);
        seasonSelectorArrow = findViewById(R.id.season_selector_arrow);
        seasonOptionsContainer = findViewById(R.id.season_options_container);
        
        // Related series
        relatedSeriesGrid = findViewById(R.id.related_series_grid);
        
        // Episodes
        episodesRecyclerView = findViewById(R.id.episodes_recycler_view);
        
        // ExoPlayer View
        playerView = findViewById(R.id.player_view_serie);
        
        // Loading animation
        loadingAnimationView = findViewById(R.id.loading_animation_movie2);
        
        // Modal de configuração
        modalConfigReproducao = findViewById(R.id.modal_config_reproducao);
        
        // Inicializar modal de continuar VOD
        initializeContinuarVodModal();
    }
    
    /**
     * Builds LanguageConfigModal and the two track adapters. It needs subtitleSettingsManager and
     * the modal view, and any exception leaves languageConfigModal null so that showConfigModal
     * retries on the next press.
     */
    private void initializeConfigModal() {
        Log.d(TAG, "🔍 DEBUG: Iniciando inicialização do modal de configuração");
        
        try {
            // Verificar se os componentes necessários estão disponíveis
            if (subtitleSettingsManager == null) {
                Log.e(TAG, "❌ ERROR: SubtitleSettingsManager é nulo durante inicialização do modal");
                return;
            }
            
            // Verificar se modalConfigReproducao existe
            modalConfigReproducao = findViewById(R.id.modal_config_reproducao);
            if (modalConfigReproducao == null) {
                Log.e(TAG, "❌ ERROR: View do modal não encontrada");
                return;
            }
            
            // Manter modal invisível inicialmente
            modalConfigReproducao.setVisibility(android.view.View.GONE);
            
            // Inicializar LanguageConfigModal
            languageConfigModal = new LanguageConfigModal(this, exoPlayerManager, playerView, subtitleSettingsManager);
            languageConfigModal.initialize(modalConfigReproducao);
            Log.d(TAG, "✅ LanguageConfigModal criado com sucesso");
            
            // Configurar adapters
            audioAdapter = new TrackSelectionAdapter(new TrackSelectionAdapter.OnTrackSelectedListener() {
                @Override
                public void onTrackSelected(TrackItem track, int position) {
                    selectAudioTrack(track);
                }
            });
            Log.d(TAG, "✅ AudioAdapter configurado");
            
            subtitleAdapter = new TrackSelectionAdapter(new TrackSelectionAdapter.OnTrackSelectedListener() {
                @Override
                public void onTrackSelected(TrackItem track, int position) {
                    selectSubtitleTrack(track);
                }
            });
            Log.d(TAG, "✅ SubtitleAdapter configurado");
            
            // Atualizar modal com configurações atuais
            updateModalWithCurrentSettings();
            Log.d(TAG, "✅ Modal atualizado com configurações atuais");
            
            Log.d(TAG, "✅ Modal de configuração inicializado com sucesso");
            
        } catch (Exception e) {
            Log.e(TAG, "❌ ERROR: Erro ao inicializar modal de configuração", e);
            e.printStackTrace();
            languageConfigModal = null; // Garantir que o modal seja nulo em caso de erro
        }
    }
    
    private void showConfigModal() {
        Log.d(TAG, "🔍 DEBUG: Tentando exibir modal de configuração");
        
        // A failed retry here returns quietly, so the button does nothing until a later attempt
        // succeeds.
        if (languageConfigModal == null) {
            Log.e(TAG, "❌ ERROR: languageConfigModal é nulo - tentando reinicializar");
            initializeConfigModal(); // Tentar inicializar novamente
            
            if (languageConfigModal == null) {
                Log.e(TAG, "❌ ERROR: Falha ao reinicializar languageConfigModal");
                return;
            }
        }
        
        try {
            // Exibir o modal à frente das demais views
            if (modalConfigReproducao != null) {
                modalConfigReproducao.setVisibility(android.view.View.VISIBLE);
                // Raises the modal above its siblings in its parent so that the player surface and
                // lists do not cover it.
                modalConfigReproducao.bringToFront();
            }
            
            // IMPORTANTE: Atualizar modal com faixas atuais do player ANTES de exibir
            updateModalTracksFromPlayer();
            
            // Exibir o modal
            languageConfigModal.show();
            
            // Forçar foco nos elementos do modal
            forceModalFocus();
            
            Log.d(TAG, "✅ Modal de configuração exibido com sucesso");
            
        } catch (Exception e) {
            Log.e(TAG, "❌ ERROR: Erro ao exibir modal", e);
            e.printStackTrace();
        }
    } 

    /**
     * Atualiza o modal com as faixas atuais do player
     */
    private void updateModalTracksFromPlayer() {
        // Rebuilds both track lists from the manager's current tracks. A null result, or any
        // exception, leaves the adapters as they were.
        if (exoPlayerManager == null) {
            Log.w(TAG, "ExoPlayerManager não disponível para atualizar faixas");
            return;
        }
        
        try {
            Tracks tracks = exoPlayerManager.getCurrentTracks();
            if (tracks != null) {
                Log.d(TAG, "🔄 Atualizando faixas do modal com dados do player");
                updateAudioOptions(tracks);
                updateSubtitleOptions(tracks);
                Log.d(TAG, "✅ Faixas do modal atualizadas com sucesso");
            } else {
                Log.w(TAG, "Nenhuma faixa disponível no player");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ Erro ao atualizar faixas do modal", e);
        }
    }
    

    
    /**
     * Only hides the modal. Unlike releasePlayer, it keeps languageConfigModal, so the next
     * showConfigModal reuses the same instance.
     */
    private void hideConfigModal() {
        if (languageConfigModal != null) {
            languageConfigModal.hide();
            Log.d(TAG, "Modal de configuração ocultado");
        }
    }
    
    /**
     * A track index of -1 leaves the player unchanged, but the language preference is still saved.
     * The override goes to the audio group the track was listed from.
     */
    private void selectAudioTrack(TrackItem track) {
        Log.d(TAG, "=== SELECIONANDO FAIXA DE ÁUDIO (SerieActivity) ===");
        Log.d(TAG, "Faixa selecionada: " + track.getLabel());
        Log.d(TAG, "Índice da faixa: " + track.getTrackIndex());
        
        try {
            if (exoPlayerManager != null) {
                if (track.getTrackIndex() == -1) {
                    Log.d(TAG, "Faixa de fallback selecionada, não alterando configuração do player");
                } else {
                    Tracks tracks = exoPlayerManager.getCurrentTracks();
                    if (tracks != null) {
                        for (Tracks.Group trackGroup : tracks.getGroups()) {
                            if (trackGroup.getType() == C.TRACK_TYPE_AUDIO) {
                                // Matches by group as well as by index, because the same index can
                                // exist in several audio groups. An index outside the group is
                                // skipped, and the player keeps its current choice.
                                if (trackGroup.getMediaTrackGroup().equals(track.getTrackGroup())
                                        && track.getTrackIndex() >= 0 && track.getTrackIndex() < trackGroup.length) {
                                    TrackGroup group = trackGroup.getMediaTrackGroup();
                                    TrackSelectionOverride override = new TrackSelectionOverride(group, 
                                        Arrays.asList(track.getTrackIndex()));
                                    
                                    exoPlayerManager.setTrackSelectionOverride(C.TRACK_TYPE_AUDIO, override);
                                    Log.d(TAG, "✅ Faixa de áudio selecionada via ExoPlayerManager: " + track.getLabel());
                                    break;
                                }
                            }
                        }
                    }
                }
                
                // The language is saved even when no group matched, so applyTrackSelections will
                // try it again on the next track change.
                android.content.SharedPreferences prefs = getSharedPreferences("player_settings", MODE_PRIVATE);
                prefs.edit().putString("selected_audio_language", track.getLanguage()).apply();
                Log.d(TAG, "💾 Preferências de áudio salvas");
                
                updateAudioAdapterSelection(track);
                
            } else {
                Log.e(TAG, "❌ ExoPlayerManager não inicializado");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ Erro ao selecionar faixa de áudio", e);
        }
    }
    
    /**
     * The "Desabilitado" item clears text selections; any other item overrides the matching text
     * group. The choice is then saved to player_settings, where subtitles_enabled=false makes
     * applyTrackSelections disable the whole text type on later track changes.
     */
    private void selectSubtitleTrack(TrackItem track) {
        Log.d(TAG, "=== SELECIONANDO FAIXA DE LEGENDA (SerieActivity) ===");
        Log.d(TAG, "Faixa selecionada: " + track.getLabel());
        Log.d(TAG, "Índice da faixa: " + track.getTrackIndex());
        Log.d(TAG, "É desabilitada: " + track.isDisabled());
        
        try {
            if (exoPlayerManager != null) {
                if (track.isDisabled()) {
                    exoPlayerManager.clearTrackSelections(C.TRACK_TYPE_TEXT);
                    Log.d(TAG, "✅ Legendas desabilitadas via ExoPlayerManager");
                } else {
                    Tracks tracks = exoPlayerManager.getCurrentTracks();
                    if (tracks != null) {
                        for (Tracks.Group trackGroup : tracks.getGroups()) {
                            if (trackGroup.getType() == C.TRACK_TYPE_TEXT) {
                                if (trackGroup.getMediaTrackGroup().equals(track.getTrackGroup())
                                        && track.getTrackIndex() >= 0 && track.getTrackIndex() < trackGroup.length) {
                                    TrackGroup group = trackGroup.getMediaTrackGroup();
                                    TrackSelectionOverride override = new TrackSelectionOverride(group, 
                                        Arrays.asList(track.getTrackIndex()));
                                    
                                    exoPlayerManager.setTrackSelectionOverride(C.TRACK_TYPE_TEXT, override);
                                    Log.d(TAG, "✅ Faixa de legenda selecionada via ExoPlayerManager: " + track.getLabel());
                                    break;
                                }
                            }
                        }
                    }
                }
                
                android.content.SharedPreferences.Editor prefs = getSharedPreferences("player_settings", MODE_PRIVATE).edit();
                if (track.isDisabled()) {
                    prefs.putBoolean("subtitles_enabled", false);
                    // Putting null removes the key, so a later getString falls back to its default
                    // of null.
                    prefs.putString("selected_subtitle_language", null);
                } else {
                    prefs.putBoolean("subtitles_enabled", true);
                    prefs.putString("selected_subtitle_language", track.getLanguage());
                }
                prefs.apply();
                Log.d(TAG, "💾 Preferências de legenda salvas");
                
                updateSubtitleAdapterSelection(track);
                
                // The saved size and style are pushed to the SubtitleView after every subtitle
                // choice, including the disabled one.
                if (subtitleSettingsManager != null) {
                    applySavedSubtitleSettings();
                }
                
            } else {
                Log.e(TAG, "❌ ExoPlayerManager não inicializado");
            }
        } catch (Exception e) {
            Log.e(TAG, "❌ Erro ao selecionar faixa de legenda", e);
        }
    }
    
    /**
     * Accepts a click only if at least CLICK_TIME_INTERVAL ms have passed since the last accepted
     * click. Rejected clicks do not move lastClickTime: after a click accepted at t=1000, a click
     * at 1200 is refused and one at 1350 passes.
     */
    private boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < CLICK_TIME_INTERVAL) {
            return false;
        }
        lastClickTime = currentTime;
        return true;
    }
    

    
    /**
     * Clears the flag on every listed item, then marks the given one. The same list object is
     * handed back to updateTracks, so the highlight shows only when the chosen item is one of the
     * adapter's own entries, as it is when it comes from the adapter callback.
     */
    private void updateSubtitleAdapterSelection(TrackItem selectedTrack) {
        if (subtitleAdapter != null) {
            for (TrackItem track : subtitleAdapter.getTracks()) {
                track.setSelected(false);
            }
            
            selectedTrack.setSelected(true);
            
            subtitleAdapter.updateTracks(subtitleAdapter.getTracks());
            
            Log.d(TAG, "✅ Adapter de legendas atualizado");
        }
    }
    
    /**
     * Same clear-then-mark rule as the subtitle list, applied to the audio adapter's entries.
     */
    private void updateAudioAdapterSelection(TrackItem selectedTrack) {
        if (audioAdapter != null) {
            for (TrackItem track : audioAdapter.getTracks()) {
                track.setSelected(false);
            }
            
            selectedTrack.setSelected(true);
            
            audioAdapter.updateTracks(audioAdapter.getTracks());
            
            Log.d(TAG, "✅ Adapter de áudio atualizado");
        }
    }
    
    /**
     * Both callbacks go through runOnUiThread before touching views. On error, only the title text
     * changes and the loading animation stays visible.
     */
    private void loadSeriesInfo(String username, String password, int seriesId) {
        
        Log.d(TAG, "Loading series info for Series ID: " + seriesId);
        
        // Show loading animation while loading data
        showLoadingAnimation();
        
        seriesInfoRepository.getSeriesInfo(username, password, seriesId, new SeriesInfoRepository.SeriesInfoCallback() {
            @Override
            public void onSuccess(SeriesInfo seriesInfo) {
                runOnUiThread(() -> {
                    populateSeriesInfo(seriesInfo);
                });
            }
            
            @Override
            public void onError(Throwable error) {
                Log.e(TAG, "Error loading series info", error);
                runOnUiThread(() -> {
                    if (serieTitleText != null) {
                        serieTitleText.setText("Erro ao carregar série");
                    }
                });
            }
        });
    }
    
    /**
     * Returns without changes when the response has no info block, leaving the placeholders and
     * the loading animation as they are. Fields whose data is null or empty keep their layout
     * text, except the genre and cast slots, which are hidden.
     */
    private void populateSeriesInfo(SeriesInfo seriesInfo) {
        if (seriesInfo == null || seriesInfo.getInfo() == null) {
            Log.w(TAG, "Series info is null");
            return;
        }
        
        SeriesInfo.Info info = seriesInfo.getInfo();
        
        Log.d(TAG, "🔄 Populando informações da série: " + info.getName());
        
        // Basic info
        if (serieTitleText != null && info.getName() != null) {
            serieTitleText.setText(info.getName());
        }
        
        // Rating - usar getRating5Based ou getRating
        if (serieRankText != null) {
            // A positive rating5Based wins and is printed with one decimal using the device
            // locale's separator, so 4.25 becomes "4.3" or "4,3". Otherwise the raw rating string
            // is used, and with neither the layout text remains.
            if (info.getRating5Based() > 0) {
                serieRankText.setText(String.format("%.1f", info.getRating5Based()));
            } else if (info.getRating() != null && !info.getRating().isEmpty()) {
                serieRankText.setText(info.getRating());
            }
        }
        
        // Subtitle (releaseDate + genre)
        if (serieSubtitleText != null) {
            StringBuilder subtitle = new StringBuilder();
            if (info.getReleaseDate() != null && !info.getReleaseDate().isEmpty()) {
                subtitle.append(formatDateToBrazilian(info.getReleaseDate()));
            }
            if (info.getGenre() != null && !info.getGenre().isEmpty()) {
                if (subtitle.length() > 0) subtitle.append(" | ");
                // Pegar apenas o primeiro gênero para o subtitle
                String[] genres = info.getGenre().split(",");
                subtitle.append(genres[0].trim());
            }
            
            if (subtitle.length() > 0) {
                serieSubtitleText.setText(subtitle.toString());
            }
        }
        
        // Genres - dividir por vírgula
        if (genreOneText != null && genreTwoText != null && genreThreeText != null && 
            info.getGenre() != null && !info.getGenre().isEmpty()) {
            // Only the first three comma-separated genres are shown. An empty token hides its slot
            // without shifting later ones: "Drama,,Comédia" fills slots one and three. split drops
            // trailing empty tokens, so "Drama," yields a single element.
            String[] genres = info.getGenre().split(",");
            
            if (genres.length > 0 && !genres[0].trim().isEmpty()) {
                genreOneText.setText(genres[0].trim());
                genreOneText.setVisibility(View.VISIBLE);
            } else {
                genreOneText.setVisibility(View.GONE);
            }
            
            if (genres.length > 1 && !genres[1].trim().isEmpty()) {
                genreTwoText.setText(genres[1].trim());
                genreTwoText.setVisibility(View.VISIBLE);
            } else {
                genreTwoText.setVisibility(View.GONE);
            }
            
            if (genres.length > 2 && !genres[2].trim().isEmpty()) {
                genreThreeText.setText(genres[2].trim());
                genreThreeText.setVisibility(View.VISIBLE);
            } else {
                genreThreeText.setVisibility(View.GONE);
            }
        } else {
            // Hide all genres if no data available
            if (genreOneText != null) genreOneText.setVisibility(View.GONE);
            if (genreTwoText != null) genreTwoText.setVisibility(View.GONE);
            if (genreThreeText != null) genreThreeText.setVisibility(View.GONE);
        }
        
        // Director
        if (directorNameText != null && info.getDirector() != null && !info.getDirector().isEmpty()) {
            // Only the first listed director is shown.
            String[] directors = info.getDirector().split(",");
            directorNameText.setText(directors[0].trim());
        }
        
        // Cast - dividir por vírgula
        if (cast1Text != null && cast2Text != null && cast3Text != null && 
            info.getCast() != null && !info.getCast().isEmpty()) {
            // Same three-slot rule as the genres: "A, B" fills the first two cast slots and hides
            // the third.
            String[] cast = info.getCast().split(",");
            
            if (cast.length > 0 && !cast[0].trim().isEmpty()) {
                cast1Text.setText(cast[0].trim());
                cast1Text.setVisibility(View.VISIBLE);
            } else {
                cast1Text.setVisibility(View.GONE);
            }
            
            if (cast.length > 1 && !cast[1].trim().isEmpty()) {
                cast2Text.setText(cast[1].trim());
                cast2Text.setVisibility(View.VISIBLE);
            } else {
                cast2Text.setVisibility(View.GONE);
            }
            
            if (cast.length > 2 && !cast[2].trim().isEmpty()) {
                cast3Text.setText(cast[2].trim());
                cast3Text.setVisibility(View.VISIBLE);
            } else {
                cast3Text.setVisibility(View.GONE);
            }
        } else {
            // Hide all cast members if no data available
            if (cast1Text != null) cast1Text.setVisibility(View.GONE);
            if (cast2Text != null) cast2Text.setVisibility(View.GONE);
            if (cast3Text != null) cast3Text.setVisibility(View.GONE);
        }
        
        // Plot/Synopsis - usar getPlot
        if (sinopseText != null && info.getPlot() != null && !info.getPlot().isEmpty()) {
            sinopseText.setText(info.getPlot());
        }
        
        // Populate seasons dynamically
        populateSeasons(seriesInfo);
        
        // Load background image from backdrop_path
        loadBackgroundImage(info);
        
        // A animação de loading não é ocultada aqui
        
        Log.d(TAG, "✅ Informações da série populadas com sucesso");
    }
    
    /**
     * Loads the background image for the series from backdrop_path
     */
    private void loadBackgroundImage(SeriesInfo.Info info) {
        if (rootLayout == null) {
            Log.w(TAG, "Root layout not found");
            return;
        }
        
        // Load from backdrop_path
        String[] backdropPaths = info.getBackdropPath();
        // Only the first backdrop URL is used. A missing, null or empty entry keeps the layout's
        // background.
        if (backdropPaths == null || backdropPaths.length == 0 || 
            backdropPaths[0] == null || backdropPaths[0].isEmpty()) {
            Log.d(TAG, "No backdrop_path available, keeping default background");
            return;
        }
        
        String backdropUrl = backdropPaths[0];
        Log.d(TAG, "Loading background image from: " + backdropUrl);
        
        // Glide ties the request to this activity's lifecycle. The target does not override
        // onLoadStarted or onLoadFailed, so the placeholder and error drawables never reach the
        // root view; only a successfully loaded image replaces the background.
        Glide.with(this)
            .load(backdropUrl)
            .placeholder(R.drawable.bg_head_placehoder)
            .error(R.drawable.bg_head_placehoder)
            .centerCrop()
            .into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    rootLayout.setBackground(resource);
                }
                
                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
    }
    
    /**
     * Converte data para formato brasileiro (dd/MM/yyyy)
     */
    private String formatDateToBrazilian(String dateString) {
        // Null or empty input is returned unchanged.
        if (dateString == null || dateString.isEmpty()) {
            return dateString;
        }
        
        try {
            // Tentar vários formatos comuns de entrada
            SimpleDateFormat[] inputFormats = {
                new SimpleDateFormat("yyyy-MM-dd", Locale.US),
                new SimpleDateFormat("yyyy/MM/dd", Locale.US),
                new SimpleDateFormat("dd-MM-yyyy", Locale.US),
                new SimpleDateFormat("dd/MM/yyyy", Locale.US)
            };
            
            // The output pattern is day-first with zero padding, so 5 March 2021 prints as
            // "05/03/2021".
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt", "BR"));
            
            // Formats are tried in order, and the first strict success wins. "2021-03-05" parses
            // with the first format. "05-03-2021" fails the two year-first patterns and matches
            // the third. Text after a parsed prefix is ignored, so "2021-03-05 10:00" also gives
            // "05/03/2021". If nothing parses, the original text is kept.
            for (SimpleDateFormat inputFormat : inputFormats) {
                try {
                    // Strict, so a day-first date is not read year-first
                    inputFormat.setLenient(false);
                    Date date = inputFormat.parse(dateString);
                    return outputFormat.format(date);
                } catch (ParseException e) {
                    // Continuar tentando outros formatos
                }
            }
            
            // Se nenhum formato funcionou, retornar a data original
            return dateString;
        } catch (Exception e) {
            Log.w(TAG, "Error formatting date: " + dateString, e);
            return dateString;
        }
    }
    
    /**
     * Sets up the selector before data arrives. The "Carregando..." label stays until
     * updateSeasonSelector replaces it.
     */
    private void initializeSeasonSelector() {
        if (seasonSelectorMain == null || seasonSelectorText == null) {
            return;
        }
        
        // Set default placeholder
        seasonSelectorText.setText("Carregando...");

        seasonSelectorMain.setOnClickListener(v -> toggleSeasonDropdown());
        
        // Fechar dropdown quando seletor perder foco
        seasonSelectorMain.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                Log.d(TAG, "Season selector focused");
                // Não fechar o dropdown aqui, permitir navegação para dentro dele
            } else {
                Log.d(TAG, "Season selector lost focus");
                // Fechar apenas se foco saiu completamente do seletor e do dropdown
                if (isDropdownOpen) {
                    // The 100 ms delay lets focus settle on its new view before checking whether
                    // it landed on an option inside the dropdown.
                    seasonSelectorMain.postDelayed(() -> {
                        // Verificar se o foco não foi para dentro do dropdown
                        if (isDropdownOpen && !isSeasonSelectorFocused()) {
                            hideSeasonDropdown();
                        }
                    }, 100);
                }
            }
        });
        
        // Support D-pad navegação com setas
        seasonSelectorMain.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        toggleSeasonDropdown();
                        return true;
                    // BACK is consumed only while the dropdown is open. Otherwise the break leads
                    // to a false return, and the key reaches the activity.
                    case KeyEvent.KEYCODE_BACK:
                        if (isDropdownOpen) {
                            hideSeasonDropdown();
                            return true;
                        }
                        break;
                }
            }
            return false;
        });
    }
    
    private void toggleSeasonDropdown() {
        if (seasonOptionsContainer == null) {
            return;
        }
        
        if (isDropdownOpen) {
            hideSeasonDropdown();
        } else {
            showSeasonDropdown();
        }
    }
    
    private void showSeasonDropdown() {
        // Does nothing until at least one season option exists, so pressing the selector during
        // loading has no effect.
        if (seasonOptionsContainer == null || seasonOptions.isEmpty() || seasonSelectorMain == null) {
            return;
        }
        
        // Calcular posição baseada no seletor principal
        positionDropdownOverlay();
        
        seasonOptionsContainer.setVisibility(View.VISIBLE);
        isDropdownOpen = true;
        
        // Rotate arrow
        if (seasonSelectorArrow != null) {
            seasonSelectorArrow.setRotation(180f);
        }
        
        // Focus selected option
        if (selectedSeasonIndex >= 0 && selectedSeasonIndex < seasonOptionsContainer.getChildCount()) {
            View option = seasonOptionsContainer.getChildAt(selectedSeasonIndex);
            if (option != null) {
                option.requestFocus();
            }
        }
        
        Log.d(TAG, "Season dropdown opened as overlay");
    }
    
    /**
     * Places the options container just below the selector by translating it by the selector's
     * window position minus the container parent's window position. A selector at (300, 500) with
     * height 60, in a parent at (0, 100), gives a translation of (300, 460).
     */
    private void positionDropdownOverlay() {
        if (seasonOptionsContainer == null || seasonSelectorMain == null) {
            return;
        }
        
        // Usar post para garantir que o layout já foi calculado
        seasonSelectorMain.post(() -> {
            int[] location = new int[2];
            seasonSelectorMain.getLocationInWindow(location);
            
            // Parent do container de opções, se for uma View
            View rootView = (seasonOptionsContainer.getParent() instanceof View) ? 
                           (View) seasonOptionsContainer.getParent() : null;
            
            if (rootView != null) {
                int[] rootLocation = new int[2];
                rootView.getLocationInWindow(rootLocation);
                
                // Calcular offset relativo ao root
                float x = location[0] - rootLocation[0];
                float y = location[1] - rootLocation[1] + seasonSelectorMain.getHeight();
                
                seasonOptionsContainer.setTranslationX(x);
                seasonOptionsContainer.setTranslationY(y);
            }
        });
    }
    
    /**
     * This is also the path for BACK inside the dropdown and for the delayed focus-loss check. All
     * of them end with focus back on the selector, so the remote does not lose its place when the
     * options disappear.
     */
    private void hideSeasonDropdown() {
        if (seasonOptionsContainer == null) {
            return;
        }
        
        seasonOptionsContainer.setVisibility(View.GONE);
        isDropdownOpen = false;
        
        // Rotate arrow back
        if (seasonSelectorArrow != null) {
            seasonSelectorArrow.setRotation(0f);
        }
        
        // Return focus to main selector
        if (seasonSelectorMain != null) {
            seasonSelectorMain.requestFocus();
        }
        
        Log.d(TAG, "Season dropdown closed");
    }
    
    /**
     * Método para ser chamado quando o botão voltar do sistema é pressionado
     */
    @Override
    public void onBackPressed() {
        // Se o dropdown estiver aberto, fechá-lo
        if (isDropdownOpen) {
            hideSeasonDropdown();
            return;
        }
        
        // Caso contrário, executar o comportamento padrão
        super.onBackPressed();
    }
    
    /**
     * Verifica se o seletor de temporadas tem foco
     */
    private boolean isSeasonSelectorFocused() {
        // Uses identity checks only, so focus on a view nested inside an option does not count.
        // Options count only while the container is visible.
        View currentFocus = getCurrentFocus();
        if (currentFocus == null) {
            return false;
        }
        
        // Verificar se o foco está no seletor principal
        if (currentFocus == seasonSelectorMain) {
            return true;
        }
        
        // Verificar se o foco está dentro do dropdown
        if (seasonOptionsContainer != null && seasonOptionsContainer.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < seasonOptionsContainer.getChildCount(); i++) {
                if (currentFocus == seasonOptionsContainer.getChildAt(i)) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * seasonPosition is captured by the listeners, so each option keeps pointing at its index
     * until updateSeasonSelector rebuilds all options.
     */
    private void addSeasonOption(String seasonText, int seasonPosition) {
        if (seasonOptionsContainer == null) {
            return;
        }
        
        // Inflated with attachToRoot set to false so that the container's layout params apply and
        // addView below attaches it. The cast requires the item layout's root to be a TextView.
        TextView optionView = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.season_option_item, seasonOptionsContainer, false);
        optionView.setText(seasonText);

        
        optionView.setOnClickListener(v -> {
            selectSeasonOption(seasonPosition, seasonText);
        });
        
        optionView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                Log.d(TAG, "Season option focused: " + seasonText);
            }
        });
        
        optionView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        selectSeasonOption(seasonPosition, seasonText);
                        return true;
                    // BACK inside an option always closes the dropdown and is consumed, so it
                    // never reaches the activity.
                    case KeyEvent.KEYCODE_BACK:
                        hideSeasonDropdown();
                        return true;
                }
            }
            return false;
        });
        
        seasonOptionsContainer.addView(optionView);
    }
    
    /**
     * Order matters here. The index is set before loadEpisodesForSelectedSeason reads it, and
     * saving it keeps the choice for the next visit to this series.
     */
    private void selectSeasonOption(int position, String seasonText) {
        selectedSeasonIndex = position;
        
        if (seasonSelectorText != null) {
            seasonSelectorText.setText(seasonText);
        }
        
        hideSeasonDropdown();
        
        Log.d(TAG, "Selected season: " + seasonText + " at position: " + position);
        
        // Save selected season
        saveSelectedSeason(position);
        
        // Carregar episódios da temporada selecionada
        loadEpisodesForSelectedSeason();
    }
    
    /**
     * Seasons come from each episode's own season field, not from the map keys. An episode filed
     * under key "2" but marked season 3 appears under season 3.
     */
    private void populateSeasons(SeriesInfo seriesInfo) {
        if (seriesInfo == null || seriesInfo.getEpisodes() == null) {
            Log.w(TAG, "No episodes data available");
            return;
        }
        
        Map<String, List<SeriesInfo.Episode>> episodes = seriesInfo.getEpisodes();
        Set<Integer> availableSeasons = new TreeSet<>(); // TreeSet para ordenação automática
        
        // Coletar todas as temporadas disponíveis checando a lista de episódios da série
        for (Map.Entry<String, List<SeriesInfo.Episode>> entry : episodes.entrySet()) {
            List<SeriesInfo.Episode> seasonEpisodes = entry.getValue();
            if (seasonEpisodes != null && !seasonEpisodes.isEmpty()) {
                for (SeriesInfo.Episode episode : seasonEpisodes) {
                    if (episode != null) {
                        availableSeasons.add(episode.getSeason());
                    }
                }
            }
        }
        
        // A map that holds only empty lists or null episodes leaves the selector on its
        // placeholder and currentSeriesInfo unset.
        if (availableSeasons.isEmpty()) {
            Log.w(TAG, "No seasons found with episodes");
            return;
        }
        
        // Atualizar seletor de temporadas
        updateSeasonSelector(availableSeasons);
        
        // Atualizar exibição da faixa de temporadas
        updateSeasonRange(availableSeasons);
        
        // Armazenar referência para uso posterior
        this.currentSeriesInfo = seriesInfo;
        // Copied in TreeSet order, so index i here matches the i-th option built by
        // updateSeasonSelector. Both fields must be set before the load below, which returns early
        // while either is null.
        this.availableSeasonNumbers = new ArrayList<>(availableSeasons);
        
        // Carregar episódios da temporada selecionada
        loadEpisodesForSelectedSeason();
    }
    
    /**
     * Rebuilds the options from scratch, so calling it again for the same series does not
     * duplicate entries.
     */
    private void updateSeasonSelector(Set<Integer> availableSeasons) {
        if (seasonSelectorText == null || seasonOptionsContainer == null || availableSeasons.isEmpty()) {
            return;
        }
        
        // Limpar opções anteriores
        seasonOptionsContainer.removeAllViews();
        seasonOptions.clear();
        
        // Converter para lista ordenada
        List<Integer> sortedSeasons = new ArrayList<>(availableSeasons);
        Collections.sort(sortedSeasons);
        
        // Adicionar todas as temporadas em ordem ascendente
        for (int i = 0; i < sortedSeasons.size(); i++) {
            String seasonText = "Temporada " + sortedSeasons.get(i);
            seasonOptions.add(seasonText);
            addSeasonOption(seasonText, i);
        }
        
        if (!seasonOptions.isEmpty()) {
            // Carregar temporada salva ou usar primeira
            int savedSeason = loadSelectedSeason();
            // The saved value is an index, not a season number, so it is only range-checked. With
            // three seasons, a saved 5 falls back to 0.
            if (savedSeason >= 0 && savedSeason < seasonOptions.size()) {
                selectedSeasonIndex = savedSeason;
            } else {
                selectedSeasonIndex = 0;
            }
            seasonSelectorText.setText(seasonOptions.get(selectedSeasonIndex));
        }
        
        Log.d(TAG, "Updated custom season selector with " + seasonOptions.size() + " seasons");
    }
    
    /**
     * Shows the lowest and highest season numbers. {1, 2, 5} displays as "1-5" even with the gap,
     * and {3} displays as "3".
     */
    private void updateSeasonRange(Set<Integer> availableSeasons) {
        if (txtTemporadas == null || availableSeasons.isEmpty()) {
            return;
        }
        
        // Encontrar primeira e última temporada
        int firstSeason = Collections.min(availableSeasons);
        int lastSeason = Collections.max(availableSeasons);
        
        // Formar o texto no formato "inicio-fim"
        String seasonRange;
        if (firstSeason == lastSeason) {
            // Se há apenas uma temporada, mostrar apenas o número
            seasonRange = String.valueOf(firstSeason);
        } else {
            // Se há múltiplas temporadas, mostrar como "inicio-fim"
            seasonRange = firstSeason + "-" + lastSeason;
        }
        
        txtTemporadas.setText(seasonRange);
        Log.d(TAG, "Updated season range to: " + seasonRange);
    }
    
    /**
     * Registers this activity for both item clicks and load-more requests, then fetches page 0
     * straight away. Without the grid in the layout, no adapter is created.
     */
    private void initializeRelatedSeries() {
        if (relatedSeriesGrid != null) {
            relatedSeriesAdapter = new SeriesHorizontalAdapter(this);
            relatedSeriesAdapter.setOnSeriesClickListener(this);
            relatedSeriesAdapter.setOnLoadMoreListener(this);
            relatedSeriesGrid.setAdapter(relatedSeriesAdapter);
            
            relatedSeriesGrid.setItemAnimator(null);
            relatedSeriesGrid.setHasFixedSize(true);
            
            relatedSeriesGrid.setFocusable(true);
            relatedSeriesGrid.setFocusableInTouchMode(true);
            
            loadRelatedSeries();
        }
    }
    
    /**
     * Reads a page on a new thread at offset currentPage * PAGE_SIZE, so page 2 reads rows 40 to
     * 59. All state changes happen back on the UI thread. Page 0 replaces the adapter contents and
     * later pages append. currentPage advances only after a non-empty page.
     */
    private void loadRelatedSeries() {
        // A fetch that is already running makes this call a no-op.
        if (isLoading) return;
        
        isLoading = true;
        relatedSeriesAdapter.setLoading(true);
        
        new Thread(() -> {
            try {
                if (database != null) {
                    List<Series> series = database.seriesDao().getRandomSeriesNonAdult(
                            PAGE_SIZE,
                            currentPage * PAGE_SIZE,
                            relatedSeed
                    );
                    
                    runOnUiThread(() -> {
                        isLoading = false;
                        relatedSeriesAdapter.setLoading(false);
                        
                        if (series != null && !series.isEmpty()) {
                            if (currentPage == 0) {
                                relatedSeriesAdapter.updateSeries(series);
                            } else {
                                relatedSeriesAdapter.appendSeries(series);
                            }
                            
                            currentPage++;
                            
                            // A short page is treated as the last one: 20 rows keep paging, and 7
                            // rows end it for this screen.
                            if (series.size() < PAGE_SIZE) {
                                hasMorePages = false;
                                relatedSeriesAdapter.setHasMorePages(false);
                            }
                        } else {
                            hasMorePages = false;
                            relatedSeriesAdapter.setHasMorePages(false);
                        }
                    });
                }
            } catch (Exception e) {
                // Any query error ends paging, so the row will not ask for more pages again.
                runOnUiThread(() -> {
                    isLoading = false;
                    relatedSeriesAdapter.setLoading(false);
                    hasMorePages = false;
                    relatedSeriesAdapter.setHasMorePages(false);
                });
            }
        }).start();
    }
    
    /**
     * Opens a new instance of this screen for the chosen series and finishes this one, so BACK
     * does not walk back through a chain of series pages.
     */
    @Override
    public void onSeriesClick(Series series) {
        Intent intent = new Intent(this, SerieActivityEspecifica.class);
        intent.putExtra("series_id", series.getSeriesId());
        startActivity(intent);
        finish();
    }
    
    /**
     * Ignored after the last page or while a fetch is running.
     */
    @Override
    public void onLoadMore() {
        if (hasMorePages && !isLoading) {
            loadRelatedSeries();
        }
    }
    
    /**
     * Reattaches the view on each start, because releasePlayer detaches it from the player when
     * this screen stops.
     */
    @Override
    protected void onStart() {
        super.onStart();
        exoPlayerManager.setPlayerView(playerView);
    }
    
    /**
     * Rebinds this screen to the shared manager each time it returns to the foreground, then lines
     * the season list and the embedded player up with the recorded watching episode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        exoPlayerManager.setPlayerView(playerView);
        // The fullscreen player installs its own listener on the shared manager.
        if (playerListener != null) {
            exoPlayerManager.setPlayerListener(playerListener);
        }
        
        // Ensure loading animation is visible unless player is actually playing
        if (!exoPlayerManager.isPlaying()) {
            showLoadingAnimation();
        }
        
        // Follows the episode the full screen player was on when the user came back.
        syncWithCurrentWatchingEpisode();
        
        // Clears the handoff flag set before launching the full-screen player, so the next pause
        // or stop of this screen cleans up again.
        exoPlayerManager.cancelLifecycle(false);
    }
    
    /**
     * Both onPause and onStop call releasePlayer. While the handoff flag is set, releasePlayer
     * leaves the episode state and the view binding untouched.
     */
    @Override
    protected void onPause() {
        super.onPause();
        exoPlayerManager.onPause();
        releasePlayer();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        exoPlayerManager.onStop();
        
        releasePlayer();
    }
    
    /**
     * Skipped entirely while needCancelLifecycle() is true, which holds from openFullscreenPlayer
     * or onEpisodeClick until onResume clears it. Otherwise it forgets the playing episode and its
     * highlight, drops the language modal, empties the saved track lists, and detaches the
     * PlayerView.
     */
    private void releasePlayer() {
        if (!exoPlayerManager.needCancelLifecycle()) {
            hideLoadingAnimation();
            
            currentPlayingEpisode = null;
            
            if (episodesAdapter != null) {
                episodesAdapter.setCurrentPlayingEpisode(null);
            }
            
            if (languageConfigModal != null) {
                languageConfigModal.hide();
                // Nulling the modal here means showConfigModal builds a fresh one, bound to the
                // current manager and view, next time.
                languageConfigModal = null;
            }
            
            savedAudioTracks.clear();
            savedSubtitleTracks.clear();
            hasLoadedTracks = false;
            
            if (playerView != null) {
                try {
                    playerView.setPlayer(null);
                } catch (Exception e) {
                    Log.e(TAG, "❌ Exception clearing PlayerView: " + e.getMessage(), e);
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        savedAudioTracks.clear();
        savedSubtitleTracks.clear();
        hasLoadedTracks = false;
        
    }
    
    /**
     * Can be called repeatedly. Each call raises the view in z-order and elevation, and the frame
     * animation is started only if it is not already running.
     */
    private void showLoadingAnimation() {
        if (loadingAnimationView != null) {
            loadingAnimationView.setVisibility(View.VISIBLE);
            loadingAnimationView.bringToFront();
            
            if (loadingAnimationView.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) loadingAnimationView.getParent()).bringChildToFront(loadingAnimationView);
            }
            
            // Elevation also sets drawing order among siblings, so 20 keeps the animation above
            // raised views that bringToFront alone would not pass.
            loadingAnimationView.setElevation(20f);
            
            android.graphics.drawable.Drawable drawable = loadingAnimationView.getDrawable();
            if (drawable instanceof android.graphics.drawable.AnimationDrawable) {
                android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) drawable;
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            }

            Log.d(TAG, "🔄 Loading animation shown and started for data loading");
        }
    }
    
    private void hideLoadingAnimation() {
        if (loadingAnimationView != null) {
            loadingAnimationView.setVisibility(View.GONE);
            // Elevation goes back to 0 so the hidden view no longer outranks its siblings in
            // z-order.
            loadingAnimationView.setElevation(0f);
            android.graphics.drawable.Drawable drawable = loadingAnimationView.getDrawable();
            if (drawable instanceof android.graphics.drawable.AnimationDrawable) {
                android.graphics.drawable.AnimationDrawable animationDrawable = (android.graphics.drawable.AnimationDrawable) drawable;
                if (animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
            }

            Log.d(TAG, "✅ Loading animation hidden and stopped");
        }
    }
    
    /**
     * Hooks this screen into the shared manager: the view for rendering, plus a listener whose
     * callbacks switch the loading animation and reapply saved track choices. The listener is also
     * stored in playerListener so that onResume can reinstall it.
     */
    private void initializeExoPlayer() {
        
        try {
            final boolean[] hasSeekedToSavedPosition = {false};
            
            if (playerView != null) {
                exoPlayerManager.setPlayerView(playerView);
                initializeConfigModal();
            } else {
                Log.w(TAG, "PlayerView is null during ExoPlayer initialization");
            }
            
            exoPlayerManager.setPlayerListener(playerListener = new PlayerListener() {
                @Override
                public void onBandwidthChanged(long bitrate) {
                    currentBandwidth = bitrate;
                    updateBandwidthDisplay();
                }
                
                @Override
                public void onTracksChanged(Tracks tracks) {
                    Log.d(TAG, "onTracksChanged chamado");
                    
                    if (tracks == null) {
                        Log.w(TAG, "Tracks é nulo");
                        return;
                    }
                    // The shared player; play() may rebuild it, so each track change takes it
                    // again and re-applies the saved languages.
                    player = exoPlayerManager.getExoPlayer();
                    // The cast requires the shared player to use a DefaultTrackSelector. The saved
                    // languages are then applied to the tracks just reported.
                    trackSelector = (DefaultTrackSelector) player.getTrackSelector();
                    applyTrackSelections(tracks);
                    
                    // The modal refresh goes through runOnUiThread so that modal views are only
                    // touched on the UI thread.
                    runOnUiThread(() -> {
                        if (languageConfigModal != null) {
                            languageConfigModal.updateModalWithCurrentSettings();
                            Log.d(TAG, "Modal atualizado com as novas faixas");
                        } else {
                            Log.w(TAG, "languageConfigModal é nulo, não é possível atualizar as faixas");
                        }
                    });
                }
                
                @Override
                public void onBuffering() {
                    showLoadingAnimation();
                }
                
                @Override
                public void onIdle() {
                    showLoadingAnimation();
                }
                
                @Override
                public void onReady() {
                    hasSeekedToSavedPosition[0] = true;
                }
                
                @Override
                public void onEnded() {
                    showLoadingAnimation();
                }
                
                @Override
                public void onIsPlayingChanged(boolean playing) {
                    // Play state alone decides the animation. Any pause shows it and only actual
                    // playback hides it, in addition to the buffering, idle and ended callbacks
                    // that also show it.
                    if (playing) {
                        hideLoadingAnimation();
                    } else {
                        showLoadingAnimation();
                    }
                }
                
                @Override
                public void onPlayerError(PlaybackException error) {
                    // An error hides the animation rather than leaving it on screen over a stopped
                    // player.
                    hideLoadingAnimation();
                }
                
                
            });
            
            
        } catch (Exception e) {
            Log.e(TAG, "❌ Exception during ExoPlayer initialization: " + e.getMessage(), e);
        }
    }
    
    /**
     * Carrega e retoma a posição de reprodução salva para o episódio atual (para uso no mini player)
     */
    private void loadAndResumeWatchProgress() {
        // Reads the episode's saved progress on a worker thread and shows the resume prompt for an
        // unfinished position above 30000 ms. Any other outcome only marks the position as
        // handled, and the flag makes later calls for the same episode return early.
        if (currentPlayingEpisode == null) {
            Log.d(TAG, "Cannot load watch progress - player or episode is null");
            return;
        }
        
        if (hasLoadedPositionForCurrentEpisode) {
            Log.d(TAG, "Position already loaded for current episode");
            return;
        }
        
        int episodeId = currentPlayingEpisode.getId();
        // Ids of zero or below are skipped without marking the position as handled.
        if (episodeId <= 0) {
            return;
        }
        
        new Thread(() -> {
            try {
                if (database != null) {
                    com.example.unitv.model.WatchProgress progress = database.watchProgressDao().getWatchProgress(episodeId);
                    if (progress != null && progress.getLastWatchedPosition() > 0) {
                        // Positions of 30000 ms or less, and completed episodes, start from the
                        // beginning without a prompt. 25000 ms is ignored, while 31000 ms prompts
                        // with "00:31".
                        if (!progress.isCompleted() && progress.getLastWatchedPosition() > 30000) {
                            runOnUiThread(() -> {
                                showContinuarVodModal(progress.getLastWatchedPosition());
                                hasLoadedPositionForCurrentEpisode = true;
                            });
                        } else {
                            hasLoadedPositionForCurrentEpisode = true;
                        }
                    } else {
                        hasLoadedPositionForCurrentEpisode = true;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error loading watch progress for mini player: " + e.getMessage());
                hasLoadedPositionForCurrentEpisode = true;
            }
        }).start();
    }
    

    /**
     * Carrega e retoma diretamente a posição salva para o player ATUAL
     */
    private void loadAndResumeWatchProgressDirectly() {
        // Used right after play() when the user picks "Continuar". It rereads the saved position
        // on a worker thread and seeks the manager there on the UI thread, using the same
        // above-30000 ms and not-completed rules as the prompt. It looks up currentPlayingEpisode,
        // not pendingEpisode.
        if (currentPlayingEpisode == null) {
            Log.d(TAG, "Cannot load watch progress - player or episode is null");
            return;
        }
        
        int episodeId = currentPlayingEpisode.getId();
        if (episodeId <= 0) {
            return;
        }
        
        new Thread(() -> {
            try {
                if (database != null) {
                    com.example.unitv.model.WatchProgress progress = database.watchProgressDao().getWatchProgress(episodeId);
                    if (progress != null && progress.getLastWatchedPosition() > 0) {
                        if (!progress.isCompleted() && progress.getLastWatchedPosition() > 30000) {
                            runOnUiThread(() -> {
                                exoPlayerManager.seekTo(progress.getLastWatchedPosition());
                            });
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error loading watch progress directly: " + e.getMessage());
            }
        }).start();
    }

    /**
     * Formata o tempo em milissegundos para o formato HH:MM:SS ou MM:SS.
     */
    private String formatTime(long timeMs) {
        // Integer division truncates. 3,725,900 ms is 3725 s and gives "01:02:05", while 59,999 ms
        // gives "00:59". Hours are not wrapped at 24.
        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = (totalSeconds / 60) / 60;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }
    
    /**
     * Common entry point for autoplay and resume sync. It records the episode as current, resets
     * the position flag, saves it as last played for this series and highlights it, then leaves
     * the choice between the resume prompt and immediate playback to checkProgressAndStartEpisode.
     */
    private void playEpisode(SeriesInfo.Episode episode) {
        if (episode == null) {
            Log.w(TAG, "Cannot play episode: episode is null");
            return;
        }
        
        currentPlayingEpisode = episode;
        hasLoadedPositionForCurrentEpisode = false;
        saveLastPlayedEpisode(episode);

        if (episodesAdapter != null) {
            episodesAdapter.setCurrentPlayingEpisode(episode);
        }

        showLoadingAnimation();

        checkProgressAndStartEpisode(episode);
    }
    

    /**
     * The watch-progress lookup runs on a worker thread, and any result goes back through
     * runOnUiThread. A saved position that "Continuar" resumes (over 30 s, not completed) parks
     * the episode in pendingEpisode and shows the resume prompt. Anything else, or any exception,
     * starts the episode at once. A null database throws inside the try and so also starts
     * directly.
     */
    private void checkProgressAndStartEpisode(SeriesInfo.Episode episode) {
        new Thread(() -> {
            try {
                com.example.unitv.model.WatchProgress progress = 
                    database.watchProgressDao().getWatchProgress(episode.getId());
                
                if (progress != null && !progress.isCompleted() && progress.getLastWatchedPosition() > 30000) {
                    final long savedPosition = progress.getLastWatchedPosition();

                    runOnUiThread(() -> {
                        showContinuarVodModal(savedPosition);
                        // pendingEpisode is assigned in the same UI-thread task that shows the
                        // prompt, so no button click can run before it is set.
                        pendingEpisode = episode;
                    });
                } else {
                    runOnUiThread(() -> {
                        startEpisodeDirectly(episode);
                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "Erro ao verificar progresso", e);
                runOnUiThread(() -> {
                    startEpisodeDirectly(episode);
                });
            }
        }).start();
    }
    

    private void startEpisodeDirectly(SeriesInfo.Episode episode) {
        // Only the episode id, its container extension and the "series" type are passed to the
        // manager.
        exoPlayerManager.play(episode.getId(), episode.getContainerExtension(), "series");
        
    }
    

    private void saveLastPlayedEpisode(SeriesInfo.Episode episode) {
        // Writes three keys per series in unitv_prefs, for example series_42_last_episode_id for
        // series 42. apply() updates the in-memory preferences at once, so getLastPlayedEpisode in
        // the same session already sees the new values.
        getSharedPreferences("unitv_prefs", MODE_PRIVATE)
                .edit()
                .putInt("series_" + seriesId + "_last_episode_id", episode.getId())
                .putInt("series_" + seriesId + "_last_episode_season", episode.getSeason())
                .putInt("series_" + seriesId + "_last_episode_num", episode.getEpisodeNum())
                .apply();
        
        Log.d(TAG, "Saved last played episode: S" + episode.getSeason() + "E" + episode.getEpisodeNum() + " for series: " + seriesId);
    }
    

    /**
     * All three keys must be present, but the match is made on the id alone, across every season
     * list. If the saved id is no longer in the series data, null is returned.
     */
    private SeriesInfo.Episode getLastPlayedEpisode() {
        android.content.SharedPreferences prefs = getSharedPreferences("unitv_prefs", MODE_PRIVATE);
        
        int lastEpisodeId = prefs.getInt("series_" + seriesId + "_last_episode_id", -1);
        int lastEpisodeSeason = prefs.getInt("series_" + seriesId + "_last_episode_season", -1);
        int lastEpisodeNum = prefs.getInt("series_" + seriesId + "_last_episode_num", -1);
        
        if (lastEpisodeId != -1 && lastEpisodeSeason != -1 && lastEpisodeNum != -1) {
            // Buscar episódio nos dados atuais da série
            if (currentSeriesInfo != null && currentSeriesInfo.getEpisodes() != null) {
                for (Map.Entry<String, List<SeriesInfo.Episode>> entry : currentSeriesInfo.getEpisodes().entrySet()) {
                    List<SeriesInfo.Episode> seasonEpisodes = entry.getValue();
                    if (seasonEpisodes != null) {
                        for (SeriesInfo.Episode episode : seasonEpisodes) {
                            if (episode != null && episode.getId() == lastEpisodeId) {
                                Log.d(TAG, "Found last played episode: S" + episode.getSeason() + "E" + episode.getEpisodeNum());
                                return episode;
                            }
                        }
                    }
                }
            }
            Log.d(TAG, "Last played episode not found in current series data");
        }
        
        return null;
    }
    

    /**
     * Gathers every episode whose season field equals the selected season across all map lists,
     * sorts them by episode number, and returns the lowest; episodes numbered 3, 1 and 2 give
     * episode 1. It returns null when there is no series data, the index is out of range, or the
     * season has no episodes.
     */
    private SeriesInfo.Episode getFirstEpisodeOfSelectedSeason() {
        if (currentSeriesInfo == null || availableSeasonNumbers == null || 
            selectedSeasonIndex < 0 || selectedSeasonIndex >= availableSeasonNumbers.size()) {
            return null;
        }
        
        int currentSeason = availableSeasonNumbers.get(selectedSeasonIndex);
        Map<String, List<SeriesInfo.Episode>> episodes = currentSeriesInfo.getEpisodes();
        
        if (episodes == null) {
            return null;
        }
        
        List<SeriesInfo.Episode> seasonEpisodes = new ArrayList<>();
        
        for (Map.Entry<String, List<SeriesInfo.Episode>> entry : episodes.entrySet()) {
            List<SeriesInfo.Episode> entryEpisodes = entry.getValue();
            if (entryEpisodes != null) {
                for (SeriesInfo.Episode episode : entryEpisodes) {
                    if (episode != null && episode.getSeason() == currentSeason) {
                        seasonEpisodes.add(episode);
                    }
                }
            }
        }
        
        if (seasonEpisodes.isEmpty()) {
            return null;
        }
        
        seasonEpisodes.sort((e1, e2) -> Integer.compare(e1.getEpisodeNum(), e2.getEpisodeNum()));
        
        SeriesInfo.Episode firstEpisode = seasonEpisodes.get(0);
        Log.d(TAG, "First episode of season " + currentSeason + ": S" + firstEpisode.getSeason() + "E" + firstEpisode.getEpisodeNum());
        return firstEpisode;
    }
    

    /**
     * Hands the current episode and position to PlayerMovieActivity. cancelLifecycle(true) is set
     * before startActivity, so releasePlayer in this screen's onPause and onStop is skipped and
     * the episode state survives the handoff.
     */
    private void openFullscreenPlayer() {
        
        if (currentPlayingEpisode == null) {
            Log.w(TAG, "No episode currently playing to open in fullscreen");
            return;
        }
        
        if (currentSeriesInfo == null) {
            Log.w(TAG, "No series info available for fullscreen player");
            return;
        }
        
        Log.d(TAG, "Opening fullscreen player for episode: " + currentPlayingEpisode.getTitle() + 
              " (S" + currentPlayingEpisode.getSeason() + "E" + currentPlayingEpisode.getEpisodeNum() + ")");
        
        long currentPosition = 0;
        if (exoPlayerManager != null) {
            currentPosition = exoPlayerManager.getCurrentPosition();
        }
        
        Intent intent = new Intent(this, PlayerMovieActivity.class);
        // SeriesInfo and its Episode go into the intent as extras, so both must be Serializable or
        // Parcelable.
        intent.putExtra("series_info", currentSeriesInfo);
        intent.putExtra("episode_info", currentPlayingEpisode);
        intent.putExtra("series_id", seriesId);
        intent.putExtra("start_position", currentPosition);
        
        exoPlayerManager.cancelLifecycle(true);
        
        startActivity(intent);
    }
    

    /**
     * Order of choice: the episode recorded under the current_series_ keys, then the last played
     * episode, then the first episode of the selected season. When the first choice is in another
     * season, the selector is moved and the list reloaded. That nested load finds the seasons
     * equal, so the recursion stops after one level.
     */
    private void autoPlayEpisode() {
        SeriesInfo.Episode episodeToPlay = null;
        
        episodeToPlay = getCurrentWatchingEpisode();
        if (episodeToPlay != null) {
            Log.d(TAG, "Auto-playing current watching episode");
            
            if (availableSeasonNumbers != null && selectedSeasonIndex >= 0 && 
                selectedSeasonIndex < availableSeasonNumbers.size()) {
                int currentSelectedSeason = availableSeasonNumbers.get(selectedSeasonIndex);
                if (currentSelectedSeason != episodeToPlay.getSeason()) {
                    // Moves the season selector and its saved index to the episode's season,
                    // then loads that season, which autoplays the episode.
                    updateSeasonToCurrentEpisode(episodeToPlay);
                    loadEpisodesForSelectedSeason();
                    return;
                }
            }
        } else {
            episodeToPlay = getLastPlayedEpisode();
            if (episodeToPlay != null) {
                Log.d(TAG, "Auto-playing last played episode");
            } else {
                episodeToPlay = getFirstEpisodeOfSelectedSeason();
                if (episodeToPlay != null) {
                    Log.d(TAG, "Auto-playing first episode of selected season");
                }
            }
        }
        
        if (episodeToPlay != null) {
            playEpisode(episodeToPlay);
        } else {
            Log.w(TAG, "No episode available for auto-play");
        }
    }
    
    /**
     * Called from onCreate, and again from loadEpisodesForSelectedSeason if the adapter is
     * missing. Each call creates a fresh adapter bound to the list.
     */
    private void initializeEpisodes() {
        Log.d(TAG, "🔄 Inicializando lista de episódios");
        
        episodesRecyclerView = findViewById(R.id.episodes_recycler_view);
        if (episodesRecyclerView == null) {
            Log.e(TAG, "❌ episodes_recycler_view não encontrado no layout");
            return;
        }
        
        episodesAdapter = new EpisodesAdapter(this);
        episodesAdapter.setOnEpisodeClickListener(this);
        episodesRecyclerView.setAdapter(episodesAdapter);
        
        // Configuração otimizada para HorizontalGridView
        episodesRecyclerView.setNumRows(1); // Uma linha única
        // setRowHeight and setItemSpacing take pixel values.
        episodesRecyclerView.setRowHeight(65); // Altura de cada linha
        episodesRecyclerView.setItemSpacing(16); // Espaçamento entre itens
        episodesRecyclerView.setFocusScrollStrategy(HorizontalGridView.FOCUS_SCROLL_ALIGNED);
        
        episodesRecyclerView.setItemAnimator(null);
        episodesRecyclerView.setHasFixedSize(true);
        
        episodesRecyclerView.setFocusable(true);
        episodesRecyclerView.setFocusableInTouchMode(true);
        
        Log.d(TAG, "✅ Lista de episódios inicializada com sucesso");
    }
    

    /**
     * Needs the adapter, series data, the season list and a valid index, and returns early
     * otherwise. It then fills the adapter with the selected season sorted by episode number,
     * highlights an episode, and autoplays on its first pass that finds episodes.
     */
    private void loadEpisodesForSelectedSeason() {
        Log.d(TAG, "🔄 Carregando episódios para a temporada selecionada");
        
        if (episodesAdapter == null) {
            Log.e(TAG, "❌ EpisodesAdapter não inicializado - tentando reinicializar");
            initializeEpisodes();
            if (episodesAdapter == null) {
                Log.e(TAG, "❌ Falha ao reinicializar EpisodesAdapter");
                return;
            }
        }
        
        if (currentSeriesInfo == null) {
            Log.e(TAG, "❌ Nenhuma informação da série disponível");
            return;
        }
        
        if (availableSeasonNumbers == null) {
            Log.e(TAG, "❌ Lista de temporadas não disponível");
            return;
        }
        
        if (selectedSeasonIndex < 0 || selectedSeasonIndex >= availableSeasonNumbers.size()) {
            Log.e(TAG, "❌ Índice de temporada inválido: " + selectedSeasonIndex);
            return;
        }
        
        int currentSeason = availableSeasonNumbers.get(selectedSeasonIndex);
        Log.d(TAG, "📺 Carregando temporada " + currentSeason);
        
        Map<String, List<SeriesInfo.Episode>> episodes = currentSeriesInfo.getEpisodes();
        if (episodes == null) {
            Log.e(TAG, "❌ Nenhum episódio disponível");
            return;
        }
        
        List<SeriesInfo.Episode> seasonEpisodes = new ArrayList<>();
        
        // Coletar os episódios da temporada selecionada
        for (Map.Entry<String, List<SeriesInfo.Episode>> entry : episodes.entrySet()) {
            List<SeriesInfo.Episode> entryEpisodes = entry.getValue();
            if (entryEpisodes != null) {
                for (SeriesInfo.Episode episode : entryEpisodes) {
                    if (episode != null && episode.getSeason() == currentSeason) {
                        seasonEpisodes.add(episode);
                    }
                }
            }
        }
        
        // An empty season clears the list and returns before the autoplay step, so
        // hasAutoPlayedInitialEpisode stays false.
        if (seasonEpisodes.isEmpty()) {
            Log.w(TAG, "⚠️ Nenhum episódio encontrado para a temporada " + currentSeason);
            episodesAdapter.updateEpisodes(new ArrayList<>());
            return;
        }
        
        // Ordenar episódios por número
        seasonEpisodes.sort((e1, e2) -> Integer.compare(e1.getEpisodeNum(), e2.getEpisodeNum()));
        
        Log.d(TAG, "📋 Total de episódios encontrados: " + seasonEpisodes.size());
        
        episodesAdapter.updateEpisodes(seasonEpisodes);
        // The recorded watching episode gets the highlight only when it belongs to this season.
        // Otherwise, whatever the embedded player is playing is passed to the adapter.
        SeriesInfo.Episode currentWatchingEpisodeForSeason = getCurrentWatchingEpisode();
        if (currentWatchingEpisodeForSeason != null && 
            currentWatchingEpisodeForSeason.getSeason() == currentSeason) {
            episodesAdapter.setCurrentPlayingEpisode(currentWatchingEpisodeForSeason);
            Log.d(TAG, "✅ Destacado episódio atual: S" + currentWatchingEpisodeForSeason.getSeason() + "E" + currentWatchingEpisodeForSeason.getEpisodeNum());
        } else if (currentPlayingEpisode != null) {
            episodesAdapter.setCurrentPlayingEpisode(currentPlayingEpisode);
            Log.d(TAG, "✅ Destacado episódio em reprodução: S" + currentPlayingEpisode.getSeason() + "E" + currentPlayingEpisode.getEpisodeNum());
        }
        
        // Auto-play do episódio inicial, apenas uma vez
        if (!hasAutoPlayedInitialEpisode) {
            Log.d(TAG, "🎬 Iniciando reprodução automática do primeiro episódio");
            autoPlayEpisode();
            // Set only after autoPlayEpisode returns, so the nested reload that autoPlayEpisode
            // can trigger still sees false and gets its single autoplay.
            hasAutoPlayedInitialEpisode = true;
        }
        
        Log.d(TAG, "✅ Carregamento de episódios concluído com sucesso");
    }
    
    /**
     * Salva a temporada selecionada
     */
    private void saveSelectedSeason(int seasonIndex) {
        // Stores the index, keyed per series, for example series_42_selected_season.
        getSharedPreferences("unitv_prefs", MODE_PRIVATE)
            .edit()
            .putInt("series_" + seriesId + "_selected_season", seasonIndex)
            .apply();
        Log.d(TAG, "Saved selected season index: " + seasonIndex + " for series: " + seriesId);
    }
    
    /**
     * Carrega a temporada salva
     */
    private int loadSelectedSeason() {
        // Defaults to 0, the first season, when nothing was saved for this series.
        int seasonIndex = getSharedPreferences("unitv_prefs", MODE_PRIVATE)
            .getInt("series_" + seriesId + "_selected_season", 0);
        Log.d(TAG, "Loaded selected season index: " + seasonIndex + " for series: " + seriesId);
        return seasonIndex;
    }
    
    /**
     * Obtém o episódio atualmente assistido (último episódio reproduzido)
     */
    private SeriesInfo.Episode getCurrentWatchingEpisode() {
        // Ler do SharedPreferences
        android.content.SharedPreferences prefs = getSharedPreferences("unitv_prefs", MODE_PRIVATE);
        
        // This screen only reads these current_series_ keys; it never writes them. A missing
        // timestamp defaults to 0, which makes the entry decades old, so it is ignored.
        int currentEpisodeId = prefs.getInt("current_series_" + seriesId + "_episode_id", -1);
        int currentEpisodeSeason = prefs.getInt("current_series_" + seriesId + "_season", -1);
        int currentEpisodeNum = prefs.getInt("current_series_" + seriesId + "_episode_num", -1);
        long currentEpisodeTimestamp = prefs.getLong("current_series_" + seriesId + "_timestamp", 0);
        
        if (currentEpisodeId != -1 && currentEpisodeSeason != -1 && currentEpisodeNum != -1) {
            // Verificar se o episódio salvo não é muito antigo (mais de 7 dias)
            long currentTime = System.currentTimeMillis();
            // Counts whole days by integer division. 7 days and 23 hours still counts as 7 and
            // passes; 8 days fails.
            long daysSinceWatched = (currentTime - currentEpisodeTimestamp) / (24 * 60 * 60 * 1000);
            
            if (daysSinceWatched <= 7) {
                // Buscar episódio nos dados atuais da série
                if (currentSeriesInfo != null && currentSeriesInfo.getEpisodes() != null) {
                    for (Map.Entry<String, List<SeriesInfo.Episode>> entry : currentSeriesInfo.getEpisodes().entrySet()) {
                        List<SeriesInfo.Episode> seasonEpisodes = entry.getValue();
                        if (seasonEpisodes != null) {
                            for (SeriesInfo.Episode episode : seasonEpisodes) {
                                // As with the last-played lookup, only the id has to match. The
                                // saved season and episode number only need to be present.
                                if (episode != null && episode.getId() == currentEpisodeId) {
                                    Log.d(TAG, "Found current watching episode: S" + episode.getSeason() + "E" + episode.getEpisodeNum());
                                    return episode;
                                }
                            }
                        }
                    }
                }
                Log.d(TAG, "Current watching episode not found in current series data");
            } else {
                Log.d(TAG, "Current watching episode too old (" + daysSinceWatched + " days), ignoring");
            }
        } else {
            Log.d(TAG, "No current watching episode found for series: " + seriesId);
        }
        
        return null;
    }

    /**
     * Finds the episode's season in availableSeasonNumbers and, if it differs from the current
     * selection, moves the index, the label and the saved preference. Episodes are not reloaded
     * here; callers do that afterwards.
     */
    private void updateSeasonToCurrentEpisode(SeriesInfo.Episode currentEpisode) {
        if (currentEpisode == null || availableSeasonNumbers == null) {
            return;
        }

        int currentSeason = currentEpisode.getSeason();

        for (int i = 0; i < availableSeasonNumbers.size(); i++) {
            // The list holds Integer objects compared with an int, so this is a numeric comparison
            // after unboxing, not a reference check.
            if (availableSeasonNumbers.get(i) == currentSeason) {

                if (selectedSeasonIndex != i) {
                    selectedSeasonIndex = i;

                    if (seasonSelectorText != null && seasonOptions.size() > i) {
                        seasonSelectorText.setText(seasonOptions.get(i));
                    }

                    saveSelectedSeason(i);

                    Log.d(TAG, "Updated season selector to match current episode: season " + currentSeason + " (index " + i + ")");
                }
                break;
            }
        }
    }
    

    /**
     * Runs on every resume. It aligns the season selection and the highlight with the episode
     * recorded under the current_series_ keys, and restarts the embedded player through
     * playEpisode unless an episode with that same id is already current.
     */
    private void syncWithCurrentWatchingEpisode() {
        if (currentSeriesInfo == null) {
            Log.d(TAG, "No series info available for sync");
            return;
        }
        
        SeriesInfo.Episode currentEpisode = getCurrentWatchingEpisode();
        if (currentEpisode == null) {
            Log.d(TAG, "No current watching episode to sync");
            return;
        }
        
        Log.d(TAG, "Syncing with current watching episode: S" + currentEpisode.getSeason() + "E" + currentEpisode.getEpisodeNum());
        
        boolean updateNeeded = false;
        
        if (availableSeasonNumbers != null && selectedSeasonIndex >= 0 && selectedSeasonIndex < availableSeasonNumbers.size()) {
            int currentSeason = availableSeasonNumbers.get(selectedSeasonIndex);
            if (currentSeason != currentEpisode.getSeason()) {
                updateNeeded = true;
            }
        }
        
        if (updateNeeded) {
            updateSeasonToCurrentEpisode(currentEpisode);
            loadEpisodesForSelectedSeason();
        } else {
            if (episodesAdapter != null) {
                episodesAdapter.setCurrentPlayingEpisode(currentEpisode);
            }
        }

        // Compares ids, so the same episode held as a different object still counts as already
        // playing and is not restarted.
        if (currentPlayingEpisode != null && currentPlayingEpisode.getId() == currentEpisode.getId()) {
            return;
        }
        currentPlayingEpisode = currentEpisode;

        playEpisode(currentEpisode);
        
        Log.d(TAG, "Updated current playing episode and resumed mini player");
    }
    
    /**
     * A click always opens the full-screen player rather than the embedded view, with "rebuffer"
     * set and no start position. The handoff flag keeps this screen's state through its pause and
     * stop.
     */
    @Override
    public void onEpisodeClick(SeriesInfo.Episode episode) {
        Log.d(TAG, "Episode clicked: Season " + episode.getSeason() + ", Episode " + episode.getEpisodeNum());
        if (episode.getTitle() != null) {
            Log.d(TAG, "Episode title: " + episode.getTitle());
        }

        Intent intent = new Intent(this, PlayerMovieActivity.class);
        intent.putExtra("series_info", currentSeriesInfo);
        intent.putExtra("episode_info", episode);
        intent.putExtra("series_id", seriesId);
        intent.putExtra("rebuffer", true);
        exoPlayerManager.cancelLifecycle(true);
        startActivity(intent);
    }
    
    /**
     * Passes raw strings, with nulls turned into empty ones. Unlike the main page, genre, director
     * and cast are passed as the full comma-separated lists. Rating follows the same rule as the
     * main page.
     */
    private void showSeriesDetailsModal() {
        if (currentSeriesInfo == null || currentSeriesInfo.getInfo() == null) {
            Log.w(TAG, "No series info available for details modal");
            return;
        }
        
        SeriesInfo.Info info = currentSeriesInfo.getInfo();
        
        String title = info.getName() != null ? info.getName() : "";
        String releaseDate = info.getReleaseDate() != null ? info.getReleaseDate() : "";
        String genre = info.getGenre() != null ? info.getGenre() : "";
        String rating = "";
        
        // Get rating - prefer rating5Based if available
        if (info.getRating5Based() > 0) {
            rating = String.format("%.1f", info.getRating5Based());
        } else if (info.getRating() != null && !info.getRating().isEmpty()) {
            rating = info.getRating();
        }
        
        String director = info.getDirector() != null ? info.getDirector() : "";
        String cast = info.getCast() != null ? info.getCast() : "";
        String plot = info.getPlot() != null ? info.getPlot() : "";
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        ModalTitleDetailsFragment modal = ModalTitleDetailsFragment.newInstanceForSeries(
            title, releaseDate, genre, rating, director, cast, plot);
        modal.show(fragmentManager, "modal_title_details");
        Log.d(TAG, "Showing series details modal for: " + title);
    }
    
    /**
     * While the language modal is visible, this method handles every key. D-pad keys pass on only
     * when focus is already inside the modal; otherwise focus is pulled back into it. BACK and
     * ESCAPE close the modal, and all other keys are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (languageConfigModal != null && languageConfigModal.isVisible()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    View currentFocus = getCurrentFocus();
                    if (currentFocus != null && !isViewInModal(currentFocus)) {
                        forceModalFocus();
                        return true;
                    }
                    return super.onKeyDown(keyCode, event);
                    
                case KeyEvent.KEYCODE_BACK:
                case KeyEvent.KEYCODE_ESCAPE:
                    languageConfigModal.hide();
                    return true;
                    
                default:
                    return true;
            }
        }
        
        // Outside the modal, BACK and ESCAPE stop the shared player before the default handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            exoPlayerManager.stop();
            exoPlayerManager.onStop();
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Walks the parent chain upward from the view. The modal view itself is not counted, only its
     * descendants.
     */
    private boolean isViewInModal(View view) {
        View modal = findViewById(R.id.modal_config_reproducao);
        if (modal == null) return false;
        
        android.view.ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent == modal) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }
    
    /**
     * Prefers the audio grid, then the subtitle grid, then the modal container, taking the first
     * one that is visible.
     */
    private void forceModalFocus() {
        View modal = findViewById(R.id.modal_config_reproducao);
        if (modal != null) {
            View audioGrid = modal.findViewById(R.id.audio_tracks_grid);
            if (audioGrid != null && audioGrid.getVisibility() == View.VISIBLE) {
                audioGrid.requestFocus();
                Log.d(TAG, "Forçando foco para o grid de áudio");
            } else {
                View subtitleGrid = modal.findViewById(R.id.subtitle_tracks_grid);
                if (subtitleGrid != null && subtitleGrid.getVisibility() == View.VISIBLE) {
                    subtitleGrid.requestFocus();
                    Log.d(TAG, "Forçando foco para o grid de legendas");
                } else {
                    modal.requestFocus();
                    Log.d(TAG, "Forçando foco para o modal");
                }
            }
        }
    }
    

    /**
     * Size indices 0, 1 and 2 map to the small, normal and large rows. Each row swaps between two
     * icons, so for an index in range exactly one row shows the checked state, and a value outside
     * 0 to 2 leaves every row unchecked. Needs subtitleSettingsManager and modalConfigReproducao
     * to be set.
     */
    private void updateSubtitleSizeSelection() {
        int currentSize = subtitleSettingsManager.getSubtitleSize();
        
        Log.d(TAG, "Tamanho atual das legendas: " + currentSize);
        
        View smallSize = modalConfigReproducao.findViewById(R.id.subtitle_size_small);
        View normalSize = modalConfigReproducao.findViewById(R.id.subtitle_size_normal);
        View largeSize = modalConfigReproducao.findViewById(R.id.subtitle_size_large);
        

        if (smallSize != null) {
            // The check and uncheck icons use the same ids in all three rows, so each lookup is
            // scoped to its own row.
            android.widget.ImageView uncheckIcon = smallSize.findViewById(R.id.imageView36);
            android.widget.ImageView checkIcon = smallSize.findViewById(R.id.imageView37);

            if (uncheckIcon != null) {
                uncheckIcon.setVisibility(currentSize == 0 ? View.GONE : View.VISIBLE);
            }
            if (checkIcon != null) {
                checkIcon.setVisibility(currentSize == 0 ? View.VISIBLE : View.GONE);
            }
        }
        

        if (normalSize != null) {
            android.widget.ImageView uncheckIcon = normalSize.findViewById(R.id.imageView36);
            android.widget.ImageView checkIcon = normalSize.findViewById(R.id.imageView37);
            
            if (uncheckIcon != null) {
                uncheckIcon.setVisibility(currentSize == 1 ? View.GONE : View.VISIBLE);
            }
            if (checkIcon != null) {
                checkIcon.setVisibility(currentSize == 1 ? View.VISIBLE : View.GONE);
            }
        }
        
        if (largeSize != null) {
            android.widget.ImageView uncheckIcon = largeSize.findViewById(R.id.imageView36);
            android.widget.ImageView checkIcon = largeSize.findViewById(R.id.imageView37);
            
            if (uncheckIcon != null) {
                uncheckIcon.setVisibility(currentSize == 2 ? View.GONE : View.VISIBLE);
            }
            if (checkIcon != null) {
                checkIcon.setVisibility(currentSize == 2 ? View.VISIBLE : View.GONE);
            }
        }
        
        String[] tamanhos = {"Pequeno", "Normal", "Grande"};
        if (currentSize >= 0 && currentSize < tamanhos.length) {
            Log.d(TAG, "Tamanho selecionado: " + tamanhos[currentSize]);
        }
    }
    

    /**
     * Same two-icon scheme as the size rows: style 0 marks the white row, 1 the yellow row and 2
     * the black-background row.
     */
    private void updateSubtitleStyleSelection() {
        int currentStyle = subtitleSettingsManager.getSubtitleStyle();
        
        Log.d(TAG, "Estilo atual das legendas: " + currentStyle);
        
        View styleWhite = modalConfigReproducao.findViewById(R.id.subtitle_style_white);
        View styleYellow = modalConfigReproducao.findViewById(R.id.subtitle_style_yellow);
        View styleBlackBg = modalConfigReproducao.findViewById(R.id.subtitle_style_black_bg);
        

        if (styleWhite != null) {
            android.widget.ImageView uncheckIcon = styleWhite.findViewById(R.id.imageView36);
            android.widget.ImageView checkIcon = styleWhite.findViewById(R.id.imageView37);
            
            if (uncheckIcon != null) {
                uncheckIcon.setVisibility(currentStyle == 0 ? View.GONE : View.VISIBLE);
            }
            if (checkIcon != null) {
                checkIcon.setVisibility(currentStyle == 0 ? View.VISIBLE : View.GONE);
            }
        }
        

        if (styleYellow != null) {
            android.widget.ImageView uncheckIcon = styleYellow.findViewById(R.id.imageView36);
            android.widget.ImageView checkIcon = styleYellow.findViewById(R.id.imageView37);
            
            if (uncheckIcon != null) {
                uncheckIcon.setVisibility(currentStyle == 1 ? View.GONE : View.VISIBLE);
            }
            if (checkIcon != null) {
                checkIcon.setVisibility(currentStyle == 1 ? View.VISIBLE : View.GONE);
            }
        }
        

        if (styleBlackBg != null) {
            android.widget.ImageView uncheckIcon = styleBlackBg.findViewById(R.id.imageView36);
            android.widget.ImageView checkIcon = styleBlackBg.findViewById(R.id.imageView37);
            
            if (uncheckIcon != null) {
                uncheckIcon.setVisibility(currentStyle == 2 ? View.GONE : View.VISIBLE);
            }
            if (checkIcon != null) {
                checkIcon.setVisibility(currentStyle == 2 ? View.VISIBLE : View.GONE);
            }
        }
        
        String[] estilos = {"Branco", "Amarelo", "Fundo Preto"};
        if (currentStyle >= 0 && currentStyle < estilos.length) {
            Log.d(TAG, "Estilo selecionado: " + estilos[currentStyle]);
        }
    }
    
    /**
     * Atualiza a exibição do bandwidth atual (apenas para debug)
     */
    private void updateBandwidthDisplay() {
        // Bandwidth é atualizado mas não exibido na UI (apenas para debug)
        Log.d(TAG, "Current bandwidth: " + (currentBandwidth / 1024) + " kbps");
    }
    
    /**
     * Atualiza o modal com as configurações atuais do player
     */
    private void updateModalWithCurrentSettings() {
        // Verificar se o player está disponível
        if (exoPlayerManager == null) {
            Log.w(TAG, "Player não disponível, usando dados de fallback");
            updateWithFallbackData();
            return;
        }
        
        try {
            // A null Tracks object throws on getGroups and lands in the catch, which shows the
            // fallback lists instead.
            Tracks tracks = exoPlayerManager.getCurrentTracks();
            Log.d(TAG, "Player pronto, buscando faixas reais. Total de grupos: " + tracks.getGroups().size());
            
            updateAudioOptions(tracks);
            updateSubtitleOptions(tracks);
            
            Log.d(TAG, "Modal atualizado com configurações atuais do player");
        } catch (Exception e) {
            Log.e(TAG, "Erro ao atualizar modal com configurações atuais", e);
            updateWithFallbackData();
        }
    }
    
    
    /**
     * Atualiza o modal com dados de fallback quando o player não está disponível
     */
    private void updateWithFallbackData() {
        // Each fallback list holds a single entry: a selected main-audio item, and a selected
        // "Desabilitado" subtitle item.
        Log.d(TAG, "Usando dados de fallback para áudio e legenda");
        
        if (audioAdapter != null) {
            List<TrackItem> fallbackAudioTracks = new ArrayList<>();
            fallbackAudioTracks.add(new TrackItem(0, "Áudio Principal", "original", true));
            audioAdapter.updateTracks(fallbackAudioTracks);
            Log.d(TAG, "Dados de fallback para áudio aplicados");
        }
        
        if (subtitleAdapter != null) {
            List<TrackItem> fallbackSubtitleTracks = new ArrayList<>();
            fallbackSubtitleTracks.add(new TrackItem("Desabilitado", true, C.TRACK_TYPE_TEXT));
            subtitleAdapter.updateTracks(fallbackSubtitleTracks);
            Log.d(TAG, "Dados de fallback para legenda aplicados");
        }
    }
    
    /**
     * Atualiza as opções de áudio disponíveis
     */
    private void updateAudioOptions(Tracks tracks) {
        // Lists every track of every audio group and keeps each item's group and index, so that
        // selectAudioTrack can rebuild the override from the chosen item.
        if (audioAdapter == null) return;
        
        List<TrackItem> audioTracks = new ArrayList<>();
        boolean hasAudioTracks = false;
        
        for (Tracks.Group trackGroup : tracks.getGroups()) {
            if (trackGroup.getType() == C.TRACK_TYPE_AUDIO) {
                hasAudioTracks = true;
                Log.d(TAG, "Grupo de áudio encontrado com " + trackGroup.length + " faixas");
                
                for (int i = 0; i < trackGroup.length; i++) {
                    Format format = trackGroup.getTrackFormat(i);
                    boolean isSelected = trackGroup.isTrackSelected(i);
                    
                    // A missing language becomes "und", which also drops the language suffix from
                    // the label.
                    String language = (format.language != null && !format.language.isEmpty()) ? format.language : "und";
                    String languageLabel = (format.label != null && !format.label.isEmpty()) ? format.label : "Áudio " + (i + 1);
                    
                    // Construir label mais descritivo
                    StringBuilder labelBuilder = new StringBuilder();
                    labelBuilder.append(languageLabel);
                    
                    if (!language.equals("und")) {
                        labelBuilder.append(" (").append(language.toUpperCase()).append(")");
                    }
                    
                    if (format.channelCount > 0) {
                        labelBuilder.append(" - ").append(format.channelCount).append("ch");
                    }
                    
                    // With no label, language "por", 2 channels and 128000 bps at index 0, the
                    // label reads "Áudio 1 (POR) - 2ch - 128kbps".
                    if (format.bitrate > 0) {
                        labelBuilder.append(" - ").append(format.bitrate / 1000).append("kbps");
                    }
                    
                    // Criar TrackItem com trackGroup real para substituição
                    TrackGroup trackGroupReal = trackGroup.getMediaTrackGroup();
                    TrackItem trackItem = new TrackItem(i, labelBuilder.toString(), language, isSelected, trackGroupReal);
                    audioTracks.add(trackItem);
                    Log.d(TAG, "Faixa de áudio encontrada: " + trackItem.toString() + 
                          " (TrackGroup: " + trackGroupReal + ")");
                }
            }
        }
        
        // Se não encontrou faixas de áudio, adicionar fallback
        if (!hasAudioTracks || audioTracks.isEmpty()) {
            // hasAudioTracks is set by any audio group, even an empty one. If either check fails,
            // the list gets the single fallback item.
            Log.w(TAG, "Nenhuma faixa de áudio encontrada, usando fallback");
            audioTracks.add(new TrackItem(0, "Áudio Principal", "original", true));
        }
        
        // Usar método público do adapter
        audioAdapter.updateTracks(audioTracks);
        
        Log.d(TAG, "Opções de áudio atualizadas: " + audioTracks.size() + " faixas");
    }
    
    
    /**
     * Atualiza as opções de legenda disponíveis
     */
    private void updateSubtitleOptions(Tracks tracks) {
        // Works in two passes. The first only checks whether any text track is selected, which
        // decides whether "Desabilitado" starts selected. The second lists every text track after
        // it, so the disabled item is always at position 0.
        if (subtitleAdapter == null) return;
        
        List<TrackItem> subtitleTracks = new ArrayList<>();
        boolean anySubtitleSelected = false;
        
        for (Tracks.Group trackGroup : tracks.getGroups()) {
            if (trackGroup.getType() == C.TRACK_TYPE_TEXT) {
                Log.d(TAG, "Grupo de legendas encontrado com " + trackGroup.length + " faixas");
                
                for (int i = 0; i < trackGroup.length; i++) {
                    boolean isSelected = trackGroup.isTrackSelected(i);
                    if (isSelected) {
                        anySubtitleSelected = true;
                        // The break leaves only this group's loop. Other groups are still scanned,
                        // which cannot change the result once it is true.
                        break;
                    }
                }
            }
        }
        
        // Adicionar opção "Desabilitado" primeiro
        subtitleTracks.add(new TrackItem("Desabilitado", !anySubtitleSelected, C.TRACK_TYPE_TEXT));
        
        // Adicionar faixas disponíveis
        for (Tracks.Group trackGroup : tracks.getGroups()) {
            if (trackGroup.getType() == C.TRACK_TYPE_TEXT) {
                for (int i = 0; i < trackGroup.length; i++) {
                    Format format = trackGroup.getTrackFormat(i);
                    boolean isSelected = trackGroup.isTrackSelected(i);
                    
                    // Usar language do Format como será salvo nas preferências
                    String language = (format.language != null && !format.language.isEmpty()) ? format.language : "und";
                    String languageLabel = (format.label != null && !format.label.isEmpty()) ? format.label : "Legenda " + (i + 1);
                    
                    // Construir label mais descritivo
                    StringBuilder labelBuilder = new StringBuilder();
                    labelBuilder.append(languageLabel);
                    
                    if (!language.equals("und")) {
                        labelBuilder.append(" (").append(language.toUpperCase()).append(")");
                    }
                    
                    TrackItem trackItem = new TrackItem(i, labelBuilder.toString(), language, isSelected, trackGroup.getMediaTrackGroup());
                    subtitleTracks.add(trackItem);
                    Log.d(TAG, "Faixa de legenda encontrada: " + trackItem.toString());
                }
            }
        }
        
        // Usar método público do adapter
        subtitleAdapter.updateTracks(subtitleTracks);
        
        Log.d(TAG, "Opções de legenda atualizadas: " + subtitleTracks.size() + " faixas");
    }
    
    /**
     * Aplica configurações salvas de legendas à SubtitleView do player
     */
    private void applySavedSubtitleSettings() {
        // Needs both the player view and the settings manager. Errors are logged, and the view
        // keeps its previous look.
        if (playerView != null && subtitleSettingsManager != null) {
            SubtitleView subtitleView = playerView.getSubtitleView();
            if (subtitleView != null) {
                try {
                    Log.d(TAG, "Applying saved subtitle settings");
                    subtitleSettingsManager.applySettings(subtitleView);
                    Log.d(TAG, "✅ Subtitle settings applied successfully");
                } catch (Exception e) {
                    Log.e(TAG, "❌ Error applying subtitle settings", e);
                }
            } else {
                Log.w(TAG, "Cannot apply subtitle settings - subtitleView is null");
            }
        } else {
            Log.w(TAG, "Cannot apply subtitle settings - playerView or subtitleSettingsManager is null");
        }
    }
    
    /**
     * Aplica seleções de faixas salvas
     */
    private void applyTrackSelections(Tracks tracks) {
        // Depends on player and trackSelector being taken from the manager first, which
        // onTracksChanged does just before calling this.
        if (player == null || trackSelector == null) {
            Log.w(TAG, "Cannot apply track selections - player or trackSelector is null");
            return;
        }
        
        try {
            android.content.SharedPreferences prefs = getSharedPreferences("player_settings", MODE_PRIVATE);
            String selectedAudioLanguage = prefs.getString("selected_audio_language", null);
            String selectedSubtitleLanguage = prefs.getString("selected_subtitle_language", null);
            // Missing keys mean no audio or subtitle language preference, with subtitles enabled.
            boolean subtitlesEnabled = prefs.getBoolean("subtitles_enabled", true);

            // Starts from the current parameters so unrelated settings survive. All changes go out
            // in one setParameters call at the end.
            DefaultTrackSelector.Parameters.Builder parametersBuilder = trackSelector.getParameters().buildUpon();

            for (Tracks.Group trackGroup : tracks.getGroups()) {
                if (trackGroup.getType() == C.TRACK_TYPE_AUDIO && selectedAudioLanguage != null) {
                    for (int i = 0; i < trackGroup.length; i++) {
                        Format format = trackGroup.getTrackFormat(i);
                        // Language codes must match exactly, so "pt" and "pt-BR" differ. Overrides
                        // of the type are cleared before each add, so a match in a later group
                        // replaces one found in an earlier group.
                        if (format.language != null && format.language.equals(selectedAudioLanguage)) {
                            parametersBuilder
                                    .clearOverridesOfType(C.TRACK_TYPE_AUDIO)
                                    .addOverride(new TrackSelectionOverride(trackGroup.getMediaTrackGroup(), i));
                            Log.d(TAG, "Applied saved audio track: " + format.language);
                            break;
                        }
                    }
                }

                if (trackGroup.getType() == C.TRACK_TYPE_TEXT) {
                    // With subtitles_enabled false, the whole text type is disabled. A subtitle
                    // language override is only tried while the flag is true.
                    if (!subtitlesEnabled) {
                        parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
                        Log.d(TAG, "Disabled subtitles as per settings");
                    } else if (selectedSubtitleLanguage != null) {
                        for (int i = 0; i < trackGroup.length; i++) {
                            Format format = trackGroup.getTrackFormat(i);
                            if (format.language != null && format.language.equals(selectedSubtitleLanguage)) {
                                parametersBuilder
                                        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                                        .addOverride(new TrackSelectionOverride(trackGroup.getMediaTrackGroup(), i));
                                Log.d(TAG, "Applied saved subtitle track: " + format.language);
                                break;
                            }
                        }
                    }
                }
            }
            
            // Applying the parameters lets the player re-run track selection with the saved
            // languages.
            trackSelector.setParameters(parametersBuilder.build());
            Log.d(TAG, "✅ Track selections applied successfully");
        } catch (Exception e) {
            Log.e(TAG, "Error applying track selections", e);
        }
    }
    
    
    /**
     * Inicializa o modal de continuar VOD
     */
    private void initializeContinuarVodModal() {
        // Wires up the prompt's two buttons. The lookups are scoped to the modal view, so the
        // buttons are found inside it.
        try {
            modalContinuarVod = findViewById(R.id.modal_continuar_vod);
            if (modalContinuarVod != null) {
                textViewContinuarEm = modalContinuarVod.findViewById(R.id.textView35);
                buttonComecarDoInicio = modalContinuarVod.findViewById(R.id.textView33_cont);
                buttonContinuar = modalContinuarVod.findViewById(R.id.textView32_cont);
                
                if (buttonComecarDoInicio != null) {
                    buttonComecarDoInicio.setOnClickListener(v -> onComecarDoInicioClick());
                }
                
                if (buttonContinuar != null) {
                    buttonContinuar.setOnClickListener(v -> onContinuarClick());
                }
                
                if (buttonComecarDoInicio != null) {
                    buttonComecarDoInicio.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            v.requestFocus();
                        }
                    });
                }
                
                if (buttonContinuar != null) {
                    buttonContinuar.setOnFocusChangeListener((v, hasFocus) -> {
                        if (hasFocus) {
                            v.requestFocus();
                        }
                    });
                }
                
                Log.d(TAG, "Modal continuar VOD inicializado com sucesso");
            } else {
                Log.e(TAG, "Modal continuar VOD não encontrado no layout");
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao inicializar modal continuar VOD", e);
        }
    }
    
    /**
     * Manipula clique no botão "Começar do início"
     */
    private void onComecarDoInicioClick() {
        // Starts pendingEpisode from the beginning and marks its position as handled, so the
        // progress loader will not prompt again for that episode.
        Log.d(TAG, "Botão 'Começar do início' clicado");
        hideContinuarVodModal();
        
        hasLoadedPositionForCurrentEpisode = true;
        
        if (pendingEpisode != null) {
            startEpisodeDirectly(pendingEpisode);
            pendingEpisode = null;
        }
    }
    
    /**
     * Manipula clique no botão "Continuar"
     */
    private void onContinuarClick() {
        // Starts pendingEpisode and then seeks to the saved position.
        // loadAndResumeWatchProgressDirectly reads that position again from the database rather
        // than taking it from the prompt.
        Log.d(TAG, "Botão 'Continuar' clicado");
        hideContinuarVodModal();
        
        if (pendingEpisode != null) {
            startEpisodeDirectly(pendingEpisode);
            pendingEpisode = null;
            
            loadAndResumeWatchProgressDirectly();
        }
    }
    
    /**
     * Exibe o modal de continuar VOD com a posição salva
     */
    private void showContinuarVodModal(long savedPosition) {
        // The saved position is shown through formatTime, so 754000 ms appears as "12:34". Focus
        // then moves to "Continuar".
        try {
            if (modalContinuarVod != null) {
                String formattedTime = formatTime(savedPosition);
                if (textViewContinuarEm != null) {
                    textViewContinuarEm.setText(formattedTime);
                }
                
                modalContinuarVod.setVisibility(View.VISIBLE);
                
                if (buttonContinuar != null) {
                    // Posted so that focus is requested after the visibility change has been
                    // processed.
                    buttonContinuar.post(() -> buttonContinuar.requestFocus());
                }
                
                Log.d(TAG, "Modal continuar VOD exibido com posição: " + formattedTime);
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao exibir modal continuar VOD", e);
        }
    }
    
    /**
     * Oculta o modal de continuar VOD
     */
    private void hideContinuarVodModal() {
        // Hiding does not clear pendingEpisode; the button handlers do that after starting it.
        try {
            if (modalContinuarVod != null) {
                modalContinuarVod.setVisibility(View.GONE);
                Log.d(TAG, "Modal continuar VOD ocultado");
            }
        } catch (Exception e) {
            Log.e(TAG, "Erro ao ocultar modal continuar VOD", e);
        }
    }
}
