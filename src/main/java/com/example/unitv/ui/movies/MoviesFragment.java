package com.example.unitv.ui.movies;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.example.unitv.R;
import com.example.unitv.model.VodStream;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.ui.components.PageIndicator;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.util.ContentFilter;
import com.example.unitv.util.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class MoviesFragment extends Fragment {
    private static final String TAG = "MoviesFragment";
    
    private ViewPager2 movieSlider;
    private PageIndicator pageIndicator;
    private Handler autoSlideHandler;
    private Runnable autoSlideRunnable;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    private MovieSliderAdapter sliderAdapter;
    private boolean isSliderFocused = false;
    /**
     * The delay is in milliseconds, so pages advance every 3 seconds.
     */
    private static final long AUTO_SLIDE_DELAY = 3000;
    
    // ImageViews para animações de carregamento
    private ImageView loadingAnimationBanner, loadingAnimationPoster1, loadingAnimationPoster2;
    
    // Lista de filmes carregados para navegação
    private List<VodStream> loadedMovies;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view.
        View root = inflater.inflate(R.layout.fragment_movies, container, false);
        
        // Inicializar animações de carregamento
        initializeLoadingAnimations(root);
        
        // The slider and the handler must exist before loading starts, because the data callback
        // sets up the adapter and starts the auto-slide.
        initializeSlider(root);
        // Click handlers read loadedMovies when clicked, not when registered, so they can be
        // attached before any data arrives.
        setupFocusListeners(root); // Configurar listeners de foco para cards estáticos
        loadRecentMoviesIntoImageViews(root);
        return root;
    }

    /**
     * Inicializa as animações de carregamento dos ImageViews
     */
    private void initializeLoadingAnimations(View root) {
        // Inicializar ImageViews
        loadingAnimationBanner = root.findViewById(R.id.loading_animation_banner);
        loadingAnimationPoster1 = root.findViewById(R.id.loading_animation_poster1);
        loadingAnimationPoster2 = root.findViewById(R.id.loading_animation_poster2);
        
        // Iniciar todas as animações
        startLoadingAnimations();
    }
    
    /**
     * Inicia todas as animações de carregamento
     */
    private void startLoadingAnimations() {
        startLoadingAnimation(loadingAnimationBanner);
        startLoadingAnimation(loadingAnimationPoster1);
        startLoadingAnimation(loadingAnimationPoster2);
    }
    
    /**
     * Para todas as animações de carregamento
     */
    private void stopLoadingAnimations() {
        stopLoadingAnimation(loadingAnimationBanner);
        stopLoadingAnimation(loadingAnimationPoster1);
        stopLoadingAnimation(loadingAnimationPoster2);
    }
    
    /**
     * Inicia uma animação específica
     */
    private void startLoadingAnimation(ImageView imageView) {
        // The view may be absent from the layout or already nulled in onDestroyView.
        if (imageView != null) {
            // Tornar a view visível
            imageView.setVisibility(View.VISIBLE);
            
            android.graphics.drawable.Drawable drawable = imageView.getDrawable();
            // Only an AnimationDrawable is started. Any other drawable is just made visible.
            if (drawable instanceof android.graphics.drawable.AnimationDrawable) {
                ((android.graphics.drawable.AnimationDrawable) drawable).start();
            }
        }
    }

    /**
     * Para uma animação específica
     */
    private void stopLoadingAnimation(ImageView imageView) {
        if (imageView != null) {
            // Ocultar a view
            imageView.setVisibility(View.GONE);
            
            android.graphics.drawable.Drawable drawable = imageView.getDrawable();
            if (drawable instanceof android.graphics.drawable.AnimationDrawable) {
                ((android.graphics.drawable.AnimationDrawable) drawable).stop();
            }
        }
    }

    private void initializeSlider(View root) {
        movieSlider = root.findViewById(R.id.movie_slider);
        pageIndicator = root.findViewById(R.id.movie_page_indicator);
        
        // Initialize auto-slide handler
        autoSlideHandler = new Handler(Looper.getMainLooper());
        
        // Configure ViewPager2
        movieSlider.setOffscreenPageLimit(1);
        movieSlider.setPageTransformer(new NotebookPageTransformer());
        
        // Setup page change callback
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // The indicator follows every page change, both user-driven and auto-slide.
                super.onPageSelected(position);
                if (pageIndicator != null) {
                    pageIndicator.setCurrentPage(position);
                }
            }
        };
        // The callback is kept in a field so that onDestroyView can unregister this exact
        // instance.
        movieSlider.registerOnPageChangeCallback(pageChangeCallback);
        
        // Setup focus listener for auto-slide control
        movieSlider.setFocusable(true);
        movieSlider.setFocusableInTouchMode(true);
        movieSlider.setOnFocusChangeListener((v, hasFocus) -> {
            // This flag is read by the auto-slide runnable, startAutoSlide and onResume. It must
            // be set before start or stop is called below.
            isSliderFocused = hasFocus;
            if (hasFocus) {
                // Pause auto-slide when focused
                stopAutoSlide();
                // Apply visual focus effect
                applyFocusZoomEffect(v, true);
            } else {
                // Resume auto-slide when focus is lost
                startAutoSlide();
                // Remove visual focus effect
                applyFocusZoomEffect(v, false);
            }
        });
        
        // Add key listener for center button (DPAD_CENTER)
        movieSlider.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is handled, so the matching ACTION_UP is not consumed. Returning
            // true stops further handling of the key.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (sliderAdapter != null && sliderAdapter.getItemCount() > 0) {
                        int currentPosition = movieSlider.getCurrentItem();
                        // The position is bounded by both the adapter count and loadedMovies, so a
                        // list replaced between callbacks cannot cause an out-of-range get.
                        if (currentPosition >= 0 && currentPosition < sliderAdapter.getItemCount()) {
                            // Get the current movie and navigate
                            if (loadedMovies != null && currentPosition < loadedMovies.size()) {
                                VodStream movie = loadedMovies.get(currentPosition);
                                if (movie != null && getContext() != null) {
                                    Intent intent = new Intent(getContext(), MovieActivityEspecifica.class);
                                    intent.putExtra("stream_id", movie.getStreamId());
                                    getContext().startActivity(intent);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            // Keys not handled here fall through to the default handling.
            return false;
        });
        
        // Create auto-slide runnable
        autoSlideRunnable = new Runnable() {
            @Override
            public void run() {
                if (movieSlider != null && sliderAdapter != null && !isSliderFocused) {
                    // Wraps to the first page after the last one. For example, with 4 pages,
                    // position 3 goes to (3 + 1) % 4 = 0. The runnable posts itself again only
                    // while the slider and adapter exist and the slider is unfocused, so once
                    // focus arrives the chain ends and only startAutoSlide restarts it.
                    int nextItem = (movieSlider.getCurrentItem() + 1) % sliderAdapter.getItemCount();
                    movieSlider.setCurrentItem(nextItem, true);
                    autoSlideHandler.postDelayed(this, AUTO_SLIDE_DELAY);
                }
            }
        };
    }

    private void loadRecentMoviesIntoImageViews(View root) {
        if (root == null || getContext() == null) {
            Log.e(TAG, "View or Context is null, cannot load movies");
            return;
        }
        
        ImageView imageView5 = root.findViewById(R.id.imageView5);
        ImageView imageView6 = root.findViewById(R.id.imageView6);
        
        Log.d(TAG, "Starting to load recent movies into image views");
        
        // Carregar filmes usando o HomeContentRepository
        HomeContentRepository.getInstance(getContext()).getRecentMovies(new HomeContentRepository.HomeContentCallback<VodStream>() {
            @Override
            public void onSuccess(List<VodStream> movies) {
                if (movies != null && !movies.isEmpty()) {
                    Log.d(TAG, "Loaded " + movies.size() + " movies from repository (before filtering)");
                    
                    // Remover conteúdo adulto e kids
                    List<VodStream> filteredMovies = new ArrayList<>();
                    // These counters are only used for the log line below.
                    int adultCount = 0;
                    int kidsCount = 0;
                    
                    for (VodStream movie : movies) {
                        if (movie == null) continue;
                        
                        boolean isAdult = isAdultContent(movie);
                        boolean isKids = isKidsContent(movie);
                        
                        // Adult is tested before kids, so a title that could match both is counted
                        // and dropped as adult.
                        if (isAdult) {
                            adultCount++;
                            continue; // Pula filmes adultos
                        }
                        if (isKids) {
                            kidsCount++;
                            continue; // Pula filmes kids
                        }
                        
                        // Se não é adulto nem kids, adiciona à lista filtrada
                        filteredMovies.add(movie);
                    }
                    
                    Log.d(TAG, "Movies filtering complete: " + filteredMovies.size() + " movies remaining (filtered out: " + adultCount + " adult, " + kidsCount + " kids)");
                    
                    // Se não há filmes gerais, mostrar todos os não adultos (fallback para evitar tela vazia)
                    if (filteredMovies.isEmpty()) {
                        Log.w(TAG, "No general movies found after filtering - showing all non-adult movies as fallback");
                        for (VodStream movie : movies) {
                            if (movie != null && !isAdultContent(movie)) {
                                filteredMovies.add(movie);
                            }
                        }
                    }
                    
                    // Log detalhado dos filmes filtrados
                    for (int i = 0; i < Math.min(3, filteredMovies.size()); i++) {
                        VodStream movie = filteredMovies.get(i);
                        if (movie != null) {
                            Log.d(TAG, "Movie[" + i + "]: ID=" + movie.getStreamId() + 
                                  ", Name=" + movie.getName() + 
                                  ", Icon=" + (movie.getStreamIcon() != null ? 
                                      movie.getStreamIcon().substring(0, Math.min(50, movie.getStreamIcon().length())) + "..." : "null"));
                        }
                    }
                    
                    // Armazenar lista de filmes carregados
                    loadedMovies = filteredMovies;
                    
                    // Verificar se fragment ainda está anexado
                    if (getActivity() == null || getActivity().isFinishing() || 
                        !isAdded() || getContext() == null) {
                        return;
                    }
                    
                    // Verificar se as imagens já estão em cache e parar animações imediatamente
                    if (checkIfMainImagesAreCached(filteredMovies)) {
                        stopLoadingAnimations();
                        Log.d(TAG, "All main images are cached - stopping loading animations immediately");
                    }
                    
                    // Setup slider with filtered movies
                    setupSliderWithMovies(filteredMovies);
                    
                    // Load filmes nos índices 5 e 6 dos dados filtrados
                    loadMovieIntoImageView(filteredMovies, imageView5, 5);
                    loadMovieIntoImageView(filteredMovies, imageView6, 6);
                    
                    // Precarregar as imagens da lista de filmes filtrados
                    preloadMovieImages(filteredMovies);
                } else {
                    Log.e(TAG, "No VOD streams found");
                    stopLoadingAnimations();
                }
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error loading movies from repository", e);
                // Parar todas as animações de carregamento em caso de erro
                stopLoadingAnimations();
            }
        });
    }
    
    /**
     * Verifica se um filme é conteúdo adulto (18+)
     * 
     * @param movie O filme a ser checado
     * @return true se for conteúdo adulto, false caso contrário
     */
    private boolean isAdultContent(VodStream movie) {
        // A movie with no name is never treated as adult, so it passes the filter.
        if (movie == null) return false;
        String name = movie.getName();
        if (name == null) return false;
        
        return ContentFilter.isAdultContent(name);
    }
    
    /**
     * Verifica se um filme é conteúdo infantil/kids
     * 
     * Lógica: Se o nome contém palavras-chave de desenhos/animação/crianças
     * E não é conteúdo adulto (para evitar falsos positivos)
     * 
     * @param movie O filme a ser checado
     * @return true se for conteúdo kids, false caso contrário
     */
    private boolean isKidsContent(VodStream movie) {
        // A movie with no name is never treated as kids content.
        if (movie == null) return false;
        String name = movie.getName();
        if (name == null) return false;
        
        String nameLower = name.toLowerCase();
        
        // Palavras-chave que identificam conteúdo infantil/kids
        String[] kidsKeywords = {
            "desenho", "anime", "animé", "animacao", "animação",
            "criança", "crianca", "infantil", "infantis", "kids"
        };
        
        // Verifica se o nome contém alguma palavra-chave de kids
        for (String keyword : kidsKeywords) {
            // Keywords are matched against the lowercased name, but the adult check receives the
            // original name. Accented and unaccented spellings are both listed because contains()
            // does no accent folding.
            if (nameLower.contains(keyword)) {
                // Confirma que não é conteúdo adulto (para evitar falsos positivos)
                if (!ContentFilter.isAdultContent(name)) {
                    return true;
                }
            }
        }
        
        return false;
    }

    private void setupSliderWithMovies(List<VodStream> movies) {
        if (movieSlider == null || getContext() == null) {
            Log.e(TAG, "Cannot setup slider - movieSlider=" + (movieSlider != null) + ", context=" + (getContext() != null));
            return;
        }
        
        Log.d(TAG, "Setting up movie slider with " + (movies != null ? movies.size() : 0) + " movies");
        
        if (movies == null || movies.isEmpty()) {
            Log.e(TAG, "No movies available for slider");
            // Parar animação do banner se não há filmes
            stopLoadingAnimation(loadingAnimationBanner);
            return;
        }
        
        // Log detalhado dos primeiros filmes que serão usados no slider
        for (int i = 0; i < Math.min(5, movies.size()); i++) {
            VodStream movie = movies.get(i);
            if (movie != null) {
                Log.d(TAG, "Slider Movie[" + i + "]: " + movie.getName() + 
                      " | Icon: " + (movie.getStreamIcon() != null ? 
                          movie.getStreamIcon().substring(0, Math.min(50, movie.getStreamIcon().length())) + "..." : "null"));
            } else {
                Log.w(TAG, "Slider Movie[" + i + "] is null");
            }
        }
        
        // Verificar se a primeira imagem está em cache
        if (movies.get(0) != null && movies.get(0).getStreamIcon() != null) {
            if (ImageCacheManager.isImageCached(movies.get(0).getStreamIcon())) {
                stopLoadingAnimation(loadingAnimationBanner);
                Log.d(TAG, "First slider image is cached, stopping animation immediately");
            }
        }
        
        // Create adapter
        sliderAdapter = new MovieSliderAdapter(getContext(), movies);
        
        // Set click listener
        sliderAdapter.setOnItemClickListener(movie -> {
            Log.d(TAG, "Movie clicked in slider: " + movie.getName() + " (ID: " + movie.getStreamId() + ")");
            Context context = getContext();
            if (context != null) {
                Intent intent = new Intent(context, MovieActivityEspecifica.class);
                intent.putExtra("stream_id", movie.getStreamId());
                context.startActivity(intent);
            }
        });
        
        // Set adapter
        movieSlider.setAdapter(sliderAdapter);
        
        // Setup page indicator
        if (pageIndicator != null) {
            // The indicator count is set from the adapter after it is attached, and onPageSelected
            // then moves the current dot.
            pageIndicator.setPageCount(sliderAdapter.getItemCount());
            Log.d(TAG, "Page indicator set to " + sliderAdapter.getItemCount() + " pages");
        }
        
        // Parar animação do banner quando o slider for configurado
        stopLoadingAnimation(loadingAnimationBanner);
        Log.d(TAG, "Movie slider setup completed successfully");
        
        // Start auto-slide
        startAutoSlide();
    }
    
    private void startAutoSlide() {
        // No auto-slide starts while the slider has focus.
        if (autoSlideHandler != null && autoSlideRunnable != null && !isSliderFocused) {
            // Clears any pending run before posting, so at most one auto-slide chain is ever
            // queued. Without this, repeated focus loss or resume would stack chains and pages
            // would advance more often than every AUTO_SLIDE_DELAY.
            stopAutoSlide(); // Remove any existing callbacks
            autoSlideHandler.postDelayed(autoSlideRunnable, AUTO_SLIDE_DELAY);
        }
    }
    
    private void stopAutoSlide() {
        if (autoSlideHandler != null && autoSlideRunnable != null) {
            autoSlideHandler.removeCallbacks(autoSlideRunnable);
        }
    }

    private void loadMovieIntoImageView(List<VodStream> movies, ImageView imageView, int index) {
        // Index 5 maps to the first poster animation and 6 to the second. Any other index stops no
        // animation.
        if (imageView == null || movies == null || index >= movies.size()) {
            // Parar animação do poster correspondente
            if (index == 5) {
                stopLoadingAnimation(loadingAnimationPoster1);
            } else if (index == 6) {
                stopLoadingAnimation(loadingAnimationPoster2);
            }
            
            Log.w(TAG, "Cannot load movie into ImageView - imageView=" + (imageView != null) + 
                  ", movies size=" + (movies != null ? movies.size() : 0) + ", index=" + index);
            return;
        }
        
        VodStream movie = movies.get(index);
        // A null or empty icon ends the poster's animation, so it does not spin forever.
        if (movie == null || movie.getStreamIcon() == null || movie.getStreamIcon().isEmpty()) {
            Log.w(TAG, "Movie[" + index + "] has no icon image - movie=" + (movie != null) + 
                  ", icon=" + (movie != null && movie.getStreamIcon() != null ? "exists but empty" : "null"));
            
            // Parar animação do poster correspondente
            if (index == 5) {
                stopLoadingAnimation(loadingAnimationPoster1);
            } else if (index == 6) {
                stopLoadingAnimation(loadingAnimationPoster2);
            }
            return;
        }

        Log.d(TAG, "Loading movie image[" + index + "]: " + movie.getName());
        
        // Verificar se fragment ainda está anexado
        if (getContext() == null || !isAdded()) {
            return;
        }
        
        // Verificar se a imagem já está em cache e parar animação imediatamente
        if (ImageCacheManager.isImageCached(movie.getStreamIcon())) {
            if (index == 5) {
                stopLoadingAnimation(loadingAnimationPoster1);
            } else if (index == 6) {
                stopLoadingAnimation(loadingAnimationPoster2);
            }
        }
        
        // Usa ImageCacheManager para cache automático
        ImageCacheManager.loadFragmentImage(getContext(), movie.getStreamIcon(), imageView, new ImageCacheManager.LoadCallback() {
            @Override
            public void onLoadStart() {
                // Animação já está rodando, não precisa fazer nada aqui
            }
            
            @Override
            public void onLoadSuccess() {
                // Parar animação do poster correspondente
                if (index == 5) {
                    // The animation stops on both success and failure, so it ends whatever the
                    // load outcome.
                    stopLoadingAnimation(loadingAnimationPoster1);
                } else if (index == 6) {
                    stopLoadingAnimation(loadingAnimationPoster2);
                }
            }
            
            @Override
            public void onLoadFailed() {
                // Parar animação mesmo em caso de erro
                if (index == 5) {
                    stopLoadingAnimation(loadingAnimationPoster1);
                } else if (index == 6) {
                    stopLoadingAnimation(loadingAnimationPoster2);
                }
            }
        });
    }
    
    /**
     * Verifica se as 3 imagens principais (banner e 2 posters) estão em cache
     * @param movies Lista de filmes
     * @return true se todas as imagens principais estão em cache, false caso contrário
     */
    private boolean checkIfMainImagesAreCached(List<VodStream> movies) {
        // An empty list returns false, so the animations are left to the individual loads or setup
        // paths.
        if (movies == null || movies.isEmpty()) {
            return false;
        }
        
        // Verificar banner (índice 0)
        if (movies.size() > 0) {
            VodStream bannerMovie = movies.get(0);
            if (bannerMovie != null && bannerMovie.getStreamIcon() != null) {
                if (!ImageCacheManager.isImageCached(bannerMovie.getStreamIcon())) {
                    return false;
                }
            }
        }
        
        // Verificar poster 1 (índice 5)
        if (movies.size() > 5) {
            VodStream poster1Movie = movies.get(5);
            if (poster1Movie != null && poster1Movie.getStreamIcon() != null) {
                if (!ImageCacheManager.isImageCached(poster1Movie.getStreamIcon())) {
                    return false;
                }
            }
        }
        
        // Verificar poster 2 (índice 6)
        if (movies.size() > 6) {
            VodStream poster2Movie = movies.get(6);
            if (poster2Movie != null && poster2Movie.getStreamIcon() != null) {
                if (!ImageCacheManager.isImageCached(poster2Movie.getStreamIcon())) {
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Precarrega as imagens da lista de filmes que ainda não estão em cache
     * @param movies Lista de filmes para precarregar imagens
     */
    private void preloadMovieImages(List<VodStream> movies) {
        if (movies == null || movies.isEmpty() || getContext() == null) {
            return;
        }
        
        // Extrair todas as URLs de imagens da lista de filmes
        List<String> imageUrls = new ArrayList<>();
        int alreadyCached = 0;
        for (VodStream movie : movies) {
            // Blank or whitespace-only URLs are skipped. Cached ones are only counted.
            if (movie != null && movie.getStreamIcon() != null && !movie.getStreamIcon().trim().isEmpty()) {
                // Verificar se a imagem já está em cache
                if (!ImageCacheManager.isImageCached(movie.getStreamIcon())) {
                    imageUrls.add(movie.getStreamIcon());
                } else {
                    alreadyCached++;
                }
            }
        }
        
        // Iniciar precarregamento usando o ImageCacheManager
        // Isso vai carregar todas as imagens que ainda não estão em cache
        if (!imageUrls.isEmpty()) {
            ImageCacheManager.preloadImages(getContext(), imageUrls);
            Log.d(TAG, "Started preloading " + imageUrls.size() + " movie images (" + alreadyCached + " already cached)");
        } else {
            Log.d(TAG, "All " + alreadyCached + " movie images are already cached - no preloading needed");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Stop auto-slide
        stopAutoSlide();
        
        // Limpar referências de ViewPager2 para evitar memory leak
        if (sliderAdapter != null) {
            sliderAdapter.clearImages();
            sliderAdapter = null;
        }
        if (movieSlider != null) {
            if (pageChangeCallback != null) {
                movieSlider.unregisterOnPageChangeCallback(pageChangeCallback);
            }
            movieSlider.setAdapter(null);
            movieSlider = null;
        }
        // After this, startAutoSlide and stopAutoSlide do nothing until onCreateView builds new
        // instances.
        autoSlideHandler = null;
        autoSlideRunnable = null;
        
        // Limpar referências de animações
        loadingAnimationBanner = null;
        loadingAnimationPoster1 = null;
        loadingAnimationPoster2 = null;
        
        // Limpar Glide ANTES do contexto ser destruído
        if (getView() != null && isAdded() && getContext() != null) {
            try {
                // Verificar se o contexto ainda é válido (não pode ser Activity destruída)
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    Log.d(TAG, "Skipping Glide cleanup - Fragment/Activity already destroyed");
                    // Returning here also skips the Glide clears and the memory-cache clear below.
                    return;
                }
                
                ImageView imageView5 = getView().findViewById(R.id.imageView5);
                ImageView imageView6 = getView().findViewById(R.id.imageView6);
                
                // Usar try-catch para capturar erro se contexto morrer durante o clear
                if (imageView5 != null) {
                    try {
                        Glide.with(getContext()).clear(imageView5);
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "Context destroyed during Glide cleanup - ignoring: " + e.getMessage());
                    }
                }
                if (imageView6 != null) {
                    try {
                        Glide.with(getContext()).clear(imageView6);
                    } catch (IllegalArgumentException e) {
                        Log.w(TAG, "Context destroyed during Glide cleanup - ignoring: " + e.getMessage());
                    }
                }
                
                // Limpar cache em memória do Glide para liberar recursos
                ImageCacheManager.clearMemoryCache(getContext());
            } catch (Exception e) {
                Log.w(TAG, "Error during MoviesFragment cleanup: " + e.getMessage());
            }
        } else {
            Log.d(TAG, "Skipping Glide cleanup - Fragment/Activity already destroyed");
        }
    }
    
    @Override
    public void onPause() {
        // Stops the slider from advancing while the fragment is not resumed. onResume restarts it.
        super.onPause();
        // Pause auto-slide when fragment is paused
        stopAutoSlide();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Garantir que o ExoPlayer seja parado ao voltar para a tela de Filmes
        ExoPlayerManager exoManager = ExoPlayerManager.getInstance(getContext());
        exoManager.stop();
        exoManager.onStop();
        
        // Resume auto-slide when fragment is resumed (only if not focused)
        if (!isSliderFocused) {
            startAutoSlide();
        }
    }

    /**
     * Aplica efeito de zoom quando a view recebe/perde foco
     * Usa apenas animações, sem alterar dimensões do layout
     * 
     * @param view A view que recebeu/perdeu foco
     * @param hasFocus true se recebeu foco, false se perdeu foco
     */
    private void applyFocusZoomEffect(View view, boolean hasFocus) {
        if (view == null) {
            return;
        }
        
        // Only scale is animated, so layout bounds do not change and neighbouring views do not
        // move. 1.08 is an 8% enlargement.
        if (hasFocus) {
            // Aplica zoom in (aumenta 8%) com animação suave - efeito de foco sutil
            view.animate()
                .scaleX(1.08f)
                .scaleY(1.08f)
                .setDuration(200) // 200ms para transição suave
                .start();
            
            // Traz o view para frente de outros elementos
            view.bringToFront();
            
        } else {
            // Retorna ao tamanho original com animação suave
            view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(200) // 200ms para transição suave
                .start();
        }
    }
    
    /**
     * Configura listeners de foco e clique para os elementos da tela de Movies
     * 
     * @param root View raiz do fragment
     */
    private void setupFocusListeners(View root) {
        // Obter referências aos containers dos posters
        ConstraintLayout poster1Container = root.findViewById(R.id.poster_right_1_movies);
        ConstraintLayout poster2Container = root.findViewById(R.id.poster_right_2);
        
        // Aplicar listeners nos posters
        if (poster1Container != null) {
            poster1Container.setOnFocusChangeListener((v, hasFocus) -> {
                applyFocusZoomEffect(v, hasFocus);
            });
            
            poster1Container.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, MovieActivityEspecifica.class);
                // Usar o filme correspondente ao imageView5 (índice 5)
                if (loadedMovies != null && loadedMovies.size() > 5) {
                    // With 5 or fewer loaded movies, the activity is started without a stream_id
                    // extra.
                    intent.putExtra("stream_id", loadedMovies.get(5).getStreamId());
                }
                context.startActivity(intent);
            });
        }
        
        if (poster2Container != null) {
            poster2Container.setOnFocusChangeListener((v, hasFocus) -> {
                applyFocusZoomEffect(v, hasFocus);
            });
            
            poster2Container.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, MovieActivityEspecifica.class);
                // Usar o filme correspondente ao imageView6 (índice 6)
                if (loadedMovies != null && loadedMovies.size() > 6) {
                    // With 6 or fewer loaded movies, the activity is started without a stream_id
                    // extra.
                    intent.putExtra("stream_id", loadedMovies.get(6).getStreamId());
                }
                context.startActivity(intent);
            });
        }
        
        // Obter referências aos filtros
        ImageView filterGenero = root.findViewById(R.id.filter_genero_movies);
        ImageView filterAno = root.findViewById(R.id.filter_ano_movies);
        ImageView filterCinema = root.findViewById(R.id.filter_cinema_movies);
        ImageView filterTodos = root.findViewById(R.id.filter_todos_movies);
        
        // Aplicar listeners nos filtros
        if (filterGenero != null) {
            filterGenero.setOnFocusChangeListener((v, hasFocus) -> {
                applyFocusZoomEffect(v, hasFocus);
            });
            
            // All four filter buttons open the same screen with content_type "vod".
            filterGenero.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, VodTodosActivity.class);
                intent.putExtra("content_type", "vod");
                context.startActivity(intent);
            });
        }
        
        if (filterAno != null) {
            filterAno.setOnFocusChangeListener((v, hasFocus) -> {
                applyFocusZoomEffect(v, hasFocus);
            });
            
            filterAno.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, VodTodosActivity.class);
                intent.putExtra("content_type", "vod");
                context.startActivity(intent);
            });
        }
        
        if (filterCinema != null) {
            filterCinema.setOnFocusChangeListener((v, hasFocus) -> {
                applyFocusZoomEffect(v, hasFocus);
            });
            
            filterCinema.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, VodTodosActivity.class);
                intent.putExtra("content_type", "vod");
                context.startActivity(intent);
            });
        }
        
        if (filterTodos != null) {
            filterTodos.setOnFocusChangeListener((v, hasFocus) -> {
                applyFocusZoomEffect(v, hasFocus);
            });
            
            filterTodos.setOnClickListener(v -> {
                // Navegar para VodTodosActivity para exibir todos os filmes
                Context context = v.getContext();
                Intent intent = new Intent(context, VodTodosActivity.class);
                intent.putExtra("content_type", "vod");
                context.startActivity(intent);
            });
        }
    }
}
