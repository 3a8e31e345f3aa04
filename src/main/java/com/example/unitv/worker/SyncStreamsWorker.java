/*
 * Fetches the live, VOD and series categories and the three stream lists through XtreamApi, then
 * flags adult categories with ContentFilter. Each list is serialised with Gson and MD5-hashed. A
 * table is deleted and refilled, in its own transaction, only when its hash differs from the one
 * stored under its key, and the new hash is saved after that transaction. Every fetch finishes
 * before any write, so an HTTP error leaves the database untouched.
 */
package com.example.unitv.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.example.unitv.api.ApiManager;
import com.example.unitv.api.XtreamApi;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.Category;
import com.example.unitv.model.LiveStream;
import com.example.unitv.model.Series;
import com.example.unitv.model.VodStream;
import com.example.unitv.util.ContentFilter;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Copia categorias, canais, filmes e séries do painel para o Room. Cada tabela só é regravada
 * quando o hash do conteúdo muda (prefs "sync_hashes"). Termina em sucesso ou falha, nunca retry:
 * a splash espera por um dos dois.
 */
public class SyncStreamsWorker extends Worker {
    private static final String TAG = "SyncStreamsWorker";

    public SyncStreamsWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String baseUrl = getInputData().getString("BASE_URL");
        String username = getInputData().getString("USERNAME");
        String password = getInputData().getString("PASSWORD");
        // Only the base URL must be non-empty; empty credentials are still sent to the panel.
        if (baseUrl == null || baseUrl.isEmpty() || username == null || password == null) {
            Log.e(TAG, "Missing server or credentials");
            return Result.failure();
        }
        try {
            XtreamApi api = ApiManager.getXtreamApi(baseUrl, getApplicationContext());
            List<Category> categories = new ArrayList<>();
            // Categories of all three kinds go into one list and one table, always in live, VOD,
            // series order. That fixed order keeps the JSON, and so the hash, stable.
            categories.addAll(fetch(api.getLiveCategories(username, password)));
            categories.addAll(fetch(api.getVodCategories(username, password)));
            categories.addAll(fetch(api.getSeriesCategories(username, password)));
            for (Category category : categories) {
                // The adult flag is set before hashing, so a change in ContentFilter's verdict
                // alone also counts as a change and rewrites the table.
                category.setAdult(ContentFilter.isAdultCategory(category.getCategoryName()));
            }
            List<LiveStream> channels = fetch(api.getLiveStreams(username, password, null));
            List<VodStream> movies = fetch(api.getVodStreams(username, password, null));
            List<Series> series = fetch(api.getSeries(username, password, null));

            AppDatabase db = DatabaseManager.getInstance(getApplicationContext()).getDatabase();
            SharedPreferences hashes = getApplicationContext().getSharedPreferences("sync_hashes", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            // Tables are checked one after another. If one transaction throws, the tables after it
            // are not updated, but those before it stay committed.
            replaceIfChanged(db, hashes, "categories", gson.toJson(categories),
                    () -> { db.categoryDao().deleteAll(); db.categoryDao().insertAll(categories); });
            replaceIfChanged(db, hashes, "live", gson.toJson(channels),
                    () -> { db.liveStreamDao().deleteAll(); db.liveStreamDao().insertAll(channels); });
            replaceIfChanged(db, hashes, "vod", gson.toJson(movies),
                    () -> { db.vodStreamDao().deleteAll(); db.vodStreamDao().insertAll(movies); });
            replaceIfChanged(db, hashes, "series", gson.toJson(series),
                    () -> { db.seriesDao().deleteAll(); db.seriesDao().insertAll(series); });
            Log.d(TAG, "Synced " + categories.size() + " categories, " + channels.size() + " channels, "
                    + movies.size() + " movies, " + series.size() + " series");
            return Result.success();
        } catch (Exception e) {
            Log.e(TAG, "Streams sync failed", e);
            return Result.failure();
        }
    }

    /**
     * A failed status or a null body becomes an exception naming the code and the request path, so
     * doWork's catch fails the whole sync.
     */
    private static <T> List<T> fetch(Call<List<T>> call) throws Exception {
        Response<List<T>> response = call.execute();
        if (!response.isSuccessful() || response.body() == null) {
            throw new Exception("HTTP " + response.code() + " em " + call.request().url().encodedPath());
        }
        return response.body();
    }

    // Regrava a tabela só quando o MD5 do conteúdo difere do último gravado
    private static void replaceIfChanged(AppDatabase db, SharedPreferences hashes, String key, String json,
                                         Runnable replace) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(json.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 gives a positive hex string without leading zeros, so it can be
        // shorter than 32 characters. It is only ever compared with strings made the same way.
        String hash = new BigInteger(1, digest).toString(16);
        // On the first run the stored default "" never matches, so every table is written once.
        if (hash.equals(hashes.getString(key, ""))) return;
        db.runInTransaction(replace);
        // The hash is saved only after the transaction succeeds. If the transaction throws, the
        // old hash stays and the next run writes the table again.
        hashes.edit().putString(key, hash).apply();
    }
}
