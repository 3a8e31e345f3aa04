package com.example.unitv.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Football API read by SyncFootballWorker: competitions for a date window and games for a list
 * of competition ids.
 */
public interface FootballApi {

    /**
     * Dates as dd/MM/yyyy.
     */
    @GET("web/competitions/")
    Call<FootballCompetitionsResponse> getActiveCompetitions(
            @Query("appTypeId") int appTypeId,
            @Query("langId") int langId,
            @Query("timezoneName") String timezoneName,
            @Query("userCountryId") int userCountryId,
            @Query("sports") int sports,
            @Query("startDate") String startDate,
            @Query("endDate") String endDate,
            @Query("onlyMajorGames") boolean onlyMajorGames,
            @Query("withPins") boolean withPins,
            @Query("tops") boolean tops);

    /**
     * competitions is a comma-separated list of competition ids.
     */
    @GET("web/games/")
    Call<FootballGamesResponse> getGames(
            @Query("appTypeId") int appTypeId,
            @Query("langId") int langId,
            @Query("timezoneName") String timezoneName,
            @Query("userCountryId") int userCountryId,
            @Query("competitions") String competitions);
}
