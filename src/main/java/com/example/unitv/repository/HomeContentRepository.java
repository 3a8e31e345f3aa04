package com.example.unitv.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.LiveStream;
import com.example.unitv.model.Series;
import com.example.unitv.model.VodStream;
import com.example.unitv.util.PersistentCacheManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Repository que gerencia o cache em memória dos conteúdos da HomeActivity.
 * 
 * Estratégia de cache:
 * - Arquitetura de dois níveis:
 * 1. Cache full de canais (todas as posições em memória)
 * 2. Cache persistente em disco (primeiros 100 canais + outros conteúdos)
 * - Leitura síncrona do cache persistente para responsividade instantânea
 * - TTL diferenciado por tipo de conteúdo
 */
public class HomeContentRepository {
    private static final String TAG = "HomeContentRepository";
    /**
     * 5 * 60 * 1000 = 300,000 ms. These products are computed in int before widening to long. The
     * largest, 24 * 60 * 60 * 1000 = 86,400,000, is well within int range.
     */
    private static final long CACHE_DURATION_MS = 5 * 60 * 1000; // 5 minutos para outros conteúdos
    private static final long HIGHLIGHTS_CACHE_DURATION_MS = 24 * 60 * 60 * 1000; // 1 dia para highlights
    private static final long CHANNELS_CACHE_DURATION_MS = 10 * 60 * 1000; // 10 minutos para canais
    /**
     * Row limit for the recent movies and series queries. Kids and highlights use their own
     * limits.
     */
    private static final int HOME_CONTENT_LIMIT = 7; // Limite de itens na home
    /**
     * A random highlights query shorter than this triggers the shuffle fallback.
     */
    private static final int HIGHLIGHTS_CONTENT_LIMIT = 4; // Limite para highlights
    private static final int CHANNELS_PAGE_SIZE = 50; // Tamanho da página de canais
    private static final int CORE_CACHE_SIZE = 100; // Primeiras 100 posições para core
    private static final int KIDS_CONTENT_LIMIT = 12; // Conteúdos infantis gerais
    /**
     * Row count of the first-pages query, which always reads from offset 0.
     */
    private static final int CHANNELS_FIRST_PAGES_CACHE = 100; // Primeiros 100 canais

    // Cache em memória para cada tipo de conteúdo
    private volatile List<VodStream> cachedMovies;
    private volatile List<Series> cachedSeries;
    private volatile List<VodStream> cachedKidsMovies;
    private volatile List<VodStream> cachedHighlights;
    private volatile List<LiveStream> cachedChannels;
    private volatile List<LiveStream> cachedChannelsFirstPages;
    private volatile List<Series> cachedExplorarSeries;
    
    // Timestamps da última atualização
    private volatile long moviesLastUpdate = 0;
    private volatile long seriesLastUpdate = 0;
    private volatile long kidsLastUpdate = 0;
    private volatile long highlightsLastUpdate = 0;
    private volatile long channelsLastUpdate = 0;
    private volatile long channelsFirstPagesLastUpdate = 0;
    private volatile long explorarSeriesLastUpdate = 0;
    
    // Cache full de canais: posição -> canal
    private final Map<Integer, LiveStream> dynamicChannelCache = Collections.synchronizedMap(
        new LinkedHashMap<Integer, LiveStream>(1000, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, LiveStream> eldest) {
                // Lógica de remoção desabilitada - mantém todos os canais em cache
                // CACHE COMPLETO para garantir acesso instantâneo a qualquer posição
                return false; // Nunca remove automaticamente
            }
        });
    /**
     * -1 means no position has been recorded yet. Initialization and updateCachePositionBounds set
     * the bounds.
     */
    private int minCachedPosition = -1;
    private int maxCachedPosition = -1;
    private boolean isDynamicCacheInitialized = false;
    private final Object cacheInitializationLock = new Object();
    /**
     * Set and cleared only while holding cacheInitializationLock.
     */
    private volatile boolean isInitializingCache = false;
    
    // Executor para operações assíncronas
    private final ExecutorService executor;
    private final Handler mainHandler;
    
    // Contexto da aplicação
    private final Context context;
    
    // Gerenciador de cache persistente
    private final PersistentCacheManager persistentCache;
    
    // Flags para evitar múltiplas consultas simultâneas
    private boolean isLoadingMovies = false;
    private boolean isLoadingSeries = false;
    private boolean isLoadingKids = false;
    private boolean isLoadingHighlights = false;
    private boolean isLoadingChannels = false;
    private boolean isLoadingChannelsFirstPages = false;
    private boolean isLoadingExplorarSeries = false;
    
    // Singleton
    private static HomeContentRepository instance;
    
    private HomeContentRepository(Context context) {
        // The application context is kept so the singleton does not hold on to the Activity that
        // first asked for it.
        this.context = context.getApplicationContext();
        // One worker thread runs every background task in submission order. preloadCache depends
        // on this: its delayed task cannot start until the channel preload queued before it has
        // finished.
        this.executor = Executors.newSingleThreadExecutor();
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.persistentCache = new PersistentCacheManager(context);
        
        // Limpa cache persistente expirado ao inicializar
        cleanupExpiredPersistentCache();
    }
    
    /**
     * Only the first caller's context is used. Later contexts are ignored until destroy() clears
     * the instance.
     */
    public static HomeContentRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (HomeContentRepository.class) {
                if (instance == null) {
                    instance = new HomeContentRepository(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Interface para receber os resultados dos conteúdos
     */
    public interface HomeContentCallback<T> {
        /**
         * Getters call this synchronously on the caller's thread for memory or disk hits. Database
         * results arrive through the main looper.
         */
        void onSuccess(List<T> content);
        /**
         * The load methods report an empty database result here. getChannelsWithSmartCache instead
         * reports it as an empty list through onSuccess.
         */
        void onError(Exception e);
    }
    
    /**
     * Interface para buscar posição de canal no cache
     */
    public interface ChannelPositionCallback {
        void onPositionFound(int position);
        /**
         * Also reported when the executor is shut down, instead of onError.
         */
        void onPositionNotFound();
        void onError(Exception e);
    }
    
    /**
     * Obtém os filmes mais recentes com cache inteligente.
     * Primeiro carrega instantaneamente do cache persistente, depois verifica se precisa atualizar.
     */
    public void getRecentMovies(HomeContentCallback<VodStream> callback) {
        // CARREGAMENTO INSTANTÂNEO - primeiro tenta carregar do cache persistente
        if (cachedMovies == null) {
            List<VodStream> persistentMovies = persistentCache.loadMoviesCache();
            long persistentTimestamp = persistentCache.getMoviesCacheTimestamp();
            
            if (persistentMovies != null && isCacheValid(persistentTimestamp)) {
                // Carrega do cache persistente instantaneamente
                cachedMovies = persistentMovies;
                moviesLastUpdate = persistentTimestamp;
                Log.d(TAG, "INSTANT LOAD: " + persistentMovies.size() + " movies from persistent cache");
                // Memory and disk hits call the callback synchronously on the caller's thread.
                // Only database loads deliver through mainHandler.
                callback.onSuccess(persistentMovies);
                return;
            }
        }
        
        // Verifica se precisa atualizar o cache em memória
        if (isCacheValid(moviesLastUpdate) && cachedMovies != null) {
            Log.d(TAG, "Returning cached movies (" + cachedMovies.size() + " items)");
            callback.onSuccess(cachedMovies);
            return;
        }
        
        // Se já está carregando, aguarda
        if (isLoadingMovies) {
            Log.d(TAG, "Movies already loading, waiting for result...");
            // Aguarda um pouco e tenta novamente
            mainHandler.postDelayed(() -> getRecentMovies(callback), 100);
            return;
        }
        
        // Carrega do banco de dados
        loadMoviesFromDatabase(callback);
    }
    
    /**
     * Obtém as séries mais recentes com cache inteligente.
     */
    public void getRecentSeries(HomeContentCallback<Series> callback) {
        // CARREGAMENTO INSTANTÂNEO - primeiro tenta carregar do cache persistente
        if (cachedSeries == null) {
            List<Series> persistentSeries = persistentCache.loadSeriesCache();
            long persistentTimestamp = persistentCache.getSeriesCacheTimestamp();
            
            if (persistentSeries != null && isCacheValid(persistentTimestamp)) {
                // Carrega do cache persistente instantaneamente
                cachedSeries = persistentSeries;
                seriesLastUpdate = persistentTimestamp;
                Log.d(TAG, "INSTANT LOAD: " + persistentSeries.size() + " series from persistent cache");
                callback.onSuccess(persistentSeries);
                return;
            }
        }
        
        if (isCacheValid(seriesLastUpdate) && cachedSeries != null) {
            Log.d(TAG, "Returning cached series (" + cachedSeries.size() + " items)");
            callback.onSuccess(cachedSeries);
            return;
        }
        
        if (isLoadingSeries) {
            Log.d(TAG, "Series already loading, waiting for result...");
            mainHandler.postDelayed(() -> getRecentSeries(callback), 100);
            return;
        }
        
        loadSeriesFromDatabase(callback);
    }
    
    /**
     * Obtém filmes infantis com cache inteligente.
     */
    public void getKidsMovies(HomeContentCallback<VodStream> callback) {
        // CARREGAMENTO INSTANTÂNEO - primeiro tenta carregar do cache persistente
        if (cachedKidsMovies == null) {
            List<VodStream> persistentKidsMovies = persistentCache.loadKidsCache();
            long persistentTimestamp = persistentCache.getKidsCacheTimestamp();
            
            if (persistentKidsMovies != null && isCacheValid(persistentTimestamp)) {
                // Carrega do cache persistente instantaneamente
                cachedKidsMovies = persistentKidsMovies;
                kidsLastUpdate = persistentTimestamp;
                Log.d(TAG, "INSTANT LOAD: " + persistentKidsMovies.size() + " kids movies from persistent cache");
                callback.onSuccess(persistentKidsMovies);
                return;
            }
        }
        
        if (isCacheValid(kidsLastUpdate) && cachedKidsMovies != null) {
            Log.d(TAG, "Returning cached kids movies (" + cachedKidsMovies.size() + " items)");
            callback.onSuccess(cachedKidsMovies);
            return;
        }
        
        if (isLoadingKids) {
            Log.d(TAG, "Kids movies already loading, waiting for result...");
            mainHandler.postDelayed(() -> getKidsMovies(callback), 100);
            return;
        }
        
        loadKidsMoviesFromDatabase(callback);
    }
    
    /**
     * Obtém os highlights com cache estável diário.
     */
    public void getHighlights(HomeContentCallback<VodStream> callback) {
        // CARREGAMENTO INSTANTÂNEO - primeiro tenta carregar do cache persistente
        if (cachedHighlights == null) {
            List<VodStream> persistentHighlights = persistentCache.loadHighlightsCache();
            long persistentTimestamp = persistentCache.getHighlightsCacheTimestamp();
            
            // Highlights use the 24-hour TTL for both the disk copy and the memory copy.
            if (persistentHighlights != null && isHighlightsCacheValid(persistentTimestamp)) {
                // Carrega do cache persistente instantaneamente
                cachedHighlights = persistentHighlights;
                highlightsLastUpdate = persistentTimestamp;
                Log.d(TAG, "INSTANT LOAD: " + persistentHighlights.size() + " highlights from persistent cache");
                callback.onSuccess(persistentHighlights);
                return;
            }
        }
        
        if (isHighlightsCacheValid(highlightsLastUpdate) && cachedHighlights != null) {
            Log.d(TAG, "Returning cached highlights (" + cachedHighlights.size() + " items)");
            callback.onSuccess(cachedHighlights);
            return;
        }
        
        if (isLoadingHighlights) {
            Log.d(TAG, "Highlights already loading, waiting for result...");
            mainHandler.postDelayed(() -> getHighlights(callback), 100);
            return;
        }
        
        loadHighlightsFromDatabase(callback);
    }
    
    /**
     * Obtém as séries para explorar com cache estável diário.
     */
    public void getExplorarSeries(HomeContentCallback<Series> callback) {
        // CARREGAMENTO INSTANTÂNEO - primeiro tenta carregar do cache persistente
        if (cachedExplorarSeries == null) {
            List<Series> persistentExplorarSeries = persistentCache.loadExplorarSeriesCache();
            long persistentTimestamp = persistentCache.getExplorarSeriesCacheTimestamp();
            
            // Explorar series share the 24-hour highlights TTL, not the 5-minute one.
            if (persistentExplorarSeries != null && isHighlightsCacheValid(persistentTimestamp)) {
                // Carrega do cache persistente instantaneamente
                cachedExplorarSeries = persistentExplorarSeries;
                explorarSeriesLastUpdate = persistentTimestamp;
                Log.d(TAG, "INSTANT LOAD: " + persistentExplorarSeries.size() + " explorar series from persistent cache");
                callback.onSuccess(persistentExplorarSeries);
                return;
            }
        }
        
        if (isHighlightsCacheValid(explorarSeriesLastUpdate) && cachedExplorarSeries != null) {
            Log.d(TAG, "Returning cached explorar series (" + cachedExplorarSeries.size() + " items)");
            callback.onSuccess(cachedExplorarSeries);
            return;
        }
        
        if (isLoadingExplorarSeries) {
            Log.d(TAG, "Explorar series already loading, waiting for result...");
            mainHandler.postDelayed(() -> getExplorarSeries(callback), 100);
            return;
        }
        
        loadExplorarSeriesFromDatabase(callback);
    }

    /**
     * Obtém todos os canais com cache inteligente.
     * Primeiro verifica se tem cache válido, senão carrega do banco.
     */
    public void getAllChannels(HomeContentCallback<LiveStream> callback) {
        // CARREGAMENTO INSTANTÂNEO - primeiro tenta carregar do cache persistente
        if (cachedChannels == null) {
            List<LiveStream> persistentChannels = persistentCache.loadChannelsCache();
            long persistentTimestamp = persistentCache.getChannelsCacheTimestamp();
            
            // Channel lists use the 10-minute TTL.
            if (persistentChannels != null && isChannelsCacheValid(persistentTimestamp)) {
                // Carrega do cache persistente instantaneamente
                cachedChannels = persistentChannels;
                channelsLastUpdate = persistentTimestamp;
                Log.d(TAG, "INSTANT LOAD: " + persistentChannels.size() + " channels from persistent cache");
                callback.onSuccess(persistentChannels);
                return;
            }
        }
        
        // Verifica se precisa atualizar o cache em memória
        if (isChannelsCacheValid(channelsLastUpdate) && cachedChannels != null) {
            Log.d(TAG, "Returning cached channels (" + cachedChannels.size() + " items)");
            callback.onSuccess(cachedChannels);
            return;
        }
        
        // Se já está carregando, aguarda
        if (isLoadingChannels) {
            Log.d(TAG, "Channels already loading, waiting for result...");
            mainHandler.postDelayed(() -> getAllChannels(callback), 100);
            return;
        }
        
        // Carrega do banco de dados
        Log.d(TAG, "Loading channels from database");
        loadChannelsFromDatabase(callback);
    }
    
    /**
     * Obtém os primeiros canais com cache inteligente.
     * Primeiro verifica se tem cache válido, senão carrega do banco.
     */
    public void getChannelsFirstPages(HomeContentCallback<LiveStream> callback) {
        // CARREGAMENTO INSTANTÂNEO - primeiro tenta carregar do cache persistente
        if (cachedChannelsFirstPages == null) {
            List<LiveStream> persistentChannels = persistentCache.loadChannelsFirstPagesCache();
            long persistentTimestamp = persistentCache.getChannelsFirstPagesCacheTimestamp();
            
            if (persistentChannels != null && isChannelsCacheValid(persistentTimestamp)) {
                // Carrega do cache persistente instantaneamente
                cachedChannelsFirstPages = persistentChannels;
                channelsFirstPagesLastUpdate = persistentTimestamp;
                Log.d(TAG, "INSTANT LOAD: " + persistentChannels.size() + " channels first pages from persistent cache (INSTANT!)");
                callback.onSuccess(persistentChannels);
                return;
            }
        }
        
        // Verifica se precisa atualizar o cache em memória
        if (isChannelsCacheValid(channelsFirstPagesLastUpdate) && cachedChannelsFirstPages != null) {
            Log.d(TAG, "Returning cached channels first pages (" + cachedChannelsFirstPages.size() + " items)");
            callback.onSuccess(cachedChannelsFirstPages);
            return;
        }
        
        // Se já está carregando, aguarda
        if (isLoadingChannelsFirstPages) {
            Log.d(TAG, "Channels first pages already loading, waiting for result...");
            mainHandler.postDelayed(() -> getChannelsFirstPages(callback), 100);
            return;
        }
        
        // Carrega do banco de dados
        Log.d(TAG, "Loading channels first pages from database");
        loadChannelsFirstPagesFromDatabase(callback);
    }
    
    /**
     * Método inteligente que usa o cache dinâmico para carregar canais.
     * Busca primeiro no cache dinâmico, depois no banco se necessário.
     * 
     * @param offset Posição inicial
     * @param limit Quantidade de itens
     * @param callback Callback com resultado
     */
    public void getChannelsWithSmartCache(int offset, int limit, HomeContentCallback<LiveStream> callback) {
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process getChannelsWithSmartCache request");
            
            // Tenta usar cache persistente como fallback
            if (cachedChannelsFirstPages != null && offset == 0 && limit <= cachedChannelsFirstPages.size()) {
                List<LiveStream> partialResult = cachedChannelsFirstPages.subList(0, Math.min(limit, cachedChannelsFirstPages.size()));
                mainHandler.post(() -> callback.onSuccess(partialResult));
                return;
            }
            
            // Última tentativa: retorna lista vazia
            mainHandler.post(() -> callback.onSuccess(new ArrayList<>()));
            return;
        }
        
        executor.execute(() -> {
            try {
                List<LiveStream> result = new ArrayList<>();
                
                // Primeiro: carrega cache dinâmico se não estiver inicializado
                if (!isDynamicCacheInitialized) {
                    initializeDynamicCache();
                }
                
                // Se temos cache válido, tenta usar ele primeiro
                if (isDynamicCacheInitialized) {
                    boolean allFoundInCache = true;
                    
                    // Verifica se todas posições solicitadas estão no cache
                    for (int i = offset; i < offset + limit; i++) {
                        // A position is served from memory only if it is at most maxCachedPosition
                        // and actually present in the map. A gap below the maximum, left by
                        // additions out of order, counts as a miss. The scan stops at the first
                        // miss and the partial result is dropped.
                        if (i <= maxCachedPosition) {
                            LiveStream channel = dynamicChannelCache.get(i);
                            if (channel != null) {
                                result.add(channel);
                            } else {
                                // Cache miss para esta posição - precisa carregar do banco
                                allFoundInCache = false;
                                break;
                            }
                        } else {
                            // Posição além do cache atual - precisa carregar do banco
                            allFoundInCache = false;
                            break;
                        }
                    }
                    
                    // A limit of 0 or less leaves result empty, so such a request is never a hit
                    // and goes on to the bound check or the database.
                    if (allFoundInCache && result.size() > 0) {
                        // Todas as posições encontradas no cache!
                        Log.d(TAG, "✅ CACHE HIT: Loaded " + result.size() + " channels from full cache (positions " + 
                            offset + "-" + (offset + result.size() - 1) + ") - total cache size: " +
                            dynamicChannelCache.size());
                        
                        // Retorna resultado via callback no thread principal
                        mainHandler.post(() -> callback.onSuccess(result));
                        return;
                    }
                    
                    // Cache miss completo ou parcial - verifica se extrapolamos os limites conhecidos
                    if (offset > maxCachedPosition) {
                        // Fim dos canais disponíveis: evita consulta desnecessária ao banco de dados
                        Log.d(TAG, "✅ END OF CHANNELS: Offset " + offset + " beyond max cached position " + maxCachedPosition);
                        mainHandler.post(() -> callback.onSuccess(new ArrayList<>()));
                        return;
                    }
                }
                
                // SOMENTE faz consulta ao banco se for um cache miss legítimo (não fim dos dados)
                Log.d(TAG, "⚠️ CACHE MISS: Loading from database and extending cache (offset: " + 
                    offset + ", limit: " + limit + ")");
                
                // Called as (limit, offset), the same order used with CHANNELS_FIRST_PAGES_CACHE
                // and 0 elsewhere in this class.
                List<LiveStream> dbResult = DatabaseManager.getInstance(context)
                    .getDatabase()
                    .liveStreamDao()
                    .getPageNonAdult(limit, offset);
                
                if (dbResult != null && !dbResult.isEmpty()) {
                    // CACHE EXTENSION: Adiciona resultado do banco ao cache dinâmico
                    // para que futuras consultas usem o cache
                    for (int i = 0; i < dbResult.size(); i++) {
                        int position = offset + i;
                        LiveStream channel = dbResult.get(i);
                        dynamicChannelCache.put(position, channel);
                    }
                    
                    // Atualiza os limites do cache
                    updateCachePositionBounds(offset, offset + dbResult.size() - 1);
                    
                    Log.d(TAG, "Extended cache with " + dbResult.size() + " channels. " +
                        "Cache size: " + dynamicChannelCache.size() + " (positions " + 
                        minCachedPosition + "-" + maxCachedPosition + ")");
                    
                    // Retorna resultado via callback no thread principal
                    mainHandler.post(() -> callback.onSuccess(dbResult));
                } else {
                    // Não há mais canais disponíveis
                    mainHandler.post(() -> callback.onSuccess(new ArrayList<>()));
                }
                
            } catch (Exception e) {
                Log.e(TAG, "Error in getChannelsWithSmartCache", e);
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }
    
    /**
     * Verifica se um range de canais está no cache
     */
    public boolean areChannelsInCache(int offset, int limit) {
        if (!isDynamicCacheInitialized) {
            return false;
        }
        
        // Checks only key presence, not maxCachedPosition. Once initialized, a limit of 0 or less
        // returns true.
        for (int i = offset; i < offset + limit; i++) {
            if (!dynamicChannelCache.containsKey(i)) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Adiciona canais ao cache full automaticamente
     */
    public void addChannelsToCache(List<LiveStream> channels, int startPosition) {
        if (channels == null || channels.isEmpty()) {
            return;
        }
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process addChannelsToCache request");
            return;
        }
        
        executor.execute(() -> {
            try {
                // Inicializa cache dinâmico se necessário
                if (!isDynamicCacheInitialized) {
                    initializeDynamicCache();
                }
                
                // Adiciona canais ao cache full
                for (int i = 0; i < channels.size(); i++) {
                    LiveStream channel = channels.get(i);
                    int position = startPosition + i;
                    
                    // Positions already cached keep their channel; a list added over occupied
                    // positions does not replace them. Example: with positions 0 to 99 cached,
                    // adding 50 channels at position 80 stores only positions 100 to 129.
                    if (!dynamicChannelCache.containsKey(position)) {
                        dynamicChannelCache.put(position, channel);
                    }
                }
                
                // Atualiza limites do cache
                updateCachePositionBounds(startPosition, startPosition + channels.size() - 1);
                
                Log.d(TAG, "Added " + channels.size() + " channels to full cache. " +
                    "Total cache size: " + dynamicChannelCache.size() + " (positions " + 
                    minCachedPosition + "-" + maxCachedPosition + ")");
                
            } catch (Exception e) {
                Log.e(TAG, "Error adding channels to cache", e);
            }
        });
    }
    
    /**
     * Retorna informações sobre o estado do cache dinâmico
     */
    public String getDynamicCacheInfo() {
        return "Full cache size: " + dynamicChannelCache.size() + 
               ", positions: " + minCachedPosition + "-" + maxCachedPosition + 
               ", initialized: " + isDynamicCacheInitialized + " (ALL CHANNELS CACHED)";
    }
    
    /**
     * Inicializa o cache dinâmico com todos os canais não-adultos para cache full.
     * Carrega TODOS os canais em cache dinâmico para evitar falhas de cache miss.
     */
    private void initializeDynamicCache() {
        // Sincronização para evitar inicialização múltipla
        if (!isDynamicCacheInitialized) {
            synchronized (cacheInitializationLock) {
                // Double-check locking pattern
                if (isDynamicCacheInitialized || isInitializingCache) {
                    return; // Já inicializado ou em processo de inicialização
                }
                
                isInitializingCache = true;
                Log.d(TAG, "🔄 Starting cache initialization (thread: " + Thread.currentThread().getName() + ")");
            }
            
            // A carga é feita fora do lock; isInitializingCache impede execuções concorrentes
            boolean loaded = false;
            try {
                Log.d(TAG, "🔄 Initializing dynamic cache with ALL NON-ADULT channels (full cache)");
                
                // Carrega TODOS os canais NOT adult em cache dinâmico para cache full
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                long queryStartTime = System.currentTimeMillis();
                List<LiveStream> allStreams = database.liveStreamDao().getAllStreamsNonAdult();
                long queryTime = System.currentTimeMillis() - queryStartTime;
                Log.d(TAG, "✅ Query getAllStreamsNonAdult() completed in " + queryTime + "ms");
                
                if (allStreams != null && !allStreams.isEmpty()) {
                    // Carrega todos os canais não-adultos no cache dinâmico
                    for (int i = 0; i < allStreams.size(); i++) {
                        // Positions follow the query's row order: the n-th channel returned is
                        // stored at position n - 1. For 500 channels the bounds become 0 to 499.
                        dynamicChannelCache.put(i, allStreams.get(i));
                    }
                    
                    minCachedPosition = 0;
                    maxCachedPosition = allStreams.size() - 1;
                    loaded = true;
                    Log.d(TAG, "✅ Dynamic cache initialized with ALL " + allStreams.size() + 
                        " NON-ADULT channels (positions 0-" + maxCachedPosition + ") - ADULT CONTENT FILTERED");
                } else {
                    Log.w(TAG, "⚠️ No non-adult channels found during cache initialization");
                }
            } catch (Exception e) {
                Log.e(TAG, "❌ Error initializing dynamic cache", e);
            } finally {
                synchronized (cacheInitializationLock) {
                    // True only once channels were loaded: an attempt that threw or found none
                    // (before the first sync) is tried again by the next request.
                    isDynamicCacheInitialized = loaded;
                    isInitializingCache = false;
                    Log.d(TAG, "🔓 Cache initialization completed, lock released");
                }
            }
        }
    }
    
    /**
     * Atualiza os limites de posição no cache
     */
    private void updateCachePositionBounds(int startPos, int endPos) {
        // -1 marks an unset bound. Example: starting unset, (0, 49) gives 0 to 49. A later (100,
        // 149) gives 0 to 149, although positions 50 to 99 are absent from the map.
        if (minCachedPosition == -1 || startPos < minCachedPosition) {
            minCachedPosition = startPos;
        }
        if (maxCachedPosition == -1 || endPos > maxCachedPosition) {
            maxCachedPosition = endPos;
        }
    }
    
    /**
     * Limpeza do cache desativada: apenas registra o tamanho atual
     */
    private void cleanupDynamicCache() {
        // Nenhum item é removido; removeEldestEntry sempre retorna false
        Log.d(TAG, "Cache cleanup is DISABLED - maintaining all channels in memory. Current cache size: " + dynamicChannelCache.size());
    }
    
    /**
     * Limpa apenas o cache dinâmico
     */
    public void clearDynamicCache() {
        Log.d(TAG, "Clearing dynamic cache completely");
        dynamicChannelCache.clear();
        minCachedPosition = -1;
        maxCachedPosition = -1;
        // With the flag false, the next channel request through the executor loads every non-adult
        // channel from the database again.
        isDynamicCacheInitialized = false;
    }
    
    /**
     * Força refresh do cache de filmes
     */
    public void refreshMoviesCache() {
        Log.d(TAG, "Force refreshing movies cache");
        moviesLastUpdate = 0;
        cachedMovies = null;
        
        // Limpa cache persistente também para que o refresh tenha efeito
        persistentCache.clearMoviesCache();
    }
    
    /**
     * Força refresh do cache de séries
     */
    public void refreshSeriesCache() {
        Log.d(TAG, "Force refreshing series cache");
        seriesLastUpdate = 0;
        cachedSeries = null;
        persistentCache.clearSeriesCache();
    }
    
    /**
     * Força refresh do cache de filmes infantis
     */
    public void refreshKidsCache() {
        Log.d(TAG, "Force refreshing kids cache");
        kidsLastUpdate = 0;
        cachedKidsMovies = null;
        persistentCache.clearKidsCache();
    }
    
    /**
     * Força refresh do cache de highlights
     */
    public void refreshHighlightsCache() {
        Log.d(TAG, "Force refreshing highlights cache");
        highlightsLastUpdate = 0;
        cachedHighlights = null;
        persistentCache.clearHighlightsCache();
    }
    
    /**
     * Força refresh do cache de séries para explorar
     */
    public void refreshExplorarSeriesCache() {
        Log.d(TAG, "Force refreshing explorar series cache");
        explorarSeriesLastUpdate = 0;
        cachedExplorarSeries = null;
        persistentCache.clearExplorarSeriesCache();
    }
    
    /**
     * Força refresh do cache de canais
     */
    public void refreshChannelsCache() {
        Log.d(TAG, "Force refreshing channels cache");
        channelsLastUpdate = 0;
        channelsFirstPagesLastUpdate = 0;
        cachedChannels = null;
        cachedChannelsFirstPages = null;
        persistentCache.clearChannelsCache();
        persistentCache.clearChannelsFirstPagesCache();
        
        // Limpa também o cache dinâmico
        clearDynamicCache();
    }
    
    /**
     * Limpa todo o cache
     */
    public void clearCache() {
        Log.d(TAG, "Clearing all cache");
        cachedMovies = null;
        cachedSeries = null;
        cachedKidsMovies = null;
        cachedHighlights = null;
        cachedChannels = null;
        cachedChannelsFirstPages = null;
        cachedExplorarSeries = null;
        
        moviesLastUpdate = 0;
        seriesLastUpdate = 0;
        kidsLastUpdate = 0;
        highlightsLastUpdate = 0;
        channelsLastUpdate = 0;
        channelsFirstPagesLastUpdate = 0;
        explorarSeriesLastUpdate = 0;
        
        // Limpa também o cache dinâmico
        clearDynamicCache();
    }
    
    /**
     * Limpa completamente o cache persistente
     */
    public void clearPersistentCache() {
        Log.d(TAG, "Clearing persistent cache");
        persistentCache.clearAllCache();
        clearCache(); // Limpa também o cache em memória
    }
    
    /**
     * Força invalidação completa dos hashes de sincronização para próximo sync.
     * Isso garante que na próxima sincronização os dados sejam recarregados.
     */
    public void forceSyncInvalidation() {
        Log.d(TAG, "Forcing sync hash invalidation - next sync will reload all data");
        
        // Remove todos os hashes de sincronização
        android.content.SharedPreferences syncPrefs = context.getSharedPreferences("sync_hashes", android.content.Context.MODE_PRIVATE);
        // Removes every key in the "sync_hashes" preferences. apply() changes the in-memory
        // preferences at once and writes to disk asynchronously.
        syncPrefs.edit().clear().apply();
        
        // Limpa também os caches em memória e persistente
        clearCache();
        clearPersistentCache();
    }

    /**
     * Força uma limpeza completa de cache (memória, persistente e dinâmico)
     * para que o filtro de conteúdo adulto seja reaplicado
     */
    public void forceAdultContentFilterFix() {
        Log.d(TAG, "🧹 FORÇANDO limpeza completa de cache (memória + persistente) para fix adulto");
        clearCache();
        persistentCache.clearAllCache(); // Limpa cache persistente também
        
        // Reseta explicitamente o cache dinâmico
        synchronized (cacheInitializationLock) {
            dynamicChannelCache.clear();
            minCachedPosition = -1;
            maxCachedPosition = -1;
            isDynamicCacheInitialized = false;
            isInitializingCache = false;
        }
        Log.d(TAG, "✅ LIMPEZA COMPLETA: Cache em memória + persistente + dinâmico limpos");
    }
    
    /**
     * Pré-carrega os primeiros 100 canais com máxima prioridade
     * e depois inicializa o cache full de canais.
     */
    public void preloadChannelsOnly() {
        Log.d(TAG, "Preloading channels cache AND initializing full cache (highest priority)");
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process preloadChannelsOnly request");
            return;
        }
        
        executor.execute(() -> {
            try {
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                
                // Carrega APENAS primeiros 100 canais (para responsividade imediata)
                if (!isChannelsCacheValid(channelsFirstPagesLastUpdate) || cachedChannelsFirstPages == null) {
                    List<LiveStream> firstChannels = database.liveStreamDao().getPageNonAdult(
                        CHANNELS_FIRST_PAGES_CACHE, 0);
                    if (firstChannels != null && !firstChannels.isEmpty()) {
                        cachedChannelsFirstPages = firstChannels;
                        channelsFirstPagesLastUpdate = System.currentTimeMillis();
                        
                        // Salva no cache persistente para acesso futuro instantâneo
                        persistentCache.saveChannelsFirstPagesCache(firstChannels);
                        
                        Log.d(TAG, "✅ PRIORITY PRELOAD: " + firstChannels.size() + " NON-ADULT channels first pages (SAVED TO DISK, ADULT CONTENT FILTERED)");
                    }
                }
                
                // Inicializa cache dinâmico full só depois dos primeiros 100 serem carregados
                if (!isDynamicCacheInitialized) {
                    Log.d(TAG, "Initializing full dynamic cache with ALL channels...");
                    initializeDynamicCache();
                    Log.d(TAG, "Full dynamic cache initialization completed!");
                }
                
            } catch (Exception e) {
                Log.e(TAG, "Error preloading channels", e);
            }
        });
    }
    
    /**
     * Pré-carrega o restante do conteúdo (filmes, séries, infantis, highlights e explorar).
     */
    public void preloadRemainingContent() {
        Log.d(TAG, "Preloading remaining content cache (after channels)");
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process preloadRemainingContent request");
            return;
        }
        
        executor.execute(() -> {
            try {
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                
                // Pré-carrega filmes
                if (!isCacheValid(moviesLastUpdate) || cachedMovies == null) {
                    List<VodStream> movies = database.vodStreamDao().getRecentMoviesNonAdult(HOME_CONTENT_LIMIT);
                    if (movies != null && !movies.isEmpty()) {
                        cachedMovies = movies;
                        moviesLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveMoviesCache(movies);
                        Log.d(TAG, "Preloaded " + movies.size() + " movies (SAVED TO DISK)");
                    }
                }
                
                // Pré-carrega séries
                if (!isCacheValid(seriesLastUpdate) || cachedSeries == null) {
                    List<Series> series = database.seriesDao().getRecentSeriesNonAdult(HOME_CONTENT_LIMIT);
                    if (series != null && !series.isEmpty()) {
                        cachedSeries = series;
                        seriesLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveSeriesCache(series);
                        Log.d(TAG, "Preloaded " + series.size() + " series (SAVED TO DISK)");
                    }
                }
                
                // Pré-carrega filmes infantis
                if (!isCacheValid(kidsLastUpdate) || cachedKidsMovies == null) {
                    List<VodStream> kidsMovies = database.vodStreamDao().getKidsMovies(KIDS_CONTENT_LIMIT);
                    if (kidsMovies != null && !kidsMovies.isEmpty()) {
                        cachedKidsMovies = kidsMovies;
                        kidsLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveKidsCache(kidsMovies);
                        Log.d(TAG, "Preloaded " + kidsMovies.size() + " kids movies (SAVED TO DISK)");
                    }
                }
                
                // Pré-carrega highlights estáveis
                if (!isHighlightsCacheValid(highlightsLastUpdate) || cachedHighlights == null) {
                    List<VodStream> highlights = generateStableRandomHighlights(database);
                    if (highlights != null && !highlights.isEmpty()) {
                        cachedHighlights = highlights;
                        highlightsLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveHighlightsCache(highlights);
                        Log.d(TAG, "Preloaded " + highlights.size() + " highlights (SAVED TO DISK)");
                    }
                }
                
                // Pré-carrega séries explorar estáveis
                if (!isHighlightsCacheValid(explorarSeriesLastUpdate) || cachedExplorarSeries == null) {
                    List<Series> explorarSeries = generateStableRandomExplorarSeries(database);
                    if (explorarSeries != null && !explorarSeries.isEmpty()) {
                        cachedExplorarSeries = explorarSeries;
                        explorarSeriesLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveExplorarSeriesCache(explorarSeries);
                        Log.d(TAG, "Preloaded " + explorarSeries.size() + " explorar series (SAVED TO DISK)");
                    }
                }
                
            } catch (Exception e) {
                Log.e(TAG, "Error preloading remaining content", e);
            }
        });
    }
    
    /**
     * Pré-carrega todo o cache: chama os métodos específicos em sequência
     */
    public void preloadCache() {
        Log.d(TAG, "Starting sequential preload: channels first, then remaining content");
        
        // Primeiro carrega canais com prioridade máxima
        preloadChannelsOnly();
        
        // Depois carrega o restante com delay mínimo
        if (!executor.isShutdown() && !executor.isTerminated()) {
            // Queued behind the channel preload on the same single thread, so the 500 ms sleep
            // starts only after the channel work ends. While it sleeps, every other queued task
            // waits. The remaining content is then queued as a new task, behind anything submitted
            // in the meantime.
            executor.execute(() -> {
                try {
                    // Pequeno delay para priorizar canais
                    Thread.sleep(500);
                    preloadRemainingContent();
                } catch (InterruptedException e) {
                    Log.w(TAG, "Preload sequence interrupted");
                    // An interrupt only cuts the delay short; the remaining content is still
                    // queued.
                    preloadRemainingContent(); // Continua mesmo se interrompido
                }
            });
        } else {
            Log.w(TAG, "Executor is shutdown, cannot process preloadCache delay request");
            // Fallback: Tenta carregar diretamente
            preloadRemainingContent();
        }
    }
    
    // ================== MÉTODOS PRIVADOS ==================
    
    private void loadMoviesFromDatabase(HomeContentCallback<VodStream> callback) {
        // The flag is set before the shutdown check and cleared on every exit path. If it stayed
        // set, getRecentMovies would repost itself every 100 ms without end.
        isLoadingMovies = true;
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process loadMoviesFromDatabase request");
            isLoadingMovies = false;
            callback.onError(new Exception("Repository shutdown"));
            return;
        }
        
        executor.execute(() -> {
            try {
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                List<VodStream> movies = database.vodStreamDao().getRecentMoviesNonAdult(HOME_CONTENT_LIMIT);
                
                // Cache fields, the disk save and the callback all run on the main looper, the
                // same looper that runs the 100 ms retries in the getters.
                mainHandler.post(() -> {
                    isLoadingMovies = false;
                    if (movies != null && !movies.isEmpty()) {
                        cachedMovies = movies;
                        moviesLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveMoviesCache(movies);
                        
                        Log.d(TAG, "Loaded " + movies.size() + " movies from database and cached (SAVED TO DISK)");
                        callback.onSuccess(movies);
                    } else {
                        Log.w(TAG, "No movies found in database");
                        // An empty result is reported as an error and leaves cachedMovies and its
                        // timestamp untouched, so the next call queries again.
                        callback.onError(new Exception("No movies found"));
                    }
                });
                
            } catch (Exception e) {
                mainHandler.post(() -> {
                    isLoadingMovies = false;
                    Log.e(TAG, "Error loading movies from database", e);
                    callback.onError(e);
                });
            }
        });
    }
    
    private void loadSeriesFromDatabase(HomeContentCallback<Series> callback) {
        isLoadingSeries = true;
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process loadSeriesFromDatabase request");
            isLoadingSeries = false;
            callback.onError(new Exception("Repository shutdown"));
            return;
        }
        
        executor.execute(() -> {
            try {
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                List<Series> series = database.seriesDao().getRecentSeriesNonAdult(HOME_CONTENT_LIMIT);
                
                mainHandler.post(() -> {
                    isLoadingSeries = false;
                    if (series != null && !series.isEmpty()) {
                        cachedSeries = series;
                        seriesLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveSeriesCache(series);
                        
                        Log.d(TAG, "Loaded " + series.size() + " series from database and cached (SAVED TO DISK)");
                        callback.onSuccess(series);
                    } else {
                        Log.w(TAG, "No series found in database");
                        callback.onError(new Exception("No series found"));
                    }
                });
                
            } catch (Exception e) {
                mainHandler.post(() -> {
                    isLoadingSeries = false;
                    Log.e(TAG, "Error loading series from database", e);
                    callback.onError(e);
                });
            }
        });
    }
    
    private void loadKidsMoviesFromDatabase(HomeContentCallback<VodStream> callback) {
        isLoadingKids = true;
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process loadKidsMoviesFromDatabase request");
            isLoadingKids = false;
            callback.onError(new Exception("Repository shutdown"));
            return;
        }
        
        executor.execute(() -> {
            try {
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                List<VodStream> kidsMovies = database.vodStreamDao().getKidsMovies(KIDS_CONTENT_LIMIT);
                
                mainHandler.post(() -> {
                    isLoadingKids = false;
                    if (kidsMovies != null && !kidsMovies.isEmpty()) {
                        cachedKidsMovies = kidsMovies;
                        kidsLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveKidsCache(kidsMovies);
                        
                        Log.d(TAG, "Loaded " + kidsMovies.size() + " kids movies from database and cached (SAVED TO DISK)");
                        callback.onSuccess(kidsMovies);
                    } else {
                        Log.w(TAG, "No kids movies found in database");
                        callback.onError(new Exception("No kids movies found"));
                    }
                });
                
            } catch (Exception e) {
                mainHandler.post(() -> {
                    isLoadingKids = false;
                    Log.e(TAG, "Error loading kids movies from database", e);
                    callback.onError(e);
                });
            }
        });
    }
    
    private void loadHighlightsFromDatabase(HomeContentCallback<VodStream> callback) {
        isLoadingHighlights = true;
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process loadHighlightsFromDatabase request");
            isLoadingHighlights = false;
            callback.onError(new Exception("Repository shutdown"));
            return;
        }
        
        executor.execute(() -> {
            try {
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                
                // Para highlights, usamos uma estratégia que garante conteúdo aleatório mas estável
                List<VodStream> highlights = generateStableRandomHighlights(database);
                
                mainHandler.post(() -> {
                    isLoadingHighlights = false;
                    if (highlights != null && !highlights.isEmpty()) {
                        cachedHighlights = highlights;
                        highlightsLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveHighlightsCache(highlights);
                        
                        Log.d(TAG, "Generated " + highlights.size() + " stable random highlights and cached (SAVED TO DISK)");
                        callback.onSuccess(highlights);
                    } else {
                        Log.w(TAG, "No highlights could be generated");
                        callback.onError(new Exception("No highlights found"));
                    }
                });
                
            } catch (Exception e) {
                mainHandler.post(() -> {
                    isLoadingHighlights = false;
                    Log.e(TAG, "Error generating highlights from database", e);
                    callback.onError(e);
                });
            }
        });
    }
    
    private void loadExplorarSeriesFromDatabase(HomeContentCallback<Series> callback) {
        isLoadingExplorarSeries = true;
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process loadExplorarSeriesFromDatabase request");
            isLoadingExplorarSeries = false;
            callback.onError(new Exception("Repository shutdown"));
            return;
        }
        
        executor.execute(() -> {
            try {
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                
                // Para explorar series, usamos uma estratégia que garante conteúdo aleatório mas estável
                List<Series> explorarSeries = generateStableRandomExplorarSeries(database);
                
                mainHandler.post(() -> {
                    isLoadingExplorarSeries = false;
                    if (explorarSeries != null && !explorarSeries.isEmpty()) {
                        cachedExplorarSeries = explorarSeries;
                        explorarSeriesLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveExplorarSeriesCache(explorarSeries);
                        
                        Log.d(TAG, "Generated " + explorarSeries.size() + " stable random explorar series and cached (SAVED TO DISK)");
                        callback.onSuccess(explorarSeries);
                    } else {
                        Log.w(TAG, "No explorar series could be generated");
                        callback.onError(new Exception("No explorar series found"));
                    }
                });
                
            } catch (Exception e) {
                mainHandler.post(() -> {
                    isLoadingExplorarSeries = false;
                    Log.e(TAG, "Error generating explorar series from database", e);
                    callback.onError(e);
                });
            }
        });
    }
    
    /**
     * Carrega todos os canais não-adultos do banco de dados
     */
    private void loadChannelsFromDatabase(HomeContentCallback<LiveStream> callback) {
        // Fills cachedChannels with the full non-adult list. This list is separate from
        // dynamicChannelCache and does not populate it.
        isLoadingChannels = true;
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process loadChannelsFromDatabase request");
            isLoadingChannels = false;
            callback.onError(new Exception("Repository shutdown"));
            return;
        }
        
        executor.execute(() -> {
            try {
                // Carrega TODOS os canais não-adultos
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                List<LiveStream> allChannelsNonAdult = database.liveStreamDao().getAllStreamsNonAdult();
                
                Log.d(TAG, "🔍 Loaded " + (allChannelsNonAdult != null ? allChannelsNonAdult.size() : 0) + 
                    " NON-ADULT channels from database");
                
                mainHandler.post(() -> {
                    isLoadingChannels = false;
                    
                    if (allChannelsNonAdult != null && !allChannelsNonAdult.isEmpty()) {
                        cachedChannels = allChannelsNonAdult;
                        channelsLastUpdate = System.currentTimeMillis();
                        
                        // SALVA NO CACHE PERSISTENTE
                        persistentCache.saveChannelsCache(allChannelsNonAdult);
                        
                        Log.d(TAG, "✅ Cached " + allChannelsNonAdult.size() + " NON-ADULT channels (SAVED TO DISK, ADULT CONTENT FILTERED)");
                        callback.onSuccess(allChannelsNonAdult);
                    } else {
                        Log.w(TAG, "❌ No non-adult channels found in database");
                        callback.onError(new Exception("No non-adult channels found"));
                    }
                });
            } catch (Exception e) {
                mainHandler.post(() -> {
                    isLoadingChannels = false;
                    Log.e(TAG, "❌ Error loading non-adult channels from database", e);
                    callback.onError(e);
                });
            }
        });
    }
    
    /**
     * Carrega os primeiros 100 canais do banco de dados
     */
    private void loadChannelsFirstPagesFromDatabase(HomeContentCallback<LiveStream> callback) {
        isLoadingChannelsFirstPages = true;
        
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process loadChannelsFirstPagesFromDatabase request");
            isLoadingChannelsFirstPages = false;
            callback.onError(new Exception("Repository shutdown"));
            return;
        }
        
        executor.execute(() -> {
            try {
                AppDatabase database = DatabaseManager.getInstance(context).getDatabase();
                
                // Carrega os primeiros 100 canais não-adultos (página 0)
                List<LiveStream> firstChannels = database.liveStreamDao().getPageNonAdult(CHANNELS_FIRST_PAGES_CACHE, 0);
                
                Log.d(TAG, "Loaded " + (firstChannels != null ? firstChannels.size() : 0) + 
                    " channels first pages from database");
                
                // SALVA NO CACHE PERSISTENTE automaticamente
                if (firstChannels != null && !firstChannels.isEmpty()) {
                    persistentCache.saveChannelsFirstPagesCache(firstChannels);
                }
                
                new Handler(Looper.getMainLooper()).post(() -> {
                    isLoadingChannelsFirstPages = false;
                    if (firstChannels != null && !firstChannels.isEmpty()) {
                        callback.onSuccess(firstChannels);
                    } else {
                        callback.onError(new Exception("No channels found in database"));
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Error loading channels first pages from database", e);
                new Handler(Looper.getMainLooper()).post(() -> {
                    isLoadingChannelsFirstPages = false;
                    callback.onError(e);
                });
            }
        });
    }
    
    /**
     * Gera uma lista de highlights com conteúdo aleatório; no fallback, a lista
     * é embaralhada com seed diário e permanece a mesma durante o dia.
     */
    private List<VodStream> generateStableRandomHighlights(AppDatabase database) {
        try {
            // Estratégia 1: consulta aleatória direta no banco
            List<VodStream> highlights = database.vodStreamDao().getRandomVodsNonAdult(HIGHLIGHTS_CONTENT_LIMIT, 0, 1 + new Random().nextInt(Integer.MAX_VALUE - 1));
            
            // The random query is accepted only when it returns all 4 items; a shorter list falls
            // back to the daily shuffle. This path gives different items on each call, so the
            // 24-hour cache is what keeps them steady.
            if (highlights != null && highlights.size() >= HIGHLIGHTS_CONTENT_LIMIT) {
                return highlights;
            }
            
            // Estratégia 2: Último recurso - pegar todos e embaralhar com seed diário
            List<VodStream> allMovies = database.vodStreamDao().getAllNonAdult();
            
            if (allMovies != null && !allMovies.isEmpty()) {
                // Use o dia atual como seed para garantir mesma lista durante o dia
                long currentDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
                // Shuffles the DAO's list in place, so that list must be mutable. The same day
                // with the same list contents and order gives the same shuffle. The returned
                // sublist is a view of the shuffled list.
                Collections.shuffle(allMovies, new Random(currentDay));
                return allMovies.subList(0, Math.min(HIGHLIGHTS_CONTENT_LIMIT, allMovies.size()));
            }
            
            return new ArrayList<>();
            
        } catch (Exception e) {
            Log.e(TAG, "Error generating stable random highlights", e);
            return new ArrayList<>();
        }
    }
    
    /**
     * Gera uma lista estável de séries para explorar que permanece a mesma durante o dia.
     * Usa um seed diferente dos highlights para variar a distribuição.
     */
    private List<Series> generateStableRandomExplorarSeries(AppDatabase database) {
        try {
            // Pegar todas as séries não-adultas e embaralhar com seed diário
            // Usa um seed diferente dos highlights para garantir variedade
            List<Series> allSeries = database.seriesDao().getAllNonAdult();
            
            if (allSeries != null && !allSeries.isEmpty()) {
                // Use o dia atual como seed + número diferente para distribuição diferente dos highlights
                long currentDay = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
                // Day + 1 gives this shuffle a seed different from the highlights seed for the
                // same day.
                long explorarSeriesSeed = currentDay + 1; // +1 para diferença dos highlights
                Collections.shuffle(allSeries, new Random(explorarSeriesSeed));
                // At most 3 series, fewer if the table holds fewer.
                return allSeries.subList(0, Math.min(3, allSeries.size()));
            }
            
            return new ArrayList<>();
            
        } catch (Exception e) {
            Log.e(TAG, "Error generating stable random explorar series", e);
            return new ArrayList<>();
        }
    }
    
    /**
     * Limpa o cache persistente expirado
     */
    private void cleanupExpiredPersistentCache() {
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process cleanupExpiredPersistentCache request");
            return;
        }
        
        executor.execute(() -> {
            try {
                // Passes the three TTLs: 5 minutes for general content, 24 hours for highlights,
                // 10 minutes for channels.
                persistentCache.cleanupExpiredCache(CACHE_DURATION_MS, HIGHLIGHTS_CACHE_DURATION_MS, CHANNELS_CACHE_DURATION_MS);
                Log.d(TAG, "Persistent cache cleanup completed. Cache size: " + persistentCache.getCacheSizeFormatted());
            } catch (Exception e) {
                Log.e(TAG, "Error during persistent cache cleanup", e);
            }
        });
    }
    
    /**
     * Verifica se o cache ainda é válido (5 minutos)
     */
    private boolean isCacheValid(long lastUpdate) {
        // A timestamp of 0 reads as expired, which is how the refresh and clear methods force a
        // reload. A timestamp later than the current clock gives a negative age and counts as
        // valid.
        return (System.currentTimeMillis() - lastUpdate) < CACHE_DURATION_MS;
    }
    
    /**
     * Verifica se o cache de highlights ainda é válido (24 horas)
     */
    private boolean isHighlightsCacheValid(long lastUpdate) {
        return (System.currentTimeMillis() - lastUpdate) < HIGHLIGHTS_CACHE_DURATION_MS;
    }

    /**
     * Verifica se o cache de canais ainda é válido (10 minutos)
     */
    private boolean isChannelsCacheValid(long lastUpdate) {
        return (System.currentTimeMillis() - lastUpdate) < CHANNELS_CACHE_DURATION_MS;
    }
    
    /**
     * Busca a posição de um canal específico no cache dinâmico.
     * 
     * @param channelId ID do canal a ser buscado
     * @param callback Callback com resultado da busca
     */
    public void getChannelPositionFromCache(int channelId, ChannelPositionCallback callback) {
        // Verifica se o executor está disponível
        if (executor.isShutdown() || executor.isTerminated()) {
            Log.w(TAG, "Executor is shutdown, cannot process getChannelPositionFromCache request");
            // With the executor shut down, the search is reported as not found rather than as an
            // error.
            mainHandler.post(() -> callback.onPositionNotFound());
            return;
        }
        
        executor.execute(() -> {
            try {
                // Primeiro verifica se o cache dinâmico está inicializado
                if (!isDynamicCacheInitialized) {
                    initializeDynamicCache();
                }
                
                // Busca no cache dinâmico (que contém todos os canais carregados)
                // Iterating under the map's own lock keeps a clear on the main thread out until
                // the search ends.
                synchronized (dynamicChannelCache) {
                    for (Map.Entry<Integer, LiveStream> entry : dynamicChannelCache.entrySet()) {
                        // The first matching entry in iteration order wins. Because the map is
                        // access-ordered, if a stream id sits at several positions, the one returned
                        // depends on which was read least recently, not on position.
                        if (entry.getValue().getStreamId() == channelId) {
                            int position = entry.getKey();
                            Log.d(TAG, "Found channel " + channelId + " at position " + position + " in cache");
                            mainHandler.post(() -> callback.onPositionFound(position));
                            return;
                        }
                    }
                }
                
                // Não encontrado no cache
                Log.d(TAG, "Channel " + channelId + " not found in cache");
                mainHandler.post(() -> callback.onPositionNotFound());
                
            } catch (Exception e) {
                Log.e(TAG, "Error searching for channel position in cache", e);
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }
    
    /**
     * Limpa os recursos e executor
     */
    public void destroy() {
        if (executor != null && !executor.isShutdown()) {
            // shutdown() lets tasks already queued finish but rejects new ones. Each public method
            // checks isShutdown first and takes its fallback path.
            executor.shutdown();
        }
        clearCache();
        // A later getInstance builds a new repository with a new executor. References kept to this
        // one stay on the shut-down executor.
        instance = null;
    }
}
