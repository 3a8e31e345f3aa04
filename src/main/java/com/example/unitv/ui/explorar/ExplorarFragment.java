package com.example.unitv.ui.explorar;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.unitv.R;
import com.example.unitv.model.Series;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.ui.MainActivity;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.series.SerieActivityEspecifica;

import java.util.List;

/**
 * Explorar fragment: usa HomeContentRepository para obter as séries
 * Apenas 3 séries necessárias para 3 cards fixos
 */
public class ExplorarFragment extends Fragment {
    private static final String TAG = "ExplorarFragment";
    /**
     * Used for both override dimensions. With centerCrop, each card bitmap is decoded at 512x512,
     * which is about 1 MB at 4 bytes per pixel (512 * 512 * 4 = 1,048,576 bytes).
     */
    private static final int MAX_IMAGE_SIZE = 512;

    // Image optimization - reutilizar RequestOptions
    private RequestOptions imageRequestOptions;

    // Lista das séries carregadas para usar nos cliques dos cards
    @Nullable
    private List<Series> loadedSeries;

    /**
     * The image options are built before the repository call, because every Glide load applies
     * imageRequestOptions and the callback may run before this method returns. Listeners are
     * attached first, so cards are clickable before any series arrives; such clicks go out without
     * a series_id.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "Creating ExplorarFragment view - Memory available: " + getAvailableMemoryMB() + "MB");

        View root = inflater.inflate(R.layout.fragment_explorar, container, false);

        // Initialize image options early for performance
        initializeImageRequestOptions();

        // Setup focus listeners for cards
        setupFocusListeners(root);

        // Load random series into image views
        loadRandomSeriesIntoImageViews(root);

        return root;
    }

    /**
     * Initialize reusable image request options for optimal memory usage
     */
    private void initializeImageRequestOptions() {
        // DATA keeps the downloaded source file in the disk cache rather than the resized result,
        // so changing MAX_IMAGE_SIZE reuses cached files. The placeholder doubles as the error
        // image, so a failed download looks the same as a series with no cover.
        imageRequestOptions = new RequestOptions()
                .override(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(false)
                .placeholder(R.drawable.bg_head_placehoder)
                .error(R.drawable.bg_head_placehoder);

        Log.d(TAG, "ImageRequestOptions initialized with max size: " + MAX_IMAGE_SIZE + "px");
    }

    /**
     * Carrega séries aleatórias nas ImageViews usando o repository cache
     */
    private void loadRandomSeriesIntoImageViews(View root) {
        // Get ImageView references
        ImageView imageView111 = root.findViewById(R.id.imageView111);  // Left card
        ImageView imageView222 = root.findViewById(R.id.imageView222);  // Center card
        ImageView imageView = root.findViewById(R.id.imageView);        // 3º card

        // Carregar do repository cache
        HomeContentRepository repo = HomeContentRepository.getInstance(getContext());
        // The callback holds the three ImageViews found in this root and writes loadedSeries,
        // which the card click handlers read.
        repo.getExplorarSeries(new HomeContentRepository.HomeContentCallback<Series>() {
            @Override
            public void onSuccess(@NonNull List<Series> series) {
                // A null or empty result only logs. loadedSeries keeps its earlier value, which is
                // null on a first load.
                if (series != null && !series.isEmpty()) {
                    Log.d(TAG, "Carregadas " + series.size() + " séries do cache do repository");

                    // DEBUG: Listar as primeiras séries
                    for (int i = 0; i < Math.min(3, series.size()); i++) {
                        Series serie = series.get(i);
                        Log.d(TAG, "Série " + i + ": " + serie.getName() + " (ID: " + serie.getSeriesId() + ", Cover: " + (serie.getCover() != null ? "SIM" : "NÃO") + ")");
                    }

                    // Salvar lista para usar nos cliques
                    loadedSeries = series;

                    // Safety check
                    if (getActivity() != null && !getActivity().isFinishing() && isAdded() && getContext() != null) {
                        // Mapeamento fixo: série independente por card
                        if (series.size() >= 1) {
                            // Index used per card, by list size: 1 gives 0,0,0; 2 gives 0,1,0; 3
                            // or more gives 0,1,2. The series click handlers in
                            // setupFocusListeners use the same table.
                            loadSerieIntoImageView(series, imageView111, 0);  // Left card - série 0
                        }
                        if (series.size() >= 2) {
                            loadSerieIntoImageView(series, imageView222, 1);  // Center card - série 1
                        } else if (series.size() >= 1) {
                            loadSerieIntoImageView(series, imageView222, 0);  // Usa série 0 se não houver 2
                        }
                        if (series.size() >= 3) {
                            loadSerieIntoImageView(series, imageView, 2);     // 3º card - série 2
                        } else if (series.size() >= 1) {
                            loadSerieIntoImageView(series, imageView, 0);     // Usa série 0 se não houver 3
                        }
                    }
                } else {
                    Log.e(TAG, "Nenhuma série encontrada para explorar");
                }
            }

            @Override
            public void onError(@NonNull Exception error) {
                Log.e(TAG, "Erro carregando séries do repository", error);
            }
        });
    }

    /**
     * Load series into specific ImageView using Glide with optimized settings
     * Usa índice específico (0, 1 ou 2) para cada ImageView
     */
    private void loadSerieIntoImageView(List<Series> seriesList, ImageView imageView, int index) {
        // An index past the end of the list leaves the view untouched; the callers pass only 0 to
        // 2 after checking the size.
        if (imageView == null || seriesList == null || index >= seriesList.size()) {
            return;
        }

        Series serie = seriesList.get(index);
        // A null entry, or a null or empty cover, sets the placeholder directly without starting a
        // Glide request.
        if (serie == null || serie.getCover() == null || serie.getCover().isEmpty()) {
            // Fallback to placeholder if no image
            Log.w(TAG, "Series at index " + index + " has no cover, setting placeholder");
            imageView.setImageResource(R.drawable.bg_head_placehoder);
            return;
        }

        // Critical: Check if fragment is still active before loading images
        if (getContext() == null || !isAdded()) {
            // getContext() is null once the fragment is detached, and Glide.with needs a context
            // to bind the request to.
            return;
        }

        Log.d(TAG, "Loading series image for: " + serie.getName() + " at index " + index);

        // Glide.with(Context) ties the request to the host's lifecycle, not to this fragment's
        // view, which is why onDestroyView clears the views itself.
        Glide.with(getContext())
                .load(serie.getCover())
                .apply(imageRequestOptions)
                .into(imageView);
    }

    /**
     * Clear Glide resources when view is destroyed (with safety checks)
     */
    @Override
    public void onDestroyView() {
        // super runs first. getView() still returns the root during onDestroyView, and the lookups
        // below rely on that.
        super.onDestroyView();

        // Safety check: Don't try Glide cleanup if Fragment/Context/Activity is already destroyed
        if (getView() == null || !isAdded() || getContext() == null ||
            getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            Log.d(TAG, "Skipping Glide cleanup - Fragment/Activity already destroyed");
            return;
        }

        // Each clear has its own catch, so an IllegalArgumentException that Glide throws for a
        // destroyed activity on one view does not skip the others. The outer catch keeps any other
        // failure from escaping onDestroyView.
        try {
            // Clear all ImageViews from Glide to prevent memory leaks
            ImageView imageView111 = getView().findViewById(R.id.imageView111);
            ImageView imageView222 = getView().findViewById(R.id.imageView222);
            // R.id.imageView is the third card, the same view that was loaded with series index 2.
            ImageView imageView3 = getView().findViewById(R.id.imageView);

            if (imageView111 != null) {
                try {
                    Glide.with(getContext()).clear(imageView111);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Context destroyed during Glide cleanup - ignoring: " + e.getMessage());
                }
            }

            if (imageView222 != null) {
                try {
                    Glide.with(getContext()).clear(imageView222);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Context destroyed during Glide cleanup - ignoring: " + e.getMessage());
                }
            }

            if (imageView3 != null) {
                try {
                    Glide.with(getContext()).clear(imageView3);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Context destroyed during Glide cleanup - ignoring: " + e.getMessage());
                }
            }

        } catch (Exception e) {
            Log.w(TAG, "Error during ExplorarFragment cleanup: " + e.getMessage());
        }
    }

    /**
     * Aplica efeito de zoom quando o card recebe foco
     */
    private void applyFocusZoomEffect(@Nullable View itemView, boolean hasFocus) {
        if (itemView == null) return;

        // A focused card grows 8% over 200 ms, e.g. a 300px-wide card becomes 324px. bringToFront
        // makes the enlarged card draw above its neighbours instead of under them.
        if (hasFocus) {
            itemView.animate()
                    .scaleX(1.08f)
                    .scaleY(1.08f)
                    .setDuration(200)
                    .start();
            itemView.bringToFront();
        } else {
            // Losing focus animates back to scale 1 over the same 200 ms.
            itemView.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(200)
                    .start();
        }
    }

    /**
     * Setup focus and click listeners for all cards with zoom effects
     */
    private void setupFocusListeners(View root) {
        // Get references to main cards
        ConstraintLayout leftCard = root.findViewById(R.id.explorar_left_1);      // Left card -> série 0
        ConstraintLayout rightCard1 = root.findViewById(R.id.explorar_right_1);   // Right top card -> série 1
        ConstraintLayout leftCard2 = root.findViewById(R.id.explorar_left_333);   // Left card -> série 2
        // This card holds no series; its click opens the parental block modal.
        ConstraintLayout rightCard2 = root.findViewById(R.id.explorar_right_2);   // Right bottom card -> Bloq Ind

        // Apply focus zoom effects and click listeners to series cards with specific navigation
        if (leftCard != null) {
            leftCard.setOnFocusChangeListener((v, hasFocus) -> applyFocusZoomEffect(v, hasFocus));
            leftCard.setOnClickListener(v -> {
                // Abrir página específica da série loadedSeries[0]
                Intent intent = new Intent(getContext(), SerieActivityEspecifica.class);
                // With no list loaded, the activity still starts, but without a series_id extra.
                if (loadedSeries != null && !loadedSeries.isEmpty()) {
                    intent.putExtra("series_id", loadedSeries.get(0).getSeriesId());
                }
                startActivity(intent);
            });
        }
        if (rightCard1 != null) {
            rightCard1.setOnFocusChangeListener((v, hasFocus) -> applyFocusZoomEffect(v, hasFocus));
            rightCard1.setOnClickListener(v -> {
                // Abrir página específica da série loadedSeries[1]
                Intent intent = new Intent(getContext(), SerieActivityEspecifica.class);
                if (loadedSeries != null && loadedSeries.size() >= 2) {
                    intent.putExtra("series_id", loadedSeries.get(1).getSeriesId());
                } else if (loadedSeries != null && !loadedSeries.isEmpty()) {
                    // Fallback para série 0 se não houver 2 séries
                    intent.putExtra("series_id", loadedSeries.get(0).getSeriesId());
                }
                startActivity(intent);
            });
        }
        if (leftCard2 != null) {
            leftCard2.setOnFocusChangeListener((v, hasFocus) -> applyFocusZoomEffect(v, hasFocus));
            leftCard2.setOnClickListener(v -> {
                // Abrir página específica da série loadedSeries[2]
                Intent intent = new Intent(getContext(), SerieActivityEspecifica.class);
                if (loadedSeries != null && loadedSeries.size() >= 3) {
                    intent.putExtra("series_id", loadedSeries.get(2).getSeriesId());
                } else if (loadedSeries != null && !loadedSeries.isEmpty()) {
                    // Fallback para série 0 se não houver 3 séries
                    intent.putExtra("series_id", loadedSeries.get(0).getSeriesId());
                }
                startActivity(intent);
            });
        }
        if (rightCard2 != null) {
            rightCard2.setOnFocusChangeListener((v, hasFocus) -> applyFocusZoomEffect(v, hasFocus));
            // The modal is reachable only when the host is MainActivity; any other host just logs.
            rightCard2.setOnClickListener(v -> {
                // Abrir modal de bloqueio de conteúdo parental
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showParentalModal();
                } else {
                    Log.e(TAG, "Unable to show parental modal - activity is not MainActivity");
                }
            });
        }
    }

    /**
     * Memory monitoring helper method
     */
    private long getAvailableMemoryMB() {
        Runtime runtime = Runtime.getRuntime();
        // Heap still available before the limit, in whole MB. With max 256 MB, total 128 MB and
        // free 32 MB, used is 96 MB and the result is 160. Integer division truncates.
        return (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / (1024 * 1024);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stop any playing video when entering explorar
        ExoPlayerManager playerManager = ExoPlayerManager.getInstance(getContext());
        // This runs on every resume, not only the first display, so coming back to this screen
        // also stops playback.
        playerManager.stop();
        playerManager.onStop();
    }
}
