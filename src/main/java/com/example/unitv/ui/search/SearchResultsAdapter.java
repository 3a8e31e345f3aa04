/*
 * Shows search results as cards with a poster, title, star rating and a type label, held in a list
 * this adapter owns. Results replace the list through updateResults or are removed through
 * clearResults, each followed by a full rebind. A click resolves the card's current position and
 * passes that item to the listener.
 */
package com.example.unitv.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.model.SearchResultItem;
import com.example.unitv.util.GlideRetryHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Cartões (capa, título, nota e tipo) da grade de resultados. Clique ou OK abre o item.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(SearchResultItem item);
    }

    private final Context context;
    /**
     * Filled by copying, so later changes to the caller's list do not reach the grid.
     */
    private final List<SearchResultItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    public SearchResultsAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void updateResults(List<SearchResultItem> results) {
        items.clear();
        items.addAll(results);
        notifyDataSetChanged();
    }

    /**
     * Leaves the grid empty. The listener and context stay as they are.
     */
    public void clearResults() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SearchResultItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // Locale.US fixes the decimal point, so 4.0 shows as "★ 4.0" on any device. A rating of
        // zero or less leaves the text empty while the view stays in place.
        holder.rating.setText(item.getRating() > 0 ? String.format(Locale.US, "★ %.1f", item.getRating()) : "");
        holder.type.setText(typeLabel(item.getType()));
        // No callback is passed, so this adapter does nothing further when the load succeeds or
        // fails.
        GlideRetryHelper.loadMoviePoster(context, item.getImageUrl(), holder.poster, null);
        // A View clicável já converte o OK (DPAD_CENTER) em clique.
        holder.itemView.setOnClickListener(v -> {
            // Looks the item up by its position at click time and ignores clicks on rows being
            // removed or when no listener is set.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) listener.onItemClick(items.get(pos));
        });
    }

    private static String typeLabel(SearchResultItem.ContentType type) {
        // Anything other than live and VOD gets the series label.
        switch (type) {
            case LIVE_STREAM: return "Canal";
            case VOD_STREAM: return "Filme";
            default: return "Série";
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView poster;
        final TextView title;
        final TextView rating;
        final TextView type;

        ViewHolder(View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.img_poster);
            title = itemView.findViewById(R.id.txt_title);
            rating = itemView.findViewById(R.id.txt_rating);
            type = itemView.findViewById(R.id.txt_type);
        }
    }
}
