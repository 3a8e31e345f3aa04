/*
 * Builds the series screen: a ViewPager2 slider of up to five series that advances by itself, two
 * poster cards and four filter images. HomeContentRepository delivers recent series through a
 * callback that drops adult titles and, where possible, kids titles, stores the result in
 * loadedSeries and uses indices 0–4 for the slider and 5 and 6 for the posters. Slider keys and
 * poster clicks read positions from that one list. Auto-advance is a self-rescheduling Runnable on
 * a main-thread Handler, started and stopped by focus changes, onPause and onResume through
 * isSliderFocused.
 */
package com.example.unitv.ui.series;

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

import com.example.unitv.R;
import com.example.unitv.model.Series;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.ui.components.PageIndicator;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.movies.NotebookPageTransformer;
import com.example.unitv.ui.movies.VodTodosActivity;
import com.example.unitv.util.ContentFilter;
import com.example.unitv.util.ImageCacheManager;

import java.util.ArrayList;
import java.util.List;

public class SeriesFragment extends Fragment {
    private static final String TAG = "SeriesFragment";
    private ViewPager2 seriesSlider;
    private SeriesSliderAdapter sliderAdapter;
    private PageIndicator pageIndicator;
    /**
     * True while the slider holds focus; both startAutoSlide and the runnable check it, so
     * auto-advance pauses while the user is on the slider.
     */
    private boolean isSliderFocused = false;
    private Handler autoSlideHandler;
    private Runnable autoSlideRunnable;
    private static final long AUTO_SLIDE_DELAY = 3000; // 3 segundos
    /**
     * Filtered series from the last successful load, null until then. Slider position i is entry i
     * here, because the slider is given the first five entries of this list.
     */
    private List<Series> loadedSeries;
    /**
     * Kept in a field so onDestroyView can unregister the same instance.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initializeSlider runs first so seriesSlider, the handler and the auto-slide runnable
        // exist by the time the repository callback builds the adapter.
        View view = inflater.inflate(R.layout.fragment_series, container, false);
        initializeSlider(view);
        loadRecentSeriesIntoImageViews(view);
        setupFocusListeners(view);
        return view;
    }

    /**
     * Grows a focused view to 108% over 200 ms and returns it to normal size when focus leaves;
     * bringToFront raises the view above its siblings in the same parent so the enlarged view is
     * not drawn beneath them.
     */
    private void applyFocusZoomEffect(View v, boolean hasFocus) {
        if (v == null) return;

        if (hasFocus) {
            v.animate()
                    .scaleX(1.08f)
                    .scaleY(1.08f)
                    .setDuration(200)
                    .start();

            v.bringToFront();

        } else {
            v.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .start();
        }
    }


    /**
     * Gives two poster cards and four filter images the focus zoom and a click action. All four
     * filters open VodTodosActivity with the same content_type "series" extra.
     */
    private void setupFocusListeners(View view) {
        // Configurar listeners para carro-posters (poster_right_1_series e poster_right_2)
        ConstraintLayout posterRight1 = view.findViewById(R.id.poster_right_1_series);
        ConstraintLayout posterRight2 = view.findViewById(R.id.poster_right_2);
        
        if (posterRight1 != null) {
            posterRight1.setFocusable(true);
            posterRight1.setFocusableInTouchMode(true);
            
            posterRight1.setOnFocusChangeListener((v, hasFocus) ->
                    applyFocusZoomEffect(v, hasFocus));
            
            // Index 5 is the same entry loadSeriesIntoImageView loads into imageView5; with fewer
            // than six loaded series the activity is started with no series_id extra.
            posterRight1.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, SerieActivityEspecifica.class);
                // Abrir o 6º card (índice 5)
                if (loadedSeries != null && loadedSeries.size() > 5) {
                    intent.putExtra("series_id", loadedSeries.get(5).getSeriesId());
                }
                context.startActivity(intent);
            });
        }
        
        if (posterRight2 != null) {
            posterRight2.setFocusable(true);
            posterRight2.setFocusableInTouchMode(true);
            
            posterRight2.setOnFocusChangeListener((v, hasFocus) ->
                    applyFocusZoomEffect(v, hasFocus));
            
            // Same as the first poster with index 6, matching imageView6; at least seven loaded
            // series are needed for an id to be passed.
            posterRight2.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, SerieActivityEspecifica.class);
                // Abrir o 7º card (índice 6)
                if (loadedSeries != null && loadedSeries.size() > 6) {
                    intent.putExtra("series_id", loadedSeries.get(6).getSeriesId());
                }
                context.startActivity(intent);
            });
        }
        
        // Configurar ImageViews de filtros
        ImageView filterGenero = view.findViewById(R.id.filter_genero_movies);
        ImageView filterAno = view.findViewById(R.id.filter_ano_movies);
        ImageView filterCinema = view.findViewById(R.id.filter_cinema_movies);
        ImageView filterTodos = view.findViewById(R.id.filter_todos_movies);
        
        if (filterGenero != null) {
            filterGenero.setFocusable(true);
            filterGenero.setFocusableInTouchMode(true);
            
            filterGenero.setOnFocusChangeListener((v, hasFocus) ->
                    applyFocusZoomEffect(v, hasFocus));
            
            filterGenero.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, VodTodosActivity.class);
                intent.putExtra("content_type", "series");
                context.startActivity(intent);
            });
        }
        
        if (filterAno != null) {
            filterAno.setFocusable(true);
            filterAno.setFocusableInTouchMode(true);
            
            filterAno.setOnFocusChangeListener((v, hasFocus) ->
                    applyFocusZoomEffect(v, hasFocus));
            
            filterAno.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, VodTodosActivity.class);
                intent.putExtra("content_type", "series");
                context.startActivity(intent);
            });
        }
        
        if (filterCinema != null) {
            filterCinema.setFocusable(true);
            filterCinema.setFocusableInTouchMode(true);
            
            filterCinema.setOnFocusChangeListener((v, hasFocus) ->
                    applyFocusZoomEffect(v, hasFocus));
            
            filterCinema.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, VodTodosActivity.class);
                intent.putExtra("content_type", "series");
                context.startActivity(intent);
            });
        }
        
        if (filterTodos != null) {
            filterTodos.setFocusable(true);
            filterTodos.setFocusableInTouchMode(true);
            
            filterTodos.setOnFocusChangeListener((v, hasFocus) ->
                    applyFocusZoomEffect(v, hasFocus));
            
            filterTodos.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, VodTodosActivity.class);
                intent.putExtra("content_type", "series");
                context.startActivity(intent);
            });
        }
    }

    private void initializeSlider(View view) {
        seriesSlider = view.findViewById(R.id.series_slider);
        pageIndicator = view.findViewById(R.id.series_page_indicator);
        // Posting on the main looper runs the auto-slide on the UI thread, where the ViewPager2
        // may be changed.
        autoSlideHandler = new Handler(Looper.getMainLooper());

        // Performance optimization: preload adjacent pages
        seriesSlider.setOffscreenPageLimit(1);

        // Add the notebook page transformer for swipe navigation
        seriesSlider.setPageTransformer(new NotebookPageTransformer());

        // Setup page change callback for indicator
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Update page indicator
                if (pageIndicator != null) {
                    pageIndicator.setCurrentPage(position);
                }
            }
        };
        seriesSlider.registerOnPageChangeCallback(pageChangeCallback);

        // Setup focus listener for the slider
        seriesSlider.setFocusable(true);
        seriesSlider.setFocusableInTouchMode(true);

        // isSliderFocused is assigned before startAutoSlide so its focus guard sees the new value;
        // losing focus restarts the countdown from a full delay.
        seriesSlider.setOnFocusChangeListener((v, hasFocus) -> {
            isSliderFocused = hasFocus;
            if (hasFocus) {
                stopAutoSlide();
                applyFocusZoomEffect(v, true);
            } else {
                startAutoSlide();
                applyFocusZoomEffect(v, false);
            }
        });

        // Setup key listener for selection (center button)
        seriesSlider.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled, so one press opens one activity; returning true consumes
            // the key, and any other key or unmet condition returns false so normal focus
            // navigation still works.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Check for DPAD center key or enter key
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || 
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Get current item from slider
                    if (sliderAdapter != null && sliderAdapter.getItemCount() > 0) {
                        int currentPosition = seriesSlider.getCurrentItem();

                        // Validate position before accessing
                        if (currentPosition >= 0 && currentPosition < sliderAdapter.getItemCount()) {
                            // Get the current series from the loaded series list
                            if (loadedSeries != null && currentPosition < loadedSeries.size()) {
                                // The adapter's list is the first entries of loadedSeries, so the
                                // slider position indexes loadedSeries directly.
                                Series currentSeries = loadedSeries.get(currentPosition);
                                if (currentSeries != null && getContext() != null) {
                                    // Start SerieActivityEspecifica with the selected series
                                    Intent intent = new Intent(getContext(), SerieActivityEspecifica.class);
                                    intent.putExtra("series_id", currentSeries.getSeriesId());
                                    getContext().startActivity(intent);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
            return false;
        });

        // Create auto-slide runnable
        autoSlideRunnable = new Runnable() {
            @Override
            public void run() {
                // Reschedules itself only while the slider exists, has an adapter and is
                // unfocused; once any of these fails the chain stops until startAutoSlide posts
                // again, for example after onDestroyView sets seriesSlider to null.
                if (seriesSlider != null && sliderAdapter != null && !isSliderFocused) {
                    int currentPosition = seriesSlider.getCurrentItem();
                    // Wraps around: with five pages, position 4 moves to (4 + 1) % 5 = 0,
                    // scrolling smoothly through the NotebookPageTransformer.
                    int nextPosition = (currentPosition + 1) % sliderAdapter.getItemCount();
                    seriesSlider.setCurrentItem(nextPosition, true);
                    autoSlideHandler.postDelayed(this, AUTO_SLIDE_DELAY);
                }
            }
        };
    }

    private void loadRecentSeriesIntoImageViews(View view) {
        if (view == null || getContext() == null) {
            Log.e(TAG, "View or Context is null, cannot load series");
            return;
        }

        // Usar IDs reais do layout
        ImageView imageView5 = view.findViewById(R.id.imageView5);  // Primeiro card
        ImageView imageView6 = view.findViewById(R.id.imageView6);  // Segundo card

        Log.d(TAG, "Starting to load recent series into image views");

        // imageView5 and imageView6 are looked up before the request and captured by the callback,
        // which fills them once the list arrives.
        HomeContentRepository repository = HomeContentRepository.getInstance(getContext());
        repository.getRecentSeries(new HomeContentRepository.HomeContentCallback<Series>() {
            @Override
            public void onSuccess(List<Series> seriesList) {
                if (seriesList == null || seriesList.isEmpty()) {
                    Log.w(TAG, "No series found in repository - recentSeries is null or empty");
                    return;
                }

                Log.d(TAG, "Successfully loaded " + seriesList.size() + " series from repository");

                // Filtrar séries para carrossel de "séries gerais" (não adultas/infantis)
                List<Series> filteredSeries = new ArrayList<>();
                int adultCount = 0;
                int kidsCount = 0;

                // Adult is tested first, so a title matching both checks counts as adult. An adult
                // title, a kids title and one other title leave only the other one, with
                // adultCount 1 and kidsCount 1; null entries are skipped without being counted.
                for (Series series : seriesList) {
                    if (series == null) continue;

                    boolean isAdult = isAdultContent(series);
                    boolean isKids = isKidsContent(series);

                    if (isAdult) {
                        adultCount++;
                    } else if (isKids) {
                        kidsCount++;
                    } else {
                        // Apenas adicionar séries "gerais" (não adultas/infantis)
                        filteredSeries.add(series);
                    }
                }

                Log.d(TAG, "Series filtering complete: " + filteredSeries.size() +
                      " series remaining (filtered out: " + adultCount + " adult, " + kidsCount + " kids)");

                // When every usable title was adult or kids, the kids titles are taken back in
                // their original order. Adult titles stay out, so the list can still be empty;
                // setupSliderWithSeries then returns early and both poster loads log and return.
                if (filteredSeries.isEmpty()) {
                    Log.w(TAG, "No general series found after filtering - showing all non-adult series as fallback");
                    // Fallback: mostrar séries não adultas mesmo se forem infantis
                    for (Series series : seriesList) {
                        if (series != null && !isAdultContent(series)) {
                            filteredSeries.add(series);
                        }
                    }
                }

                // Log sample content for debugging
                for (int i = 0; i < Math.min(3, filteredSeries.size()); i++) {
                    Series series = filteredSeries.get(i);
                    if (series != null) {
                        Log.d(TAG, "Series[" + i + "]: ID=" + series.getSeriesId() +
                                ", Name=" + series.getName() +
                                ", Cover=" + (series.getCover() != null ? series.getCover().substring(0, Math.min(50, series.getCover().length())) + "..." : "null"));
                    }
                }

                // Salvar séries filtradas para os cliques
                loadedSeries = filteredSeries;

                // Setup slider with first 5 series (índices 0-4) para evitar duplicação com cards de posters
                int sliderCount = Math.min(5, loadedSeries.size());
                // subList is a view of loadedSeries, not a copy. With only three series the slider
                // gets indices 0–2, and both poster loads below log a warning and return because
                // indices 5 and 6 are out of range.
                List<Series> sliderSeries = loadedSeries.subList(0, sliderCount);
                Log.d(TAG, "Setting up slider with " + sliderCount + " series");
                setupSliderWithSeries(sliderSeries);

                // Load series into image views
                loadSeriesIntoImageView(loadedSeries, imageView5, 5);  // Primeiro card
                loadSeriesIntoImageView(loadedSeries, imageView6, 6);  // Segundo card

                // Preload all cover images into the cache for smooth navigation
                preloadSeriesImages(loadedSeries);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error loading series from repository", e);
            }
        });
    }

    /**
     * Creates a new adapter on every call, replaces the slider's adapter, sizes the page indicator
     * to match and then starts auto-advance; it returns early, leaving the slider as it was, when
     * the view, the context or the list is missing.
     */
    private void setupSliderWithSeries(List<Series> series) {
        if (seriesSlider == null || getContext() == null) {
            Log.e(TAG, "Cannot setup slider - seriesSlider=" + (seriesSlider != null) + 
                  ", context=" + (getContext() != null));
            return;
        }

        Log.d(TAG, "Setting up series slider with " + (series != null ? series.size() : 0) + " series");

        if (series == null || series.isEmpty()) {
            Log.e(TAG, "No series available for slider");
            return;
        }

        // Log each series being added to slider
        for (int i = 0; i < Math.min(5, series.size()); i++) {
            Series s = series.get(i);
            if (s != null) {
                Log.d(TAG, "Slider Series[" + i + "]: " + s.getName() +
                        " | Cover: " + (s.getCover() != null ? s.getCover().substring(0, Math.min(50, s.getCover().length())) + "..." : "null"));
            } else {
                Log.w(TAG, "Slider Series[" + i + "] is null");
            }
        }

        // Create adapter
        sliderAdapter = new SeriesSliderAdapter(getContext(), series);

        // Set click listener to open SerieActivityEspecifica
        sliderAdapter.setOnSeriesClickListener(seriesItem -> {
            // A click on a slider page opens the same activity as the centre key, passing the
            // clicked item's series_id.
            if (seriesItem != null) {
                Log.d(TAG, "Series clicked in slider: " + seriesItem.getName() + " (ID: " + seriesItem.getSeriesId() + ")");
                
                // Abrir SerieActivityEspecifica diretamente
                Context context = getContext();
                if (context != null) {
                    Intent intent = new Intent(context, SerieActivityEspecifica.class);
                    intent.putExtra("series_id", seriesItem.getSeriesId());
                    context.startActivity(intent);
                }
            }
        });

        // Set adapter to ViewPager2
        seriesSlider.setAdapter(sliderAdapter);

        // Update page indicator
        if (pageIndicator != null) {
            pageIndicator.setPageCount(sliderAdapter.getItemCount());
            Log.d(TAG, "Page indicator set to " + sliderAdapter.getItemCount() + " pages");
        }

        Log.d(TAG, "Series slider setup completed successfully");

        // Start auto sliding
        startAutoSlide();
    }

    /**
     * Cancelling first keeps at most one pending post of the runnable; without it, calls from
     * setup, focus loss and onResume would stack and the slider would advance several times per
     * interval.
     */
    private void startAutoSlide() {
        if (autoSlideHandler != null && autoSlideRunnable != null && !isSliderFocused) {
            stopAutoSlide(); // Remove any existing callbacks
            autoSlideHandler.postDelayed(autoSlideRunnable, AUTO_SLIDE_DELAY);
        }
    }

    private void stopAutoSlide() {
        if (autoSlideHandler != null && autoSlideRunnable != null) {
            // removeCallbacks drops every pending post of this runnable, including the one it
            // queued for itself.
            autoSlideHandler.removeCallbacks(autoSlideRunnable);
        }
    }

    /**
     * index is a position in the full filtered list, not in the slider; a missing view, a short
     * list or a null or empty cover logs a warning and leaves the view unchanged.
     */
    private void loadSeriesIntoImageView(List<Series> series, ImageView imageView, int index) {
        if (imageView == null || series == null || index >= series.size()) {
            Log.w(TAG, "Cannot load series into ImageView - imageView=" + (imageView != null) +
                  ", series size=" + (series != null ? series.size() : 0) + ", index=" + index);
            return;
        }

        Series s = series.get(index);
        if (s == null || s.getCover() == null || s.getCover().isEmpty()) {
            Log.w(TAG, "Series[" + index + "] has no cover image - serie=" + (s != null) +
                  ", cover=" + (s != null && s.getCover() != null ? "exists but empty" : "null"));
            return;
        }

        Log.d(TAG, "Loading series image[" + index + "]: " + s.getName());

        // The image is requested only while the fragment is attached to its host.
        if (getContext() != null && isAdded()) {
            // Load the cover through the fragment image loader
            ImageCacheManager.loadFragmentImage(
                    getContext(),
                    s.getCover(),
                    imageView,
                    null
            );
        }
    }

    private void preloadSeriesImages(List<Series> series) {
        if (series == null || series.isEmpty() || getContext() == null) {
            return;
        }

        // Collect all valid cover image URLs for series
        List<String> imagesToPreload = new ArrayList<>();
        // Every usable cover is collected, including the slider entries and both poster entries,
        // so their later display can be served from the cache.
        for (Series s : series) {
            if (s != null && s.getCover() != null && !s.getCover().trim().isEmpty()) {
                imagesToPreload.add(s.getCover());
            }
        }

        // Preload all images into the cache for smooth navigation
        ImageCacheManager.preloadImages(getContext(), imagesToPreload);

        Log.d(TAG, "Started preloading " + imagesToPreload.size() + " series images for cache");
    }

    /**
     * Stops auto-advance, clears the adapter's images, unregisters the page callback and detaches
     * the adapter, then empties the image memory cache.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Stop auto-slide
        stopAutoSlide();
        
        // Clear adapter
        if (sliderAdapter != null) {
            sliderAdapter.clearImages();
        }
        
        // Remove page indicator callback and detach adapter
        if (seriesSlider != null) {
            if (pageChangeCallback != null) {
                seriesSlider.unregisterOnPageChangeCallback(pageChangeCallback);
            }
            seriesSlider.setAdapter(null);
            // The runnable checks this field, so any post that escapes stopAutoSlide still ends
            // the chain.
            seriesSlider = null;
        }
        
        if (getContext() != null) {
            ImageCacheManager.clearMemoryCache(getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-advance stays off while the screen is paused; onResume restarts it.
        stopAutoSlide();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Garantir que player está completamente limpo ao voltar para esta tela
        ExoPlayerManager playerManager = ExoPlayerManager.getInstance(getContext());
        // Both stop and onStop are called on the shared player each time the screen resumes,
        // before auto-advance restarts.
        playerManager.stop();
        playerManager.onStop();

        if (!isSliderFocused) {
            startAutoSlide();
        }
    }

    /**
     * Verifica se a série é de conteúdo adulto baseado no nome
     */
    private boolean isAdultContent(Series series) {
        // A series without a name counts as not adult.
        if (series == null) return false;

        String name = series.getName();
        return name != null && ContentFilter.isAdultContent(name);
    }

    /**
     * Verifica se a série é de conteúdo infantil baseado no nome
     */
    private boolean isKidsContent(Series series) {
        if (series == null) return false;

        String name = series.getName();
        if (name == null) return false;

        // Lower-cases with the default locale and then tests each keyword as a substring, so
        // "Desenhos Animados" matches "desenho", and any longer word containing "anime" matches
        // too.
        String nameLower = name.toLowerCase();

        // Palavras-chave para conteúdo infantil
        String[] kidsKeywords = {
                "desenho", "anime", "animé", "animacao", "animação",
                "criança", "crianca", "infantil", "infantis", "kids"
        };

        for (String keyword : kidsKeywords) {
            // A name that also passes ContentFilter's adult check is not treated as kids, so the
            // two checks never both return true for one series.
            if (nameLower.contains(keyword)) {
                // Mas não é adulto
                if (!ContentFilter.isAdultContent(name)) {
                    return true;
                }
            }
        }

        return false;
    }
}
