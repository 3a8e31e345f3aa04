/*
 * Fetches the details of one film from the panel and turns the result into a success or error
 * callback. The request is queued asynchronously, so getVodInfo returns at once and the answer
 * arrives later through VodInfoCallback.
 */
package com.example.unitv.repository;

import com.example.unitv.UniTvApplication;
import com.example.unitv.api.ApiManager;
import com.example.unitv.api.XtreamApi;
import com.example.unitv.model.VodInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VodInfoRepository {
    private final XtreamApi api;

    /**
     * The API client for this base URL is obtained once and reused for every request this
     * repository makes.
     */
    public VodInfoRepository(String baseUrl) {
        api = ApiManager.getXtreamApi(baseUrl, UniTvApplication.getAppContext());
    }

    public void getVodInfo(String username, String password, int vodId, final VodInfoCallback callback) {
        // enqueue runs the request off the calling thread; Retrofit on Android delivers onResponse
        // and onFailure on the main thread.
        api.getVodInfo(username, password, vodId).enqueue(new Callback<VodInfo>() {
            @Override
            public void onResponse(Call<VodInfo> call, Response<VodInfo> response) {
                // A non-2xx status and an empty body both become the same generic exception.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception("Resposta inválida da API"));
                }
            }

            @Override
            public void onFailure(Call<VodInfo> call, Throwable t) {
                // Network and parsing failures reach the caller unchanged.
                callback.onError(t);
            }
        });
    }

    public interface VodInfoCallback {
        void onSuccess(VodInfo vodInfo);
        void onError(Throwable t);
    }
}
