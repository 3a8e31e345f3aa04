/*
 * Shows a horizontally scrolled row of series cards, each with a poster, a title and an optional
 * rating, and drives paging for that row. onBindViewHolder fills a card from the list and wires
 * focus scaling, click and remote OK/Enter handling to one click listener. It also calls the
 * load-more listener once the bound position is within three of the end. The caller keeps paging
 * consistent: it calls setLoading(true) while a page is fetched, adds the page with appendSeries,
 * then clears the flag and calls setHasMorePages. updateSeries replaces the whole list instead.
 */
package com.example.unitv.ui.series;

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
import com.example.unitv.model.Series;
import com.example.unitv.util.GlideRetryHelper;

import java.util.ArrayList;
import java.util.List;

public class SeriesHorizontalAdapter extends RecyclerView.Adapter<SeriesHorizontalAdapter.ViewHolder> {
    private final Context context;
    /**
     * The adapter owns this list: the constructor creates it empty, and only updateSeries and
     * appendSeries change it, in place, so positions always match getItemCount.
     */
    private List<Series> series;
    private OnSeriesClickListener clickListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * Both flags gate the load-more call in onBindViewHolder and are only set from outside, so
     * without setLoading(true) each bind near the end calls onLoadMore again.
     */
    private boolean isLoading = false;
    private boolean hasMorePages = true;

    public SeriesHorizontalAdapter(Context context) {
        this.context = context;
        this.series = new ArrayList<>();
    }

    public interface OnSeriesClickListener {
        void onSeriesClick(Series series);
    }
    
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public void setOnSeriesClickListener(OnSeriesClickListener listener) {
        this.clickListener = listener;
    }
    
    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_series_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listeners below are reassigned on every bind, so their lambdas capture this
        // position's series rather than the one a recycled view showed before.
        Series currentSeries = series.get(position);
        
        holder.seriesTitle.setText(currentSeries.getName());
        
        // Load poster with retry support
        if (currentSeries.getCover() != null && !currentSeries.getCover().isEmpty()) {
            // Requests the cover at 136 by 200 pixels, passing null as the last argument; a null
            // or empty cover takes the placeholder branch instead.
            GlideRetryHelper.loadImageWithSize(
                context,
                currentSeries.getCover(),
                holder.seriesPoster,
                136, 200,  // Largeur x Hauteur
                null
            );
        } else {
            // The recycled row's pending poster load would otherwise land here later
            Glide.with(context).clear(holder.seriesPoster);
            holder.seriesPoster.setImageResource(R.drawable.bg_head_placehoder);
        }

        // Show/hide rating - rating_5based est toujours un double
        if (currentSeries.getRating5Based() > 0.0) {
            holder.ratingContainer.setVisibility(View.VISIBLE);
            // Formats with the default locale, so 3.456 shows as "3.5", or "3,5" where the decimal
            // separator is a comma; a rating of 0.0 or below hides the whole container.
            holder.seriesRating.setText(String.format("%.1f", currentSeries.getRating5Based()));
        } else {
            holder.ratingContainer.setVisibility(View.GONE);
        }

        // Make focusable for TV
        holder.itemView.setFocusable(true);
        holder.itemView.setClickable(true);

        // Focus animation
        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Enlarges the focused card by 8 percent over 150 ms, and the other branch
                // animates it back to 1.0, so a card never stays enlarged after focus moves on.
                v.animate()
                    .scaleX(1.08f)
                    .scaleY(1.08f)
                    .setDuration(150)
                    .start();
            } else {
                v.animate()
                    .scaleX(1.0f)
                    .scaleY(1.0f)
                    .setDuration(150)
                    .start();
            }
        });

        // Click listener
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onSeriesClick(currentSeries);
            }
        });

        // Key listener (OK/Enter) para controle remoto
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled, so one press fires one click. The event is consumed only
            // when a click listener exists; otherwise false lets the view's default handling run.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || 
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (clickListener != null) {
                        clickListener.onSeriesClick(currentSeries);
                        return true;
                    }
                }
            }
            return false;
        });
        
        // Trigger load more when approaching the end (3 items before)
        if (position >= series.size() - 3 && hasMorePages && !isLoading) {
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        }
    }


    @Override
    public int getItemCount() {
        return series.size();
    }

    public void updateSeries(List<Series> newSeries) {
        this.series.clear();
        this.series.addAll(newSeries);
        notifyDataSetChanged();
    }
    
    public void appendSeries(List<Series> newSeries) {
        // The old size is where the new rows start: 20 existing plus 10 new notifies an insertion
        // of 10 at position 20, so rows already bound are not rebound.
        int startPosition = series.size();
        series.addAll(newSeries);
        notifyItemRangeInserted(startPosition, newSeries.size());
    }
    
    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }
    
    public void setHasMorePages(boolean hasMore) {
        this.hasMorePages = hasMore;
    }
    
    public void clearImages() {
        // Clear Glide memory cache
        Glide.get(context).clearMemory();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView seriesPoster;
        final TextView seriesTitle;
        final TextView seriesRating;
        final View ratingContainer;

        ViewHolder(View itemView) {
            super(itemView);
            seriesPoster = itemView.findViewById(R.id.series_poster);
            seriesTitle = itemView.findViewById(R.id.series_title);
            seriesRating = itemView.findViewById(R.id.series_rating);
            ratingContainer = itemView.findViewById(R.id.rating_container);
        }
    }
}
