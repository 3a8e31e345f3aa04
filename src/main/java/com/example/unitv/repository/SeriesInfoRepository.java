/*
 * Fetches the details and episodes of one series from the panel and turns the result into a
 * success or error callback. The request is queued asynchronously, so getSeriesInfo returns at
 * once and the answer arrives later through SeriesInfoCallback.
 */
package com.example.unitv.repository;

import com.example.unitv.UniTvApplication;
import com.example.unitv.api.ApiManager;
import com.example.unitv.api.XtreamApi;
import com.example.unitv.model.SeriesInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeriesInfoRepository {
    private final XtreamApi api;

    /**
     * The API client for this base URL is obtained once and reused for every request this
     * repository makes.
     */
    public SeriesInfoRepository(String baseUrl) {
        api = ApiManager.getXtreamApi(baseUrl, UniTvApplication.getAppContext());
    }

    public void getSeriesInfo(String username, String password, int seriesId, final SeriesInfoCallback callback) {
        // enqueue runs the request off the calling thread; Retrofit on Android delivers onResponse
        // and onFailure on the main thread.
        api.getSeriesInfo(username, password, seriesId).enqueue(new Callback<SeriesInfo>() {
            @Override
            public void onResponse(Call<SeriesInfo> call, Response<SeriesInfo> response) {
                // A non-2xx status and an empty body both become the same generic exception, so
                // callers cannot tell the two apart.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception("Resposta inválida da API"));
                }
            }

            @Override
            public void onFailure(Call<SeriesInfo> call, Throwable t) {
                // Network and parsing failures are passed to the caller as they are.
                callback.onError(t);
            }
        });
    }

    /**
     * Exactly one of the two methods is called per request.
     */
    public interface SeriesInfoCallback {
        void onSuccess(SeriesInfo seriesInfo);
        void onError(Throwable t);
    }
}
