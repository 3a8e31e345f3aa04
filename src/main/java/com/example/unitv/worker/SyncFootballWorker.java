/*
 * Pulls football competitions active over a short date range, and their games, from a remote JSON
 * API into the local database, replacing stored rows only when the fetched data differs. doWork
 * builds one Retrofit client, syncs competitions first, then games, then deletes rows past the
 * retention window. The games step reads the competition list back from the database, so it
 * depends on competitions having been stored in this pass or an earlier one. Change detection
 * compares an MD5 hex digest of each list's string form with the digest kept in a private
 * SharedPreferences file.
 */
package com.example.unitv.worker;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.example.unitv.api.FootballApi;
import com.example.unitv.api.FootballCompetitionsResponse;
import com.example.unitv.api.FootballGamesResponse;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.FootballCompetition;
import com.example.unitv.model.FootballGame;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SyncFootballWorker extends Worker {
    private static final String TAG = "SyncFootballWorker";
    /**
     * The base URL can be overridden through the unitv.football.url system property; Retrofit
     * requires it to end with a slash.
     */
    private static final String BASE_URL = System.getProperty("unitv.football.url", "https://webws.365scores.com/");
    
    // API Parameters
    private static final int APP_TYPE_ID = 5;
    private static final int LANG_ID = 31;
    private static final int SPORTS_ID = 1;
    private static final int USER_COUNTRY_ID = 21;
    private static final String TIMEZONE_NAME = "America/Sao_Paulo";
    
    private static final int TIMEOUT_SECONDS = 30;
    /**
     * Days kept before cleanupOldData deletes competitions and games; being a long keeps the
     * millisecond arithmetic there out of int range.
     */
    private static final long DATA_RETENTION_DAYS = 7;
    /**
     * Competition ids per games request; 23 competitions become requests of 10, 10 and 3 ids.
     */
    private static final int MAX_COMPETITIONS_PER_REQUEST = 10;
    
    // Hash storage for change detection
    private static final String PREFS_FOOTBALL_HASHES = "football_hashes";
    /**
     * Keys for the last stored digest of each list; an absent key reads as empty, so a first run
     * counts as changed.
     */
    private static final String HASH_COMPETITIONS = "hash_competitions";
    private static final String HASH_GAMES = "hash_games";

    public SyncFootballWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            AppDatabase db = DatabaseManager.getInstance(getApplicationContext()).getDatabase();
            SharedPreferences hashPrefs = getApplicationContext().getSharedPreferences(PREFS_FOOTBALL_HASHES, Context.MODE_PRIVATE);
            
            // Initialize Retrofit
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

            // The same 30-second limit applies to connecting, reading and writing for every
            // request this run makes.
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(httpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            FootballApi api = retrofit.create(FootballApi.class);
            
            // Only picks which log line is written; the worker succeeds either way.
            boolean hasChanges = false;
            
            // Sync Competitions
            boolean competitionsChanged = syncActiveCompetitions(api, db, hashPrefs);
            if (competitionsChanged) hasChanges = true;
            
            // Sync Games
            boolean gamesChanged = syncFootballGames(api, db, hashPrefs);
            if (gamesChanged) hasChanges = true;
            
            // Cleanup old data
            cleanupOldData(db);
            
            if (hasChanges) {
                Log.d(TAG, "Football sync completed with changes - data updated");
            } else {
                Log.d(TAG, "Football sync completed with NO changes - data preserved");
            }
            
            return Result.success();

        } catch (Exception e) {
            Log.e(TAG, "Error syncing football data", e);
            // The sync steps and cleanup catch their own exceptions, so retry follows only
            // failures in setup, such as opening the database or building the client.
            return Result.retry();
        }
    }
    
    private boolean syncActiveCompetitions(FootballApi api, AppDatabase db, SharedPreferences hashPrefs) {
        try {
            Log.d(TAG, "Checking Football Competitions for changes...");
            
            // The range runs from today to two calendar days later in the device's default locale
            // and time zone, both formatted day/month/year; Calendar.add rolls over month and year
            // ends.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            String startDate = dateFormat.format(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 2);
            String endDate = dateFormat.format(cal.getTime());
            
            Call<FootballCompetitionsResponse> call = api.getActiveCompetitions(
                    APP_TYPE_ID,
                    LANG_ID,
                    TIMEZONE_NAME,
                    USER_COUNTRY_ID,
                    SPORTS_ID,
                    startDate,
                    endDate,
                    false, // onlyMajorGames
                    false, // withPins
                    false  // tops
            );
            
            Response<FootballCompetitionsResponse> response = call.execute();
            
            // A non-2xx status or an empty body counts as no change and leaves stored competitions
            // as they are.
            if (response.isSuccessful() && response.body() != null) {
                FootballCompetitionsResponse data = response.body();
                List<FootballCompetition> competitions = new ArrayList<>();
                
                // Create country name map
                Map<Integer, String> countryMap = new HashMap<>();
                // Maps country id to name so each competition can carry its country name; a later
                // duplicate id overwrites an earlier one.
                if (data.getCountries() != null) {
                    for (FootballCompetitionsResponse.CountryInfo country : data.getCountries()) {
                        countryMap.put(country.getId(), country.getName());
                    }
                }
                
                if (data.getCompetitions() != null) {
                    for (FootballCompetitionsResponse.CompetitionInfo comp : data.getCompetitions()) {
                        String countryName = countryMap.get(comp.getCountryId());
                        // Competitions whose country id is absent from the countries list are
                        // dropped rather than stored with a null name.
                        if (countryName != null) {
                            competitions.add(new FootballCompetition(
                                    comp.getId(),
                                    comp.getName(),
                                    comp.getCountryId(),
                                    countryName
                            ));
                        }
                    }
                }
                
                // Calculate hash to check for changes
                String newHash = calculateDataHash(competitions.toString());
                String oldHash = hashPrefs.getString(HASH_COMPETITIONS, "");
                
                // A differing digest with an empty list reports a change but neither clears the
                // table nor stores the digest, so the old rows stay and the next run compares
                // against the old digest again.
                if (!newHash.equals(oldHash)) {
                    Log.d(TAG, "Football Competitions changed - updating database");
                    
                    if (!competitions.isEmpty()) {
                        // Clear then insert replaces the whole table; the digest is written only
                        // after both calls return, so a throw in between leaves the old digest and
                        // the next run tries again.
                        db.footballCompetitionDao().clear();
                        db.footballCompetitionDao().insertAll(competitions);
                        hashPrefs.edit().putString(HASH_COMPETITIONS, newHash).apply();
                    }
                    return true; // Data changed
                } else {
                    Log.d(TAG, "Football Competitions unchanged - skipping");
                    return false; // No changes
                }
                
            } else {
                Log.w(TAG, "Failed to fetch competitions from API");
                return false;
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error syncing competitions", e);
            return false;
        }
    }
    
    private boolean syncFootballGames(FootballApi api, AppDatabase db, SharedPreferences hashPrefs) {
        try {
            Log.d(TAG, "Checking Football Games for changes...");
            
            // Reads competitions from the database rather than from the previous step, so games
            // are fetched for whatever is stored, including rows kept from earlier runs.
            List<FootballCompetition> competitions = db.footballCompetitionDao().getAllCompetitions();
            
            if (competitions.isEmpty()) {
                Log.d(TAG, "No competitions found - skipping games sync");
                return false; // No changes
            }
            
            List<FootballGame> allGames = new ArrayList<>();
            
            // Batch requests for competitions
            for (int i = 0; i < competitions.size(); i += MAX_COMPETITIONS_PER_REQUEST) {
                // subList is a view over the list; the Math.min bound keeps the last batch from
                // running past the end.
                List<FootballCompetition> batch = competitions.subList(
                        i,
                        Math.min(i + MAX_COMPETITIONS_PER_REQUEST, competitions.size())
                );
                
                StringBuilder compIds = new StringBuilder();
                // Builds a comma-separated id list, e.g. ids 3, 17 and 42 become "3,17,42".
                for (int j = 0; j < batch.size(); j++) {
                    if (j > 0) compIds.append(",");
                    compIds.append(batch.get(j).getId());
                }
                
                Call<FootballGamesResponse> gamesCall = api.getGames(
                        APP_TYPE_ID,
                        LANG_ID,
                        TIMEZONE_NAME,
                        USER_COUNTRY_ID,
                        compIds.toString()
                );
                
                Response<FootballGamesResponse> gamesResponse = gamesCall.execute();
                
                // A failed batch ends the games sync with no change, so the stored games are not
                // replaced by those of only part of the competitions.
                if (gamesResponse.isSuccessful() && gamesResponse.body() != null) {
                    FootballGamesResponse data = gamesResponse.body();
                    
                    if (data.getGames() != null) {
                        allGames.addAll(data.getGames());
                    }
                } else {
                    return false;
                }
                
                // Pauses 100 ms between requests, also after the last batch, which spaces out
                // calls to the API.
                Thread.sleep(100);
            }
            
            // Process games - map competitor data to game fields
            for (FootballGame game : allGames) {
                // Map home competitor data
                if (game.getHomeCompetitorApi() != null) {
                    // Copies the nested competitor fields onto the flat team fields; scores are
                    // copied only when present, so a game without a score keeps its existing score
                    // value.
                    game.setHomeTeam(game.getHomeCompetitorApi().getName());
                    game.setHomeTeamId(game.getHomeCompetitorApi().getId());
                    if (game.getHomeCompetitorApi().getScore() != null) {
                        game.setHomeScore(game.getHomeCompetitorApi().getScore());
                    }
                }

                // Map away competitor data
                if (game.getAwayCompetitorApi() != null) {
                    game.setAwayTeam(game.getAwayCompetitorApi().getName());
                    game.setAwayTeamId(game.getAwayCompetitorApi().getId());
                    if (game.getAwayCompetitorApi().getScore() != null) {
                        game.setAwayScore(game.getAwayCompetitorApi().getScore());
                    }
                }
            }
            
            // Calculate hash to check for changes
            String newHash = calculateDataHash(allGames.toString());
            // The digest covers the list after this mapping, so team names and scores feed into
            // change detection along with whatever else the games' string form includes.
            String oldHash = hashPrefs.getString(HASH_GAMES, "");
            
            if (!newHash.equals(oldHash)) {
                Log.d(TAG, "Football Games changed - updating database");
                
                // As with competitions, an empty game list reports a change without clearing rows
                // or storing a digest.
                if (!allGames.isEmpty()) {
                    db.footballGameDao().clear();
                    db.footballGameDao().insertAll(allGames);
                    hashPrefs.edit().putString(HASH_GAMES, newHash).apply();
                }
                return true; // Data changed
            } else {
                Log.d(TAG, "Football Games unchanged - skipping");
                return false; // No changes
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Error syncing games", e);
            return false;
        }
    }
    
    private void cleanupOldData(AppDatabase db) {
        try {
            // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, subtracted from now to give the cutoff
            // passed to all three delete queries.
            long sevenDaysAgo = System.currentTimeMillis() - (DATA_RETENTION_DAYS * 24 * 60 * 60 * 1000);
            db.footballCompetitionDao().deleteOldCompetitions(sevenDaysAgo);
            db.footballGameDao().deleteOldGames(sevenDaysAgo);
            // Games are deleted by two separate queries with the same cutoff.
            db.footballGameDao().deleteOldGamesByDate(sevenDaysAgo);
        } catch (Exception e) {
            Log.e(TAG, "Error cleaning up old data", e);
        }
    }
    
    private String calculateDataHash(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            md.update(data.getBytes());
            byte[] digest = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0 to 255, and one-digit values get
                // a leading zero, e.g. byte 0x0A gives "0a", so the 16-byte digest is always 32
                // hex characters.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (Exception e) {
            Log.e(TAG, "Error calculating hash", e);
            // Falls back to the string's hashCode in decimal; that can never equal a stored
            // 32-character hex digest, so a switch between the two forms reads as a change.
            return String.valueOf(data.hashCode());
        }
    }
}
