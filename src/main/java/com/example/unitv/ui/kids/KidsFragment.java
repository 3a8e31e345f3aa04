package com.example.unitv.ui.kids;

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
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.example.unitv.R;
import com.example.unitv.model.VodStream;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.ui.components.PageIndicator;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.movies.MovieActivityEspecifica;
import com.example.unitv.ui.movies.VodTodosActivity;
import com.example.unitv.util.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class KidsFragment extends Fragment {

    private static final String TAG = "KidsFragment";

    private ViewPager2 kidsSlider;

    private PageIndicator pageIndicator;
    private KidsSliderAdapter sliderAdapter;
    /**
     * Created in initializeSlider; startAutoSlide and stopAutoSlide do nothing while it is still
     * null.
     */
    private Handler autoSlideHandler;
    private Runnable autoSlideRunnable;
    /**
     * Milliseconds between automatic page changes, and also the wait before the first change after
     * startAutoSlide.
     */
    private static final long AUTO_SLIDE_DELAY = 3000; // 3 seconds
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    /**
     * True while the slider holds focus. Both startAutoSlide and the runnable check it, so a
     * focused slider never advances on its own.
     */
    private boolean isSliderFocused = false;
    /**
     * Set by the repository callback and read by the poster-click and Enter handlers. It is null
     * until the callback runs, and those handlers check for that.
     */
    private List<VodStream> loadedKidsMovies; // Lista dos filmes carregados para navegação

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_kids, container, false);
        
        // Initialize slider and setup focus listeners
        initializeSlider(view);
        setupFocusListeners(view);
        setKidsViewAllImage(view.findViewById(R.id.kids_image_2));
        
        // Load kids movies from the repository
        loadKidsMoviesIntoImageViews(view);
        
        return view;
    }
    
    /**
     * Requests the kids list and fills the slider and posters when it arrives. A null or empty
     * result only logs a warning, leaving the slider without an adapter and the movie posters
     * blank.
     */
    private void loadKidsMoviesIntoImageViews(View view) {
        if (view == null || getContext() == null) {
            Log.e(TAG, "View or Context is null, cannot load kids movies");
            return;
        }
        
        // Carregar apenas da seção kids dos filmes carregados
        HomeContentRepository.getInstance(getContext()).getKidsMovies(new HomeContentRepository.HomeContentCallback<VodStream>() {
            @Override
            public void onSuccess(List<VodStream> kidsMovies) {
                if (kidsMovies != null && !kidsMovies.isEmpty()) {
                    // The list is stored just below, before the lifecycle check, so it is kept
                    // even when the views are not filled.
                    Log.d(TAG, "Found " + kidsMovies.size() + " kids movies");
                    
                    // Armazenar a lista de filmes carregados para usar na navegação
                    loadedKidsMovies = kidsMovies;
                    
                    // Verificar se o fragment e suas views ainda são válidos
                    if (getActivity() == null || getActivity().isFinishing() || 
                        !isAdded() || getContext() == null) {
                        // The callback can arrive after the user has left the screen. A detached
                        // fragment or a finishing activity skips all view work.
                        return;
                    }
                    
                    // Setup slider with loaded kids movies
                    setupSliderWithMovies(kidsMovies);
                    
                    // Carregar imagens nos ImageViews (índices 5 a 10 da lista)
                    loadMovieIntoImageView(kidsMovies, view.findViewById(R.id.kids_image_3), 5);
                    // These follow the slider's indices 0 to 4, so no movie shows in both places.
                    // A list of 8 movies fills only kids_image_3 to kids_image_5, because
                    // loadMovieIntoImageView skips indices past the end.
                    loadMovieIntoImageView(kidsMovies, view.findViewById(R.id.kids_image_4), 6);
                    loadMovieIntoImageView(kidsMovies, view.findViewById(R.id.kids_image_5), 7);
                    loadMovieIntoImageView(kidsMovies, view.findViewById(R.id.kids_image_6), 8);
                    loadMovieIntoImageView(kidsMovies, view.findViewById(R.id.kids_image_7), 9);
                    loadMovieIntoImageView(kidsMovies, view.findViewById(R.id.kids_image_8), 10);
                    
                    // Preload images for faster display
                    preloadKidsImages(kidsMovies);
                    
                } else {
                    Log.w(TAG, "No kids VOD streams found");
                }
            }
            
            @Override
            public void onError(Exception error) {
                Log.e(TAG, "Error loading kids movies from repository", error);
            }
        });
    }
    
    /**
     * Loads one poster through ImageCacheManager. A null view, an index past the list end, a null
     * movie or an empty icon URL leaves the ImageView unchanged.
     */
    private void loadMovieIntoImageView(List<VodStream> movies, ImageView imageView, int index) {
        if (imageView == null || movies == null || index >= movies.size()) {
            return;
        }
        
        VodStream movie = movies.get(index);
        if (movie != null && movie.getStreamIcon() != null && !movie.getStreamIcon().isEmpty() && 
            getContext() != null && isAdded()) {
            // Use ImageCacheManager for optimized caching and loading
            ImageCacheManager.loadKidsImage(getContext(), movie.getStreamIcon(), imageView, null);
        }
    }
    
    private void setKidsViewAllImage(ImageView imageView) {
        if (imageView == null || getContext() == null) {
            return;
        }
        
        // Use the drawable background for "Ver Todos" (btn_kids)
        imageView.setImageResource(R.drawable.btn_kids);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Log.d(TAG, "Set 'Ver Todos' image for kids_poster_2");
    }
    
    /**
     * Used by both the posters and the slider. A focused view grows to 108% over 200 ms and is
     * brought to the front so it draws over its neighbours; losing focus animates it back to 100%.
     */
    private void applyFocusZoomEffect(View posterView, boolean hasFocus) {
        if (posterView == null) return;
        
        if (hasFocus) {
            // Apply zoom effect and move to front when focused
            posterView.animate()
                    .scaleX(1.08f)
                    .scaleY(1.08f)
                    .setDuration(200)
                    .start();
            posterView.bringToFront();
        } else {
            // Return to normal size when not focused
            posterView.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(200)
                    .start();
        }
    }
    
    /**
     * Wires zoom and clicks for kids_poster_2 to kids_poster_8, skipping any poster missing from
     * the layout. The movie index comes from the array position, so a skipped poster does not
     * shift the others.
     */
    private void setupFocusListeners(View view) {
        // Setup focus listeners for all kids posters
        FrameLayout poster2 = view.findViewById(R.id.kids_poster_2);
        FrameLayout poster3 = view.findViewById(R.id.kids_poster_3);
        FrameLayout poster4 = view.findViewById(R.id.kids_poster_4);
        FrameLayout poster5 = view.findViewById(R.id.kids_poster_5);
        FrameLayout poster6 = view.findViewById(R.id.kids_poster_6);
        FrameLayout poster7 = view.findViewById(R.id.kids_poster_7);
        FrameLayout poster8 = view.findViewById(R.id.kids_poster_8);
        
        FrameLayout[] posters = {poster2, poster3, poster4, poster5, poster6, poster7, poster8};
        
        for (int i = 0; i < posters.length; i++) {
            FrameLayout poster = posters[i];
            if (poster != null) {
                // Set focus change listener
                poster.setOnFocusChangeListener((v, hasFocus) -> {
                    applyFocusZoomEffect(v, hasFocus);
                });
                
                // Determine content type for each poster
                if (poster.getId() == R.id.kids_poster_2) {
                    // Poster 2 opens "Ver Todos" activity
                    poster.setOnClickListener(v -> {
                        Context context = v.getContext();
                        if (context != null) {
                            Intent intent = new Intent(context, VodTodosActivity.class);
                            intent.putExtra("content_type", "kids");
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // Posters 3-8 open MovieActivityEspecifica with specific movie data
                    final int movieIndex = i + 4;
                    poster.setOnClickListener(v -> {
                        Context context = v.getContext();
                        // Before the list arrives, or when it is too short for this poster, the
                        // click does nothing.
                        if (context != null && loadedKidsMovies != null && movieIndex < loadedKidsMovies.size()) {
                            Intent intent = new Intent(context, MovieActivityEspecifica.class);
                            VodStream movie = loadedKidsMovies.get(movieIndex);
                            intent.putExtra("stream_id", movie.getStreamId());
                            context.startActivity(intent);
                        }
                    });
                }
            }
        }
    }
    
    /**
     * Prepares the slider, indicator, handler and listeners without an adapter.
     * setupSliderWithMovies attaches the adapter later and starts the sliding.
     */
    private void initializeSlider(View view) {
        kidsSlider = view.findViewById(R.id.kids_slider);
        pageIndicator = view.findViewById(R.id.kids_page_indicator);
        autoSlideHandler = new Handler(Looper.getMainLooper());
        
        // Keeps one page on each side of the current page laid out in advance.
        kidsSlider.setOffscreenPageLimit(1);
        
        // Setup page change callback
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps the indicator in step with both user swipes and automatic advances.
                if (pageIndicator != null) {
                    pageIndicator.setCurrentPage(position);
                }
            }
        };
        kidsSlider.registerOnPageChangeCallback(pageChangeCallback);
        
        // Adicionar focus listener para o slider
        kidsSlider.setOnFocusChangeListener((v, hasFocus) -> {
            // The flag is updated before startAutoSlide runs, so on focus loss the restart is
            // allowed to post.
            isSliderFocused = hasFocus;
            if (hasFocus) {
                stopAutoSlide(); // Pausar animação quando recebe foco
                // Aplicar efeito zoom quando o slider recebe foco
                applyFocusZoomEffect(v, true);
            } else {
                startAutoSlide(); // Reiniciar animação quando perde foco
                applyFocusZoomEffect(v, false);
            }
        });
        
        // Permitir navegação por key events
        kidsSlider.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Quando o botão enter é pressionado, abrir a página do filme atual
                    if (sliderAdapter != null && sliderAdapter.getItemCount() > 0) {
                        // Enter or D-pad center opens the movie on the current page. The index
                        // matches loadedKidsMovies because the slider shows the first entries of
                        // that same list.
                        int currentItem = kidsSlider.getCurrentItem();
                        if (currentItem >= 0 && currentItem < sliderAdapter.getItemCount()) {
                            VodStream currentMovie = null;
                            // Get data from the loaded kids movies
                            if (loadedKidsMovies != null && currentItem < loadedKidsMovies.size()) {
                                currentMovie = loadedKidsMovies.get(currentItem);
                            }
                            
                            if (currentMovie != null && getContext() != null) {
                                Intent intent = new Intent(getContext(), MovieActivityEspecifica.class);
                                intent.putExtra("stream_id", currentMovie.getStreamId());
                                getContext().startActivity(intent);
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        });
        
        // Setup auto-slide functionality
        autoSlideRunnable = new Runnable() {
            @Override
            public void run() {
                if (kidsSlider != null && sliderAdapter != null && !isSliderFocused) {
                    // Wraps around: with 5 pages and current item 4, (4 + 1) % 5 gives 0. The
                    // adapter is only created from a non-empty list, so the item count here is at
                    // least 1.
                    int nextItem = (kidsSlider.getCurrentItem() + 1) % sliderAdapter.getItemCount();
                    kidsSlider.setCurrentItem(nextItem, true);
                    // Reposts itself only while the slider is unfocused. Once focus arrives the
                    // chain stops until startAutoSlide posts it again.
                    autoSlideHandler.postDelayed(this, AUTO_SLIDE_DELAY);
                }
            }
        };
    }
    
    /**
     * Each successful load builds a new adapter, resets the indicator's page count and starts
     * auto-sliding.
     */
    private void setupSliderWithMovies(List<VodStream> movies) {
        if (kidsSlider == null || getContext() == null) {
            return;
        }
        
        // Create slider adapter and set the loaded movies
        sliderAdapter = new KidsSliderAdapter(getContext(), movies);
        // Tapping a slide opens the same movie screen as pressing Enter on the slider.
        sliderAdapter.setOnKidsMovieClickListener(movie -> {
            // Navigate to movie specific activity
            Context context = getContext();
            if (context != null) {
                Intent intent = new Intent(context, MovieActivityEspecifica.class);
                intent.putExtra("stream_id", movie.getStreamId());
                context.startActivity(intent);
            }
        });
        
        kidsSlider.setAdapter(sliderAdapter);
        
        // Setup page indicator
        if (pageIndicator != null) {
            pageIndicator.setPageCount(sliderAdapter.getItemCount());
        }
        
        // Start auto-slide
        startAutoSlide();
    }
    
    private void startAutoSlide() {
        if (autoSlideHandler != null && autoSlideRunnable != null && !isSliderFocused) {
            // Removing pending callbacks first keeps at most one runnable queued, so repeated
            // focus changes or reloads do not make the slider advance faster.
            stopAutoSlide(); // Garantir que não há callbacks duplicados
            autoSlideHandler.postDelayed(autoSlideRunnable, AUTO_SLIDE_DELAY);
        }
    }
    
    private void stopAutoSlide() {
        if (autoSlideHandler != null && autoSlideRunnable != null) {
            autoSlideHandler.removeCallbacks(autoSlideRunnable);
        }
    }
    
    /**
     * Preload kids movie images for faster loading
     */
    private void preloadKidsImages(List<VodStream> kidsMovies) {
        // Collects every non-blank icon URL from the whole list, not only the movies shown, and
        // hands them all to ImageCacheManager in one call.
        if (kidsMovies == null || kidsMovies.isEmpty() || getContext() == null) {
            return;
        }
        
        List<String> imageUrls = new ArrayList<>();
        
        // Collect image URLs from kids movies
        for (VodStream movie : kidsMovies) {
            if (movie != null && movie.getStreamIcon() != null && !movie.getStreamIcon().trim().isEmpty()) {
                imageUrls.add(movie.getStreamIcon());
            }
        }
        
        // Preload all kids images
        ImageCacheManager.preloadImages(getContext(), imageUrls);
        
        Log.d(TAG, "Started preloading " + imageUrls.size() + " kids movie images for cache");
    }
    
    @Override
    public void onDestroyView() {
        // Teardown order: stop the auto-slide timer, let the slider adapter release its images,
        // unregister the page callback, then clear image loads on the posters.
        super.onDestroyView();
        
        // Stop auto-slide
        stopAutoSlide();
        
        // Clean up slider
        if (sliderAdapter != null) {
            sliderAdapter.clearImages();
        }
        
        // After this the pager no longer calls back into the indicator.
        if (kidsSlider != null && pageChangeCallback != null) {
            kidsSlider.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        
        // Clean up Glide resources carefully - ensure safe cleanup
        if (getView() != null && isAdded() && getContext() != null && 
            !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            // Runs only while the fragment still has a view, is attached and its activity is
            // alive. Each clear has its own catch, so one failure does not stop the rest; the
            // memory cache is cleared afterwards.
            try {
                ImageView kidsImage2 = getView().findViewById(R.id.kids_image_2);
                ImageView kidsImage3 = getView().findViewById(R.id.kids_image_3);
                ImageView kidsImage4 = getView().findViewById(R.id.kids_image_4);
                ImageView kidsImage5 = getView().findViewById(R.id.kids_image_5);
                ImageView kidsImage6 = getView().findViewById(R.id.kids_image_6);
                ImageView kidsImage7 = getView().findViewById(R.id.kids_image_7);
                ImageView kidsImage8 = getView().findViewById(R.id.kids_image_8);
                
                ImageView[] imageViews = {kidsImage2, kidsImage3, kidsImage4, kidsImage5, kidsImage6, kidsImage7, kidsImage8};
                for (ImageView imageView : imageViews) {
                    if (imageView != null) {
                        try {
                            Glide.with(getContext()).clear(imageView);
                        } catch (IllegalArgumentException e) {
                            Log.w(TAG, "Context destroyed during Glide cleanup - ignoring: " + e.getMessage());
                            // Context is already destroyed, skip cleanup
                        }
                    }
                }
                
                // Clear memory cache using centralized manager
                ImageCacheManager.clearMemoryCache(getContext());
            } catch (Exception e) {
                Log.w(TAG, "Error during KidsFragment cleanup: " + e.getMessage());
            }
        } else {
            Log.d(TAG, "Skipping Glide cleanup - Fragment/Activity already destroyed");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // As on the games screen, resuming stops the shared player and then calls its onStop.
        ExoPlayerManager manager = ExoPlayerManager.getInstance(getContext());
        manager.stop();
        manager.onStop();
    }
}
