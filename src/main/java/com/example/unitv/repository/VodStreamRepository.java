/*
 * Fetches the VOD streams of one category for an account and reports the result through
 * VodStreamCallback. It keeps Retrofit's default callback executor, so on Android both callback
 * methods run on the main thread.
 */
package com.example.unitv.repository;

import com.example.unitv.api.XtreamApi;
import com.example.unitv.model.VodStream;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class VodStreamRepository {
    private final XtreamApi api;

    public VodStreamRepository(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(XtreamApi.class);
    }

    public void getVodStreams(String username, String password, String categoryId, final VodStreamCallback callback) {
        Call<List<VodStream>> call = api.getVodStreams(username, password, categoryId);
        call.enqueue(new Callback<List<VodStream>>() {
            @Override
            public void onResponse(Call<List<VodStream>> call, Response<List<VodStream>> response) {
                // Only a 2xx status with a non-null body counts as success; the list passed on may
                // still be empty.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError(new Exception("Resposta inválida da API"));
                }
            }
            @Override
            public void onFailure(Call<List<VodStream>> call, Throwable t) {
                // Network and conversion errors arrive here, and the original throwable is passed
                // on unchanged.
                callback.onError(t);
            }
        });
    }

    public interface VodStreamCallback {
        void onSuccess(List<VodStream> vodList);
        void onError(Throwable t);
    }
}
