/*
 * Sits in an OkHttp chain and calls chain.proceed on the same request in a loop, so one call can
 * cost up to maxRetries + 1 network attempts with no pause between them.
 */
package com.example.unitv.util;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Repete a chamada após IOException ou resposta 5xx, até maxRetries vezes. Cada resposta
 * descartada é fechada; respostas 4xx voltam sem repetição.
 */
public class RetryInterceptor implements Interceptor {
    private static final String TAG = "RetryInterceptor";
    private final int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        for (int attempt = 0; ; attempt++) {
            try {
                Response response = chain.proceed(request);
                // With maxRetries 2, a 503 on attempts 0 and 1 is retried, and a 503 on attempt 2
                // is returned, so the caller still receives the last 5xx. With maxRetries 0, only
                // one attempt is made.
                if (response.code() < 500 || attempt >= maxRetries) {
                    return response;
                }
                Log.w(TAG, "HTTP " + response.code() + ", tentativa " + (attempt + 1) + " de " + maxRetries);
                // The discarded response is closed before the next proceed, so its body and
                // connection are released.
                response.close();
            } catch (IOException e) {
                // Only the IOException from the last attempt reaches the caller; the earlier ones
                // are logged and dropped.
                if (attempt >= maxRetries) throw e;
                Log.w(TAG, "Falha de rede, tentativa " + (attempt + 1) + " de " + maxRetries + ": " + e.getMessage());
            }
        }
    }
}
