/*
 * Declares the Retrofit endpoints, resolved against the base URL passed to
 * ApiManager.getXtreamApi, which appends a trailing slash so these relative paths join correctly.
 * Most send username and password as query parameters to player_api.php with a fixed action
 * already in the path, and Retrofit appends further @Query values after it. Every request passes
 * through ApiManager's interceptors, which add the encrypted headers and, for URLs containing
 * player_api.php, a fixed User-Agent instead of the user-configured one.
 */
package com.example.unitv.api;

import com.example.unitv.model.AuthenticationMiddleware;
import com.example.unitv.model.Category;
import com.example.unitv.model.LiveStream;
import com.example.unitv.model.Series;
import com.example.unitv.model.SeriesInfo;
import com.example.unitv.model.ShortEpg;
import com.example.unitv.model.SimpleEpg;
import com.example.unitv.model.UserInfo;
import com.example.unitv.model.VodInfo;
import com.example.unitv.model.VodStream;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Interface que define os endpoints da API Xtream
 */
public interface XtreamApi {
    
    /**
     * No action parameter is sent, so the reply is mapped straight to UserInfo.
     */
    @GET("player_api.php")
    Call<UserInfo> authenticate(@Query("username") String username, @Query("password") String password);
    
    @GET("player_api.php?action=get_live_categories")
    Call<List<Category>> getLiveCategories(@Query("username") String username, @Query("password") String password);
    
    /**
     * Retrofit omits a null categoryId, so the request then carries no category filter.
     */
    @GET("player_api.php?action=get_live_streams")
    Call<List<LiveStream>> getLiveStreams(@Query("username") String username, @Query("password") String password,
                                      @Query("category_id") String categoryId);

    @GET("player_api.php?action=get_simple_data_table")
    Call<List<SimpleEpg>> getSimpleEpg(@Query("username") String username, @Query("password") String password, @Query("stream_id") int streamId);
    
    @GET("player_api.php?action=get_vod_categories")
    Call<List<Category>> getVodCategories(@Query("username") String username, @Query("password") String password);
    
    @GET("player_api.php?action=get_vod_streams")
    Call<List<VodStream>> getVodStreams(@Query("username") String username, @Query("password") String password,
                                     @Query("category_id") String categoryId);

    @GET("player_api.php?action=get_vod_info")
    Call<VodInfo> getVodInfo(@Query("username") String username, @Query("password") String password,
                                    @Query("vod_id") int vodId);

    @GET("player_api.php?action=get_series_categories")
    Call<List<Category>> getSeriesCategories(@Query("username") String username, @Query("password") String password);
    
    @GET("player_api.php?action=get_series")
    Call<List<Series>> getSeries(@Query("username") String username, @Query("password") String password,
                              @Query("category_id") String categoryId);
    
    @GET("player_api.php?action=get_series_info")
    Call<SeriesInfo> getSeriesInfo(@Query("username") String username, @Query("password") String password,
                                 @Query("series_id") int seriesId);
                                 
    /**
     * This path lacks player_api.php, so it gets the user-configured User-Agent; the XMLTV body
     * comes back raw and must be closed by the caller.
     */
    @GET("xmltv.php")
    Call<ResponseBody> getXmlTv(@Query("username") String username, @Query("password") String password);

    /**
     * limit is an Integer so that null leaves it out of the query.
     */
    @GET("player_api.php?action=get_short_epg")
    Call<List<ShortEpg>> getShortEpg(@Query("username") String username, @Query("password") String password,
                                   @Query("stream_id") int streamId, @Query("limit") Integer limit);

    /**
     * Every map entry becomes a query parameter, and tag is sent as a request header.
     */
    @GET("api/v2-d/api.php?action=auth&t=7")
    Call<AuthenticationMiddleware> getEaiAuth(@QueryMap Map<String, String> authParams,
                                              @Header("tag") String tag);

    /**
     * Call<Void> drops any response body, so only the status reaches the caller.
     */
    @GET("api/v1/api.php?action=changeChannel")
    @Headers("Content-Type:application/json")
    Call<Void> changeChannel(@Query("username") String username, @Query("password") String password, @QueryMap Map<String, String> authParams);
}
