/*
 * Shows two six-column grids, watch history and favorites, built from ids kept by
 * WatchHistoryManager and FavoriteManager. The names and covers come from Room rows, so an id with
 * no row is skipped. Both lists are rebuilt on a background thread at every onResume and handed to
 * the adapters on the UI thread. A tap opens the same screen, with the same extras, that the
 * search uses for that item type.
 */
package com.example.unitv.ui.historico;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.leanback.widget.VerticalGridView;

import com.example.unitv.R;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.LiveStream;
import com.example.unitv.model.SearchResultItem;
import com.example.unitv.model.Series;
import com.example.unitv.model.VodStream;
import com.example.unitv.ui.BaseActivity;
import com.example.unitv.ui.movies.MovieActivityEspecifica;
import com.example.unitv.ui.search.SearchResultsAdapter;
import com.example.unitv.ui.series.SerieActivityEspecifica;
import com.example.unitv.ui.tvplayer.TvPlayerActivity;
import com.example.unitv.util.FavoriteManager;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.WatchHistoryManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Histórico (filmes e séries assistidos) e favoritos (filmes, séries e canais), com nomes e capas
 * lidos do Room. Itens que não estão mais no banco ficam de fora.
 */
public class HistoricoFavoritosActivity extends BaseActivity {
    private static final String TAG = "HistoricoFavoritosActivity";

    private SearchResultsAdapter historyAdapter;
    private SearchResultsAdapter favoritesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historico_favoritos);
        // Both grids share the same setup and click handling; only the layout id differs.
        historyAdapter = setupGrid(R.id.history_grid);
        favoritesAdapter = setupGrid(R.id.favorites_grid);
    }

    private SearchResultsAdapter setupGrid(int gridId) {
        VerticalGridView grid = findViewById(gridId);
        grid.setNumColumns(6);
        SearchResultsAdapter adapter = new SearchResultsAdapter(this);
        // Both grids route clicks to openItem, so history and favorites open items the same way.
        adapter.setOnItemClickListener(this::openItem);
        grid.setAdapter(adapter);
        return adapter;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recarrega ao voltar de um item: o histórico e os favoritos podem ter mudado.
        new Thread(this::loadItems).start();
    }

    private void loadItems() {
        AppDatabase db = DatabaseManager.getInstance(getApplicationContext()).getDatabase();
        List<SearchResultItem> history = new ArrayList<>();
        // History keeps the order WatchHistoryManager returns.
        for (WatchHistoryManager.HistoryItem item : new WatchHistoryManager(this).getHistory()) {
            // Any type other than TYPE_MOVIE is looked up as a series.
            if (WatchHistoryManager.TYPE_MOVIE.equals(item.type)) {
                addVod(db.vodStreamDao().getByStreamId(item.id), history);
            } else {
                addSeries(db.seriesDao().getBySeriesId(item.id), history);
            }
        }

        FavoriteManager favoriteManager = new FavoriteManager(this);
        List<SearchResultItem> favorites = new ArrayList<>();
        // Favorites are listed films first, then series, then channels, each in the order the
        // manager returns.
        for (int id : favoriteManager.getVodFavorites()) addVod(db.vodStreamDao().getByStreamId(id), favorites);
        for (int id : favoriteManager.getSeriesFavorites()) addSeries(db.seriesDao().getBySeriesId(id), favorites);
        for (int id : favoriteManager.getLiveFavorites()) {
            LiveStream live = db.liveStreamDao().getByStreamId(id);
            // Channels that are no longer in the table are skipped, just like films and series.
            if (live != null) favorites.add(new SearchResultItem(live));
        }
        Log.d(TAG, history.size() + " no histórico, " + favorites.size() + " favoritos");

        // Adapters must be updated on the UI thread, so the finished lists are posted there.
        runOnUiThread(() -> {
            historyAdapter.updateResults(history);
            favoritesAdapter.updateResults(favorites);
        });
    }

    /**
     * A null row means the id is no longer in the table, so nothing is added.
     */
    private static void addVod(VodStream vod, List<SearchResultItem> items) {
        if (vod != null) items.add(new SearchResultItem(vod));
    }

    private static void addSeries(Series series, List<SearchResultItem> items) {
        if (series != null) items.add(new SearchResultItem(series));
    }

    /** Mesmos extras que a busca envia a cada tela. */
    private void openItem(SearchResultItem item) {
        Intent intent;
        switch (item.getType()) {
            case LIVE_STREAM:
                IptvSettings settings = new IptvSettings(this);
                intent = new Intent(this, TvPlayerActivity.class);
                intent.putExtra("stream_url", settings.getServerUrl() + "/live/" + settings.getUsername()
                        + "/" + settings.getPassword() + "/" + item.getId() + ".ts");
                intent.putExtra("channel_id", item.getId());
                break;
            case VOD_STREAM:
                intent = new Intent(this, MovieActivityEspecifica.class);
                intent.putExtra("stream_id", item.getId());
                break;
            // Every type other than live and film opens the series screen.
            default:
                intent = new Intent(this, SerieActivityEspecifica.class);
                intent.putExtra("series_id", item.getId());
                break;
        }
        startActivity(intent);
    }
}
