/*
 * Feeds the kids slider with at most the first five movies of the list it is given, each shown as
 * an item_movie_slider page. Each page loads its icon through GlideRetryHelper, or shows a
 * placeholder when there is none, and taps go to an optional OnKidsMovieClickListener. The adapter
 * keeps the reference to the list it receives.
 */
package com.example.unitv.ui.kids;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.model.VodStream;
import com.example.unitv.util.GlideRetryHelper;

import java.util.List;

public class KidsSliderAdapter extends RecyclerView.Adapter<KidsSliderAdapter.SliderViewHolder> {
    
    private final Context context;
    private final List<VodStream> kidsMovies;
    /**
     * When null, taps on slides are ignored.
     */
    private OnKidsMovieClickListener clickListener;
    
    public interface OnKidsMovieClickListener {
        void onKidsMovieClick(VodStream movie);
    }
    
    public KidsSliderAdapter(Context context, List<VodStream> kidsMovies) {
        this.context = context;
        this.kidsMovies = kidsMovies;
    }
    
    public void setOnKidsMovieClickListener(OnKidsMovieClickListener listener) {
        this.clickListener = listener;
    }
    
    @NonNull
    @Override
    public SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_movie_slider, parent, false);
        return new SliderViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull SliderViewHolder holder, int position) {
        // Positions past the end of the list are left unbound.
        if (kidsMovies != null && position < kidsMovies.size()) {
            VodStream movie = kidsMovies.get(position);
            
            // Load image using GlideRetryHelper for better reliability
            if (movie != null && movie.getStreamIcon() != null && !movie.getStreamIcon().isEmpty()) {
                // A recycled holder gets either a new load or the placeholder, so a page never
                // keeps the previous movie's image.
                GlideRetryHelper.loadSliderImage(context, movie.getStreamIcon(), holder.imageView, null);
            } else {
                // Use default placeholder if no image available
                holder.imageView.setImageResource(R.drawable.bg_head_placehoder);
            }
            
            // Set click listener
            holder.itemView.setOnClickListener(v -> {
                // The click listener is replaced on every bind, so it always refers to the movie
                // now in this holder.
                if (clickListener != null && movie != null) {
                    clickListener.onKidsMovieClick(movie);
                }
            });
        }
    }
    
    @Override
    public int getItemCount() {
        // Caps the slider at five pages: a list of 12 movies gives 5, a list of 3 gives 3.
        return kidsMovies != null ? Math.min(kidsMovies.size(), 5) : 0; // Limit to 5 items
    }
    
    public void clearImages() {
        if (context != null && kidsMovies != null) {
            for (int i = 0; i < Math.min(kidsMovies.size(), 5); i++) {
                // Glide handles the cleanup automatically when views are recycled
            }
        }
    }
    
    /**
     * Holds the slider_image view of one page.
     */
    static class SliderViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        
        SliderViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.slider_image);
        }
    }
}
