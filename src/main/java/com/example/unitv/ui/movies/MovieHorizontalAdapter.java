/*
 * Holds a growing list of movies shown as poster cards with a title and an optional rating, and
 * drives paging from binding. When a row in the last three positions is bound, more pages are
 * expected and no load is running, it calls the load-more listener. The caller reports progress
 * with setLoading and setHasMorePages and adds the next page with appendMovies, while updateMovies
 * replaces everything. Click and OK/Enter both go to the click listener.
 */
package com.example.unitv.ui.movies;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.unitv.R;
import com.example.unitv.model.VodStream;
import com.example.unitv.util.GlideRetryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Linha horizontal de filmes relacionados, com paginação: pede mais itens quando uma das três
 * últimas posições é exibida.
 */
public class MovieHorizontalAdapter extends RecyclerView.Adapter<MovieHorizontalAdapter.ViewHolder> {
    /**
     * Used for inflating, for image loading, and for reaching Glide's memory cache in clearImages.
     */
    private final Context context;
    private final List<VodStream> movies = new ArrayList<>();
    private OnMovieClickListener clickListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Changed only by setLoading, never by the adapter itself. Until the caller sets it, every
     * bind in the trigger zone calls onLoadMore again.
     */
    private boolean isLoading = false;
    /**
     * Starts true, so binds near the end request a page before the caller has said anything about
     * paging.
     */
    private boolean hasMorePages = true;

    public interface OnMovieClickListener {
        void onMovieClick(VodStream movie);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public MovieHorizontalAdapter(Context context) {
        this.context = context;
    }

    public void setOnMovieClickListener(OnMovieClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_movie_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VodStream movie = movies.get(position);
        holder.movieTitle.setText(movie.getName());

        if (movie.getStreamIcon() != null && !movie.getStreamIcon().isEmpty()) {
            // Requests the poster at 136 by 200 through the retry helper. A missing or empty URL
            // sets the placeholder instead, which also replaces a poster left over from a recycled
            // card.
            GlideRetryHelper.loadImageWithSize(context, movie.getStreamIcon(), holder.moviePoster, 136, 200, null);
        } else {
            holder.moviePoster.setImageResource(R.drawable.bg_head_placehoder);
        }

        // A rating of zero or less hides the whole container. Otherwise it shows one decimal in
        // the default locale: 3.5 shows as "3.5", or "3,5" where the comma is the decimal
        // separator.
        if (movie.getRating5Based() > 0.0) {
            holder.ratingContainer.setVisibility(View.VISIBLE);
            holder.movieRating.setText(String.format("%.1f", movie.getRating5Based()));
        } else {
            holder.ratingContainer.setVisibility(View.GONE);
        }

        // A focused card grows by 8% over 150 ms and shrinks back when focus leaves.
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            float scale = hasFocus ? 1.08f : 1.0f;
            v.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
        });

        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onMovieClick(movie);
            }
        });

        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down events are handled and consumed, so each down event opens the movie,
            // key repeats included. All other keys return false and keep normal D-pad focus
            // movement.
            if (event.getAction() == KeyEvent.ACTION_DOWN && clickListener != null
                    && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                clickListener.onMovieClick(movie);
                return true;
            }
            return false;
        });

        // For example, with 20 movies, size minus 3 is 17, so binding position 17, 18 or 19
        // triggers a load. With 3 or fewer movies, every bind does.
        if (position >= movies.size() - 3 && hasMorePages && !isLoading && loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public int getItemCount() {
        return movies.size();
    }

    public void updateMovies(List<VodStream> newMovies) {
        movies.clear();
        movies.addAll(newMovies);
        notifyDataSetChanged();
    }

    public void appendMovies(List<VodStream> newMovies) {
        // Only the new range is announced, so rows already on screen are not rebound.
        int start = movies.size();
        movies.addAll(newMovies);
        notifyItemRangeInserted(start, newMovies.size());
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    public void setHasMorePages(boolean hasMore) {
        this.hasMorePages = hasMore;
    }

    public void clearImages() {
        // Glide's memory cache is shared by the whole app, so this drops every cached image in
        // memory, not only this row's.
        Glide.get(context).clearMemory();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView moviePoster;
        final TextView movieTitle;
        final TextView movieRating;
        final View ratingContainer;

        ViewHolder(View itemView) {
            super(itemView);
            moviePoster = itemView.findViewById(R.id.movie_poster);
            movieTitle = itemView.findViewById(R.id.movie_title);
            movieRating = itemView.findViewById(R.id.movie_rating);
            ratingContainer = itemView.findViewById(R.id.rating_container);
        }
    }
}
