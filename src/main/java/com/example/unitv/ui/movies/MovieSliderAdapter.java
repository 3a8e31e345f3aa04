/*
 * Binds at most five VodStream entries from a caller-supplied list into image-only RecyclerView
 * rows, loading each entry's stream icon through Glide with one set of request options built in
 * the constructor. Entries without an icon, and rows being recycled, show the same placeholder
 * drawable. One click listener, which can be set at any time, receives the VodStream bound to the
 * tapped row. clearImages lets the owner drop Glide's app-wide memory cache on demand.
 */
package com.example.unitv.ui.movies;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.example.unitv.R;
import com.example.unitv.model.VodStream;

import java.util.List;

public class MovieSliderAdapter extends RecyclerView.Adapter<MovieSliderAdapter.SliderViewHolder> {
    private static final String TAG = "MovieSliderAdapter";
    /**
     * Passed to override, so Glide downsamples every decoded icon to 512x512 pixels before it is
     * held in memory.
     */
    private static final int MAX_IMAGE_SIZE = 512;
    
    private final List<VodStream> movies;
    private final Context context;
    private final RequestOptions imageRequestOptions;
    /**
     * Not final and read only when a row is tapped, so a listener set after binding still gets
     * clicks; while it is null, clicks are ignored.
     */
    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(VodStream movie);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Builds the Glide options once so every bind reuses them; DATA disk caching stores the
     * downloaded source bytes, and the placeholder also serves as the error image. A null list is
     * accepted and yields zero items.
     */
    public MovieSliderAdapter(Context context, List<VodStream> movies) {
        this.context = context;
        this.movies = movies;
        
        // Configure Glide options with a bounded image size
        this.imageRequestOptions = new RequestOptions()
            .override(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .skipMemoryCache(false)
            .placeholder(R.drawable.bg_head_placehoder)
            .error(R.drawable.bg_head_placehoder);
        
        Log.d(TAG, "MovieSliderAdapter created with " + (movies != null ? movies.size() : 0) + " movies");
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "Creating ViewHolder - Memory available: " + getAvailableMemoryMB() + "MB");
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_movie_slider, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        // A null list or a position past the list's end leaves the holder untouched.
        if (movies != null && position < movies.size()) {
            VodStream movie = movies.get(position);
            
            // A null movie, a null icon and an empty icon string all take the placeholder branch,
            // so Glide is never asked to load them.
            if (movie != null && movie.getStreamIcon() != null && !movie.getStreamIcon().isEmpty()) {
                // Load image with the shared bounded options
                Log.d(TAG, "Loading slider image for movie: " + movie.getName() + " at position " + position);
                Glide.with(context)
                    .load(movie.getStreamIcon())
                    .apply(imageRequestOptions)
                    .into(holder.imageView);
            } else {
                // Fallback to placeholder image
                Log.w(TAG, "Movie at position " + position + " has no icon, using fallback");
                holder.imageView.setImageResource(R.drawable.bg_head_placehoder);
            }
            
            // Reassigned on every bind because holders are reused; the lambda captures this
            // position's movie and checks clickListener when tapped, not when bound.
            holder.itemView.setOnClickListener(v -> {
                if (clickListener != null && movie != null) {
                    clickListener.onItemClick(movie);
                }
            });
        }
    }
    
    @Override
    public void onViewRecycled(@NonNull SliderViewHolder holder) {
        super.onViewRecycled(holder);
        // Clear image to free memory when view is recycled
        if (context != null) {
            try {
                // Cancels any pending Glide load for this view, so a late result cannot appear in
                // a holder that now shows another position.
                Glide.with(context).clear(holder.imageView);
            } catch (Exception e) {
                Log.w(TAG, "Error clearing image in onViewRecycled: " + e.getMessage());
            }
        }
        // Reset to placeholder
        holder.imageView.setImageResource(R.drawable.bg_head_placehoder);
    }

    @Override
    public int getItemCount() {
        // With 8 movies this returns 5 and with 3 it returns 3, so positions 5 and above are never
        // bound.
        int count = movies != null ? Math.min(movies.size(), 5) : 0;
        Log.d(TAG, "getItemCount() returning: " + count + " (movies.size()=" + (movies != null ? movies.size() : 0) + ")");
        return count;
    }
    
    // Clears Glide's memory cache
    public void clearImages() {
        if (context != null) {
            try {
                // Empties Glide's memory cache for the whole app, not just this adapter's images,
                // and Glide requires this call on the main thread.
                Glide.get(context).clearMemory();
                Log.d(TAG, "Cleared Glide memory cache");
            } catch (Exception e) {
                Log.w(TAG, "Error clearing Glide cache: " + e.getMessage());
            }
        }
    }
    
    /**
     * Computes maxMemory minus (totalMemory minus freeMemory); for example, a 256 MB max with 100
     * MB allocated and 20 MB free gives 256 - 80 = 176 MB. Integer division then truncates the
     * result to whole megabytes.
     */
    private long getAvailableMemoryMB() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long allocatedMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = allocatedMemory - freeMemory;
        long availableMemory = maxMemory - usedMemory;
        return availableMemory / (1024 * 1024); // Convert to MB
    }

    /**
     * Looks up the slider_image view once per inflated row, so binding reuses it without another
     * findViewById call.
     */
    static class SliderViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.slider_image);
        }
    }
}
