/*
 * Shows every title of one content type from the local database in a six-column grid. The
 * content_type extra, which defaults to "vod", chooses both the heading and the queries that
 * loadItems runs. Loading happens on a background thread into a separate list, which is then
 * handed to the UI thread to replace items and refresh the adapter. Selecting a card opens the
 * series or movie detail screen with the matching id extra.
 */
package com.example.unitv.ui.movies;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.unitv.R;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.Category;
import com.example.unitv.model.Series;
import com.example.unitv.model.VodStream;
import com.example.unitv.ui.BaseActivity;
import com.example.unitv.ui.series.SerieActivityEspecifica;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Catálogo completo de um tipo de conteúdo (extra content_type: vod, series, kids ou adult),
 * lido do banco local, numa grade navegável pelo controle remoto.
 */
public class VodTodosActivity extends BaseActivity {

    private static final String TAG = "VodTodosActivity";

    private String contentType;
    /**
     * Read by the adapter and replaced only inside runOnUiThread, never from the loading thread.
     */
    private final List<Item> items = new ArrayList<>();
    private ItemAdapter adapter;

    /** Um título da grade: filme (stream_id) ou série (series_id). */
    private static class Item {
        final int id;
        final String name;
        /**
         * May be null or empty. The adapter's error drawable then shows the placeholder.
         */
        final String image;
        final boolean isSeries;

        Item(int id, String name, String image, boolean isSeries) {
            this.id = id;
            this.name = name;
            this.image = image;
            this.isSeries = isSeries;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_todos);

        // Any value other than series, kids or adult falls to both default branches, so it is
        // treated as movies for the heading and the query.
        contentType = getIntent().getStringExtra("content_type");
        if (contentType == null) {
            contentType = "vod";
        }

        TextView title = findViewById(R.id.vod_todos_title);
        switch (contentType) {
            case "series": title.setText(R.string.vod_todos_series); break;
            case "kids": title.setText(R.string.vod_todos_kids); break;
            case "adult": title.setText(R.string.vod_todos_adult); break;
            default: title.setText(R.string.vod_todos_filmes); break;
        }

        VerticalGridView grid = findViewById(R.id.vod_todos_grid);
        grid.setNumColumns(6);
        adapter = new ItemAdapter();
        grid.setAdapter(adapter);

        // The grid starts empty and fills once the background load posts its results.
        loadItems();
    }

    private void loadItems() {
        // Obtained on the main thread but queried only inside the new thread.
        AppDatabase database = DatabaseManager.getInstance(this).getDatabase();
        new Thread(() -> {
            List<Item> loaded = new ArrayList<>();
            try {
                switch (contentType) {
                    case "series":
                        // Series use their cover as the image and are flagged, so openItem
                        // launches the series screen with series_id.
                        for (Series s : database.seriesDao().getAllNonAdult()) {
                            loaded.add(new Item(s.getSeriesId(), s.getName(), s.getCover(), true));
                        }
                        break;
                    case "kids":
                        addMovies(loaded, database.vodStreamDao().getKidsMovies(Integer.MAX_VALUE));
                        break;
                    case "adult":
                        // Adult movies are found by category. First the ids of the categories
                        // flagged adult are collected, then only the movies returned by the name
                        // search whose category id is in that set are kept.
                        Set<String> adultCategories = new HashSet<>();
                        for (Category c : database.categoryDao().getAll()) {
                            if (c.isAdult()) {
                                adultCategories.add(c.getCategoryId());
                            }
                        }
                        List<VodStream> adult = new ArrayList<>();
                        for (VodStream v : database.vodStreamDao().searchByName("%")) {
                            if (adultCategories.contains(v.getCategoryId())) {
                                adult.add(v);
                            }
                        }
                        addMovies(loaded, adult);
                        break;
                    default:
                        addMovies(loaded, database.vodStreamDao().getAllNonAdult());
                        break;
                }
            } catch (Exception e) {
                // A failure partway through keeps whatever was added before it, so the grid may
                // show a partial or empty list. The error is only logged.
                Log.e(TAG, "Erro ao carregar catálogo " + contentType, e);
            }
            Log.d(TAG, "Catálogo " + contentType + ": " + loaded.size() + " títulos");
            // Runs after an error as well, so the grid is always refreshed with the loaded list,
            // even an empty one.
            runOnUiThread(() -> {
                items.clear();
                items.addAll(loaded);
                adapter.notifyDataSetChanged();
            });
        }).start();
    }

    private static void addMovies(List<Item> target, List<VodStream> movies) {
        for (VodStream v : movies) {
            // Movies carry their stream id and icon and are flagged as not series, so openItem
            // sends stream_id.
            target.add(new Item(v.getStreamId(), v.getName(), v.getStreamIcon(), false));
        }
    }

    private void openItem(Item item) {
        Intent intent;
        if (item.isSeries) {
            intent = new Intent(this, SerieActivityEspecifica.class);
            intent.putExtra("series_id", item.id);
        } else {
            intent = new Intent(this, MovieActivityEspecifica.class);
            intent.putExtra("stream_id", item.id);
        }
        startActivity(intent);
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final ImageView poster;
            final TextView name;

            Holder(View view) {
                super(view);
                poster = view.findViewById(R.id.vod_todos_poster);
                name = view.findViewById(R.id.vod_todos_name);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vod_todos, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Item item = items.get(position);
            holder.name.setText(item.name);
            // Uses the activity as Glide's lifecycle owner, so requests follow the screen's
            // lifecycle. The same placeholder covers loading, failure and a null image.
            Glide.with(VodTodosActivity.this)
                    .load(item.image)
                    .placeholder(R.drawable.bg_head_placehoder)
                    .error(R.drawable.bg_head_placehoder)
                    .into(holder.poster);
            // The item captured at bind is the one opened.
            holder.itemView.setOnClickListener(v -> openItem(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
