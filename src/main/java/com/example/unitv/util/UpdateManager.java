/*
 * Builds a checkUpdate URL from the API base URL and this build's version code, fetches it on a
 * single background thread, and parses the JSON reply. If the reply reports a higher version_code
 * and a non-empty url, it posts a dialog to the main thread that opens that url with ACTION_VIEW.
 * cleanup is the teardown step: it cancels the pending request, stops the executor, drops queued
 * main-thread posts and dismisses the dialog. checkForUpdates must not be called after cleanup,
 * because submit on a shut-down executor throws RejectedExecutionException.
 */
package com.example.unitv.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.example.unitv.BuildConfig;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the middleware for the newest app version and offers it when its version code is above
 * this build's. Failures are only logged.
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";

    private final Context context;
    /**
     * The Handler is bound to the main looper, so the dialog is always built on the UI thread,
     * whichever thread ran the check.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With a single thread, repeated checks run one after another, while pendingCheck holds only
     * the most recent Future.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The 15-second connect and read timeouts limit how long one check can hold the executor's
     * only thread.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private Future<?> pendingCheck;
    private AlertDialog dialog;
    /**
     * Set by cleanup and read when a posted dialog runs, so a post that cleanup did not catch
     * still shows nothing.
     */
    private volatile boolean cleanedUp = false;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void checkForUpdates() {
        String apiUrl = new IptvSettings(context).getApiUrlFromNative();
        if (apiUrl == null || apiUrl.isEmpty()) {
            Log.w(TAG, "URL da API indisponível, verificação de atualização ignorada");
            return;
        }
        // A trailing slash is added only when the base URL lacks one, so the path is joined with
        // exactly one slash.
        String url = (apiUrl.endsWith("/") ? apiUrl : apiUrl + "/")
                + "api/v1/api.php?action=checkUpdate&version_code=" + BuildConfig.VERSION_CODE;
        pendingCheck = executor.submit(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    Log.w(TAG, "Verificação de atualização falhou: HTTP " + response.code());
                    return;
                }
                JSONObject json = new JSONObject(response.body().string());
                // getInt throws when version_code is missing or not a number, and the catch below
                // only logs it. The other three fields fall back to empty strings.
                int versionCode = json.getInt("version_code");
                String versionName = json.optString("version_name", "");
                String downloadUrl = json.optString("url", "");
                String notes = json.optString("notes", "");
                Log.d(TAG, "Versão mais recente: " + versionName + " (" + versionCode + ")");
                // Both conditions must hold: a newer version code with an empty url shows no
                // dialog.
                if (versionCode > BuildConfig.VERSION_CODE && !downloadUrl.isEmpty()) {
                    mainHandler.post(() -> showUpdateDialog(versionName, notes, downloadUrl));
                }
            } catch (Exception e) {
                Log.w(TAG, "Erro ao verificar atualizações", e);
            }
        });
    }

    private void showUpdateDialog(String versionName, String notes, String downloadUrl) {
        // Skips the dialog after cleanup or when the Activity is finishing or destroyed, since a
        // window can no longer be attached then.
        if (cleanedUp) return;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) return;
        }
        String message = "Uma nova versão (" + versionName + ") está disponível."
                + (notes.isEmpty() ? "" : "\n\n" + notes);
        dialog = new AlertDialog.Builder(context)
                .setTitle("Atualização disponível")
                .setMessage(message)
                .setPositiveButton("Atualizar", (d, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
                    if (!(context instanceof Activity)) {
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Log.w(TAG, "Nenhum app para abrir " + downloadUrl, e);
                    }
                })
                .setNegativeButton("Agora não", null)
                .create();
        dialog.show();
    }

    public void cleanup() {
        cleanedUp = true;
        if (pendingCheck != null) {
            // cancel(true) interrupts the executor thread if the request is still running.
            pendingCheck.cancel(true);
            pendingCheck = null;
        }
        executor.shutdownNow();
        // Removes a showUpdateDialog post that was queued but has not run yet.
        mainHandler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
