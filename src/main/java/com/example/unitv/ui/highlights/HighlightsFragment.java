package com.example.unitv.ui.highlights;

import android.content.Context;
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
import com.example.unitv.model.VodStream;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.movies.MovieActivityEspecifica;

import java.util.List;

/**
 * Highlights fragment
 * Loads VOD streams with icons into 4 card ImageViews with zoom effects
 * Handles click events to open specific movie pages
 * Uses HomeContentRepository to get the highlights
 * Only 4 VODs needed for 4 fixed cards
 */
public class HighlightsFragment extends Fragment {
    private static final String TAG = "HighlightsFragment";
    /**
     * Used for both override dimensions. With centerCrop, each highlight bitmap is decoded at
     * 512x512, close to 1 MB at 4 bytes per pixel.
     */
    private static final int MAX_IMAGE_SIZE = 512;

    // Image optimization - reuse RequestOptions
    private RequestOptions imageRequestOptions;

    // Lista das vods carregadas para usar nos cliques dos cards
    @Nullable
    private List<VodStream> loadedHighlights;

    /**
     * The image options are built before the repository call, because every Glide load applies
     * imageRequestOptions and the callback may deliver results before this method returns.
     * Listeners come first, so cards respond to clicks before any highlight arrives; such clicks
     * send no stream_id.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "Creating HighlightsFragment view - Memory available: " + getAvailableMemoryMB() + "MB");

        View root = inflater.inflate(R.layout.fragment_highlights, container, false);

        // Initialize image options early for performance
        initializeImageRequestOptions();

        // Setup focus listeners for cards
        setupFocusListeners(root);

        // Load random highlights into image views
        loadRandomHighlightsIntoImageViews(root);

        return root;
    }

    /**
     * Initialize reusable image request options for optimal memory usage
     */
    private void initializeImageRequestOptions() {
        // DATA caches the original downloaded icon rather than the 512px result, so a different
        // MAX_IMAGE_SIZE still hits the disk cache. The placeholder is also the error image, so a
        // failed download looks like a missing icon.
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
     * Carrega highlights (VOD streams) usando o repository cache
     */
    private void loadRandomHighlightsIntoImageViews(View root) {
        // Get ImageView references for 4 cards
        ImageView imageView = root.findViewById(R.id.imageView);        // Highlight 1
        ImageView imageView2 = root.findViewById(R.id.imageView2);      // Highlight 2
        ImageView imageView3 = root.findViewById(R.id.imageView3);      // Highlight 3
        ImageView imageView4 = root.findViewById(R.id.imageView4);      // Highlight 4

        // Obter referência ao repository
        HomeContentRepository repo = HomeContentRepository.getInstance(getContext());

        // Carregar do repository cache
        repo.getHighlights(new HomeContentRepository.HomeContentCallback<VodStream>() {
            // The callback holds the four ImageViews found in this root and writes
            // loadedHighlights, which the card click handlers read.
            @Override
            public void onSuccess(@NonNull List<VodStream> highlights) {
                // An empty or null result returns before loadedHighlights is assigned, so the
                // previous list stays; on a first load it stays null and clicks send no stream_id.
                if (highlights == null || highlights.isEmpty()) {
                    Log.e(TAG, "No VOD streams found for highlights");
                    return;
                }

                Log.d(TAG, "Loaded " + highlights.size() + " highlights from repository cache");

                // DEBUG: List all highlights
                for (int i = 0; i < highlights.size(); i++) {
                    VodStream vod = highlights.get(i);
                    Log.d(TAG, "Highlight " + i + ": " + vod.getName() +
                            " (ID: " + vod.getStreamId() +
                            ", Icon: " + (vod.getStreamIcon() != null ? "YES" : "NO") + ")");
                }

                // Save list for use in click handlers
                loadedHighlights = highlights;

                // Safety check
                if (getActivity() != null && !getActivity().isFinishing() && isAdded() && getContext() != null) {
                    // Intelligent mapping: use same highlights multiple times if needed
                    if (highlights.size() >= 1) {
                        // Index used per card, by list size: 1 gives 0,0,0,0; 2 gives 0,1,0,1; 3
                        // gives 0,1,2,1; 4 or more gives 0,1,2,3. Card 4 falls back to index 1
                        // before index 0, unlike cards 2 and 3. The click handlers repeat this
                        // table.
                        loadHighlightIntoImageView(highlights, imageView, 0);   // Card 1 - highlight 0
                    }
                    if (highlights.size() >= 2) {
                        loadHighlightIntoImageView(highlights, imageView2, 1);  // Card 2 - highlight 1
                    } else if (highlights.size() >= 1) {
                        loadHighlightIntoImageView(highlights, imageView2, 0);  // Use highlight 0 if no 2
                    }
                    if (highlights.size() >= 3) {
                        loadHighlightIntoImageView(highlights, imageView3, 2);  // Card 3 - highlight 2
                    } else if (highlights.size() >= 1) {
                        loadHighlightIntoImageView(highlights, imageView3, 0);  // Use highlight 0 if no 3
                    }
                    if (highlights.size() >= 4) {
                        loadHighlightIntoImageView(highlights, imageView4, 3);  // Card 4 - highlight 3
                    } else if (highlights.size() >= 2) {
                        loadHighlightIntoImageView(highlights, imageView4, 1);  // Use highlight 1 if no 4
                    } else if (highlights.size() >= 1) {
                        loadHighlightIntoImageView(highlights, imageView4, 0);  // Use highlight 0 if no 4
                    }
                }
            }

            @Override
            public void onError(@NonNull Exception error) {
                Log.e(TAG, "Error loading highlights from repository", error);
            }
        });
    }

    /**
     * Load VOD stream highlight into specific ImageView using Glide with optimized settings
     * Uses specific index (0, 1, 2, or 3) for each ImageView
     */
    private void loadHighlightIntoImageView(List<VodStream> highlightsList, ImageView imageView, int index) {
        // An index past the end of the list leaves the view untouched; the callers pass only 0 to
        // 3 after checking the size.
        if (imageView == null || highlightsList == null || index >= highlightsList.size()) {
            return;
        }

        VodStream vod = highlightsList.get(index);
        // A null entry, or a null or empty icon, sets the placeholder directly without starting a
        // Glide request.
        if (vod == null || vod.getStreamIcon() == null || vod.getStreamIcon().isEmpty()) {
            // Fallback to placeholder if no image
            Log.w(TAG, "Highlight at index " + index + " has no icon, setting placeholder");
            imageView.setImageResource(R.drawable.bg_head_placehoder);
            return;
        }

        // Critical: Check if fragment is still active before loading images
        if (getContext() == null || !isAdded()) {
            // getContext() is null once the fragment is detached, and Glide.with needs a context
            // to bind the request to.
            return;
        }

        Log.d(TAG, "Loading highlight image for: " + vod.getName() + " at index " + index);

        // Glide.with(Context) binds the request to the host's lifecycle, not to this fragment's
        // view, so onDestroyView clears the views itself.
        Glide.with(getContext())
                .load(vod.getStreamIcon())
                .apply(imageRequestOptions)
                .into(imageView);
    }

    /**
     * Clear Glide resources when view is destroyed (with safety checks)
     */
    @Override
    public void onDestroyView() {
        // super runs first. getView() still returns the root during onDestroyView, and the lookups
        // below depend on that.
        super.onDestroyView();

        // Safety check: Don't try Glide cleanup if Fragment/Context/Activity is already destroyed
        if (getView() == null || !isAdded() || getContext() == null ||
                getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
            Log.d(TAG, "Skipping Glide cleanup - Fragment/Activity already destroyed");
            return;
        }

        // Each clear has its own catch, so an IllegalArgumentException that Glide throws for a
        // destroyed activity on one view does not stop the other three. The outer catch keeps any
        // other failure from escaping onDestroyView.
        try {
            // Clear all ImageViews from Glide to prevent memory leaks
            ImageView imageView = getView().findViewById(R.id.imageView);
            ImageView imageView2 = getView().findViewById(R.id.imageView2);
            ImageView imageView3 = getView().findViewById(R.id.imageView3);
            ImageView imageView4 = getView().findViewById(R.id.imageView4);

            if (imageView != null) {
                try {
                    Glide.with(getContext()).clear(imageView);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Context destroyed during Glide cleanup - ignoring: " + e.getMessage());
                }
            }

            if (imageView2 != null) {
                try {
                    Glide.with(getContext()).clear(imageView2);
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

            if (imageView4 != null) {
                try {
                    Glide.with(getContext()).clear(imageView4);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "Context destroyed during Glide cleanup - ignoring: " + e.getMessage());
                }
            }

        } catch (Exception e) {
            Log.w(TAG, "Error during HighlightsFragment cleanup: " + e.getMessage());
        }
    }

    /**
     * Aplica efeito de zoom quando o card recebe foco
     */
    private void applyFocusZoomEffect(@Nullable View itemView, boolean hasFocus) {
        if (itemView == null) return;

        // A focused card grows 8% over 200 ms, e.g. a 250px-wide card becomes 270px. bringToFront
        // draws it above the neighbouring cards it now overlaps.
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
     * Each card opens MovieActivityEspecifica with its specific VodStream ID
     */
    private void setupFocusListeners(View root) {
        // Get references to all 4 cards
        ConstraintLayout card1 = root.findViewById(R.id.highlight_left);
        // The click handlers map these cards, in order, to indices 0, 1, 2 and 3 of
        // loadedHighlights.
        ConstraintLayout card2 = root.findViewById(R.id.highlight_center);
        ConstraintLayout card3 = root.findViewById(R.id.highlight_top_right);
        ConstraintLayout card4 = root.findViewById(R.id.highlight_bottom_right);

        // Apply focus zoom effects and click listeners
        if (card1 != null) {
            card1.setOnFocusChangeListener((v, hasFocus) -> applyFocusZoomEffect(v, hasFocus));
            card1.setOnClickListener(v -> {
                // The intent starts from the clicked view's own context rather than the fragment's
                // getContext().
                Context context = v.getContext();
                Intent intent = new Intent(context, MovieActivityEspecifica.class);
                // With no list loaded, the movie activity still starts, but without a stream_id
                // extra.
                if (loadedHighlights != null && !loadedHighlights.isEmpty()) {
                    intent.putExtra("stream_id", loadedHighlights.get(0).getStreamId());
                }
                context.startActivity(intent);
            });
        }
        if (card2 != null) {
            card2.setOnFocusChangeListener((v, hasFocus) -> applyFocusZoomEffect(v, hasFocus));
            card2.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, MovieActivityEspecifica.class);
                if (loadedHighlights != null && loadedHighlights.size() >= 2) {
                    intent.putExtra("stream_id", loadedHighlights.get(1).getStreamId());
                } else if (loadedHighlights != null && !loadedHighlights.isEmpty()) {
                    // Fallback to first highlight if there aren't 2
                    intent.putExtra("stream_id", loadedHighlights.get(0).getStreamId());
                }
                context.startActivity(intent);
            });
        }
        if (card3 != null) {
            card3.setOnFocusChangeListener((v, hasFocus) -> applyFocusZoomEffect(v, hasFocus));
            card3.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, MovieActivityEspecifica.class);
                if (loadedHighlights != null && loadedHighlights.size() >= 3) {
                    intent.putExtra("stream_id", loadedHighlights.get(2).getStreamId());
                } else if (loadedHighlights != null && !loadedHighlights.isEmpty()) {
                    // Fallback to first highlight if there aren't 3
                    intent.putExtra("stream_id", loadedHighlights.get(0).getStreamId());
                }
                context.startActivity(intent);
            });
        }
        if (card4 != null) {
            card4.setOnFocusChangeListener((v, hasFocus) -> applyFocusZoomEffect(v, hasFocus));
            card4.setOnClickListener(v -> {
                Context context = v.getContext();
                Intent intent = new Intent(context, MovieActivityEspecifica.class);
                // With 2 or 3 highlights, the fourth card opens index 1, the same index its image
                // was loaded from.
                if (loadedHighlights != null && loadedHighlights.size() >= 4) {
                    intent.putExtra("stream_id", loadedHighlights.get(3).getStreamId());
                } else if (loadedHighlights != null && loadedHighlights.size() >= 2) {
                    // Fallback to second highlight if there aren't 4
                    intent.putExtra("stream_id", loadedHighlights.get(1).getStreamId());
                } else if (loadedHighlights != null && !loadedHighlights.isEmpty()) {
                    // Or first highlight if there's only 1
                    intent.putExtra("stream_id", loadedHighlights.get(0).getStreamId());
                }
                context.startActivity(intent);
            });
        }
    }

    /**
     * Memory monitoring helper method
     */
    private long getAvailableMemoryMB() {
        Runtime runtime = Runtime.getRuntime();
        // Heap still available before the limit, in whole MB. With max 512 MB, total 200 MB and
        // free 50 MB, used is 150 MB and the result is 362. Integer division truncates.
        return (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / (1024 * 1024);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stop any playing video when entering highlights
        ExoPlayerManager playerManager = ExoPlayerManager.getInstance(getContext());
        // This runs on every resume, so returning to this screen from elsewhere also stops
        // playback. Both stop() and onStop() are called on the shared manager.
        playerManager.stop();
        playerManager.onStop();
    }
}
