/*
 * Feeds a slider of series cover images from a list the caller passes in, showing at most the
 * first five series. Each bind loads the cover through one shared set of Glide request options and
 * wires a click to the listener. Those options limit the image to 512 square, center-crop it and
 * show the placeholder while loading and on error. Recycled views have their Glide request cleared
 * and the placeholder restored, and clearImages empties Glide's memory cache. The remaining code
 * logs item counts and a rough free-heap figure.
 */
package com.example.unitv.ui.series;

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
import com.example.unitv.model.Series;

import java.util.List;

public class SeriesSliderAdapter extends RecyclerView.Adapter<SeriesSliderAdapter.SliderViewHolder> {
    private static final String TAG = "SeriesSliderAdapter";
    private static final int MAX_IMAGE_SIZE = 512;

    private final Context context;
    /**
     * Stored as the caller's reference, so the caller's later changes show up only after it
     * notifies the adapter; null is allowed and yields zero items.
     */
    private final List<Series> series;
    private OnSeriesClickListener onSeriesClickListener;
    private final RequestOptions imageRequestOptions;

    public interface OnSeriesClickListener {
        void onSeriesClick(Series series);
    }

    public SeriesSliderAdapter(Context context, List<Series> series) {
        this.context = context;
        this.series = series;
        
        // Built once and applied to every load: DATA disk caching stores the downloaded source,
        // and the 512 override bounds each decoded bitmap.
        this.imageRequestOptions = new RequestOptions()
                .override(MAX_IMAGE_SIZE, MAX_IMAGE_SIZE)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .skipMemoryCache(false)
                .placeholder(R.drawable.bg_head_placehoder)
                .error(R.drawable.bg_head_placehoder);

        Log.d(TAG, "SeriesSliderAdapter created with " + (series != null ? series.size() : 0) + " series");
    }

    public void setOnSeriesClickListener(OnSeriesClickListener listener) {
        this.onSeriesClickListener = listener;
    }

    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d(TAG, "Creating ViewHolder - Memory available: " + getAvailableMemoryMB() + "MB");
        
        View view = LayoutInflater.from(context).inflate(R.layout.item_movie_slider, parent, false);
        return new SliderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        // Guards against a null list and a position past the end of the list.
        if (series == null || position >= series.size()) return;

        // Held as final so the click lambda below delivers this bind's series; a null entry gets
        // the placeholder and a click that does nothing.
        final Series item = series.get(position);
        
        if (item != null && item.getCover() != null && !item.getCover().isEmpty()) {
            Log.d(TAG, "Loading slider image for series: " + item.getName() + " at position " + position);
            
            Glide.with(context)
                    .load(item.getCover())
                    .apply(imageRequestOptions)
                    .into(holder.imageView);
        } else {
            Log.w(TAG, "Series at position " + position + " has no cover, using fallback");
            holder.imageView.setImageResource(R.drawable.bg_head_placehoder);
        }

        holder.itemView.setOnClickListener(v -> {
            if (onSeriesClickListener != null && item != null) {
                onSeriesClickListener.onSeriesClick(item);
            }
        });
    }

    @Override
    public void onViewRecycled(@NonNull SliderViewHolder holder) {
        super.onViewRecycled(holder);
        if (context != null) {
            try {
                // Cancels any pending load so it can't finish into a view that now shows another
                // series; a failure here is only logged.
                Glide.with(context).clear(holder.imageView);
            } catch (Exception e) {
                Log.w(TAG, "Error clearing image in onViewRecycled: " + e.getMessage());
            }
        }
        holder.imageView.setImageResource(R.drawable.bg_head_placehoder);
    }

    @Override
    public int getItemCount() {
        // Caps the slider at five items: a list of 12 series yields 5, a list of 3 yields 3.
        int count = series != null ? Math.min(series.size(), 5) : 0;
        Log.d(TAG, "getItemCount() returning: " + count + " (series.size()=" + (series != null ? series.size() : 0) + ")");
        return count;
    }

    public void clearImages() {
        if (context != null) {
            try {
                Glide.get(context).clearMemory();
                Log.d(TAG, "Cleared Glide memory cache");
            } catch (Exception e) {
                Log.w(TAG, "Error clearing Glide cache: " + e.getMessage());
            }
        }
    }

    private long getAvailableMemoryMB() {
        Runtime runtime = Runtime.getRuntime();
        long maxMemory = runtime.maxMemory();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = totalMemory - freeMemory;
        // Returns the heap still available up to the limit: with a 256 MB max, 100 MB total and 20
        // MB free, 80 MB are used and 176 is returned.
        return (maxMemory - usedMemory) / (1024 * 1024);
    }

    static class SliderViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.slider_image);
        }
    }
}
