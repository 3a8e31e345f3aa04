/*
 * A WorkManager job that takes BASE_URL, USERNAME and PASSWORD from its input data and fetches the
 * guide through ApiManager's Xtream API. It parses the response stream inside one Room transaction
 * that starts by deleting all EpgEvent rows, so the table holds either the previous guide or the
 * complete new one. Missing input, an HTTP error, or any exception during download or parsing ends
 * in Result.failure, never a retry.
 */
package com.example.unitv.worker;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.example.unitv.api.ApiManager;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.EpgEvent;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Baixa o xmltv.php e troca a tabela EpgEvent pelos programas (<programme channel start stop>
 * com <title> e <desc>), lendo o XML em fluxo e gravando em lotes.
 */
public class SyncEpgWorker extends Worker {
    private static final String TAG = "SyncEpgWorker";
    /**
     * Number of programmes buffered before each insertAll call. A lower value uses less memory but
     * makes more insert calls.
     */
    private static final int BATCH_SIZE = 1000;

    public SyncEpgWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        String baseUrl = getInputData().getString("BASE_URL");
        String username = getInputData().getString("USERNAME");
        String password = getInputData().getString("PASSWORD");
        // Only the base URL must be non-empty; empty credentials are still sent to the server.
        if (baseUrl == null || baseUrl.isEmpty() || username == null || password == null) {
            Log.e(TAG, "Missing server or credentials");
            return Result.failure();
        }
        try {
            Response<ResponseBody> response = ApiManager.getXtreamApi(baseUrl, getApplicationContext())
                    .getXmlTv(username, password).execute();
            if (!response.isSuccessful() || response.body() == null) {
                Log.e(TAG, "xmltv.php failed: HTTP " + response.code());
                return Result.failure();
            }
            AppDatabase db = DatabaseManager.getInstance(getApplicationContext()).getDatabase();
            // A one-element array lets the transaction lambda hand the row count back to doWork.
            int[] count = {0};
            // The body stays open for the whole transaction because parsing reads from the network
            // while it runs. Both the body and the stream are closed after commit or rollback.
            try (ResponseBody body = response.body(); InputStream is = body.byteStream()) {
                db.runInTransaction(() -> {
                    // The delete is inside the transaction, so a parse error rolls it back and the
                    // previous guide survives.
                    db.epgEventDao().deleteAll();
                    count[0] = parseInto(is, db);
                    return null;
                });
            }
            Log.d(TAG, "EPG synced: " + count[0] + " programmes");
            return Result.success();
        } catch (Exception e) {
            Log.e(TAG, "EPG sync failed", e);
            return Result.failure();
        }
    }

    private static int parseInto(InputStream is, AppDatabase db) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser take the encoding from the XML declaration.
        parser.setInput(is, null);
        List<EpgEvent> batch = new ArrayList<>();
        EpgEvent current = null;
        int total = 0;
        for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // A missing channel, start or stop attribute leaves that field null.
                if ("programme".equals(tag)) {
                    current = new EpgEvent();
                    current.channel = parser.getAttributeValue(null, "channel");
                    current.start = parser.getAttributeValue(null, "start");
                    current.stop = parser.getAttributeValue(null, "stop");
                } else if (current != null && "title".equals(tag)) {
                    current.title = parser.nextText();
                } else if (current != null && "desc".equals(tag)) {
                    current.desc = parser.nextText();
                }
            } else if (type == XmlPullParser.END_TAG && "programme".equals(parser.getName()) && current != null) {
                batch.add(current);
                current = null;
                if (batch.size() >= BATCH_SIZE) {
                    db.epgEventDao().insertAll(batch);
                    total += batch.size();
                    batch.clear();
                }
            }
        }
        // This runs even when the batch is empty, for example when the total is an exact multiple
        // of BATCH_SIZE.
        db.epgEventDao().insertAll(batch);
        // total counts the rows already flushed, and batch.size() adds the remainder just
        // inserted.
        return total + batch.size();
    }
}
