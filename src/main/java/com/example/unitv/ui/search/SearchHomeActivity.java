/*
 * Runs a TV search screen: on-screen letter and number keys edit a text field, and each edit
 * restarts a 500 ms debounce that, once the trimmed text has at least three characters, starts a
 * background thread querying the database through the DAOs' searchByName. searchInDatabase picks
 * which DAOs to query and how to filter their rows from the filter type read from the launching
 * Intent. Results are posted back through a main-looper Handler, and a batch is applied only if
 * its worker is still the one held in currentSearchThread, so a newer search or a cancel drops
 * stale results. Tapping a result opens the live player, the movie screen or the series screen.
 */
package com.example.unitv.ui.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.example.unitv.R;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.LiveStream;
import com.example.unitv.model.SearchResultItem;
import com.example.unitv.model.Series;
import com.example.unitv.model.VodStream;
import com.example.unitv.ui.BaseActivity;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.movies.MovieActivityEspecifica;
import com.example.unitv.ui.series.SerieActivityEspecifica;
import com.example.unitv.ui.tvplayer.TvPlayerActivity;
import com.example.unitv.util.ContentFilter;
import com.example.unitv.util.IptvSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own result-click listener, so onItemClick receives taps from the grid's adapter.
 */
public class SearchHomeActivity extends BaseActivity implements SearchResultsAdapter.OnItemClickListener {

    private SearchResultsAdapter searchAdapter;
    private AppDatabase database;
    private Handler searchHandler;
    /**
     * Pending debounced search; onTextChanged, performSearchImmediate and onDestroy remove it from
     * searchHandler so only the latest text is ever searched.
     */
    private Runnable searchRunnable;
    /**
     * Worker running the current query; its identity decides whether posted results are still
     * wanted, and cancelCurrentSearch sets it to null to reject them.
     */
    private Thread currentSearchThread;
    private VerticalGridView resultsGrid;

    private boolean isSearching = false;
    /**
     * Debounce delay: typing "M", "A", "T" quickly runs a single search for "MAT" 500 ms after the
     * last key.
     */
    private static final int SEARCH_DELAY_MS = 500;
    /**
     * Minimum trimmed length for the debounced search; the search button does not apply it.
     */
    private static final int MIN_SEARCH_LENGTH = 3;

    /**
     * Chooses the branch in searchInDatabase and the labels in updateSearchTermDisplay;
     * unrecognised values search all types, like "all".
     */
    private String searchFilterType = "all";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_home);

        // Load filter from Intent
        Intent intent = getIntent();
        // The filter must be read before updateSearchTermDisplay runs, since the initial prompt
        // text depends on it.
        if (intent != null && intent.hasExtra("search_filter_type")) {
            searchFilterType = intent.getStringExtra("search_filter_type");
            Log.d("SearchHomeActivity", "Search filter type received: " + searchFilterType);
        } else {
            // Default: search all content types
            searchFilterType = "all";
            Log.d("SearchHomeActivity", "No search filter - searching all types");
        }

        database = DatabaseManager.getInstance(getApplicationContext()).getDatabase();
        // Bound to the main looper so the debounce and every posted result run on the UI thread,
        // where the adapter and fields are touched.
        searchHandler = new Handler(Looper.getMainLooper());
        // Must run before setupRealTimeSearch, because the text watcher clears and fills
        // searchAdapter; if the grid view is missing, the adapter stays null.
        initializeSearchResults();

        // Initialize with empty search term
        updateSearchTermDisplay("");

        // Focus is requested through post so it happens after the first layout pass, when the key
        // view can accept focus.
        View firstFocus = findViewById(R.id.a_btn);
        if (firstFocus != null) {
            firstFocus.post(new Runnable() {
                @Override
                public void run() {
                    firstFocus.requestFocus();
                }
            });
        }

        // SEARCH FIELD CONFIGURATION

        EditText searchField = findViewById(R.id.editTextText);
        if (searchField != null) {
            // The system keyboard stays hidden; text arrives only through the on-screen key
            // buttons below.
            searchField.setShowSoftInputOnFocus(false);
            // Returning true consumes the touch, so the field's own touch handling (cursor
            // placement, keyboard) never runs and the touch only gives it focus.
            searchField.setOnTouchListener((v, event) -> {
                v.requestFocus();
                return true;
            });
            setupRealTimeSearch(searchField);
        }

        // BOTÕES DO TECLADO ALFABÉTICO
        int[] alphaButtons = {
                R.id.a_btn, R.id.b_btn, R.id.c_btn, R.id.d_btn, R.id.e_btn,
                R.id.f_btn, R.id.g_btn, R.id.h_btn, R.id.i_btn, R.id.j_btn,
                R.id.k_btn, R.id.l_btn, R.id.m_btn, R.id.n_btn, R.id.o_btn,
                R.id.p_btn, R.id.q_btn, R.id.r_btn, R.id.s_btn, R.id.t_btn,
                R.id.u_btn, R.id.v_btn, R.id.w_btn, R.id.x_btn, R.id.y_btn,
                R.id.z_btn
        };

        // Each letter comes from the button's resource entry name: "a_btn" yields "A", so the ids
        // must keep the letter as their first character.
        for (int buttonId : alphaButtons) {
            View button = findViewById(buttonId);
            if (button != null) {
                String letter = getResources().getResourceEntryName(buttonId)
                        .substring(0, 1).toUpperCase();
                // The letter replaces the current selection: text "ABCD" with selection 1..3 plus
                // "X" gives "AXD" with the cursor at 2. Every setText fires the TextWatcher and
                // restarts the debounce.
                button.setOnClickListener(v -> {
                    if (searchField != null) {
                        int startSelection = searchField.getSelectionStart();
                        int endSelection = searchField.getSelectionEnd();
                        String currentText = searchField.getText().toString();
                        String newText = currentText.substring(0, startSelection) + letter + currentText.substring(endSelection);

                        searchField.setText(newText);
                        searchField.setSelection(startSelection + 1);
                    }
                });
            }
        }

        // BOTÕES DO TECLADO NUMÉRICO
        int[] numberButtons = {
                R.id.one_btn, R.id.two_btn, R.id.three_btn, R.id.four_btn, R.id.five_btn,
                R.id.six_btn, R.id.seven_btn, R.id.eight_btn, R.id.nine_btn, R.id.zero_btn
        };

        for (int i = 0; i < numberButtons.length; i++) {
            View button = findViewById(numberButtons[i]);
            // The array ends with zero_btn, so index 9 maps to "0" while index 0 maps to "1" and
            // index 8 maps to "9".
            final String number = (i == 9) ? "0" : String.valueOf(i + 1);

            if (button != null) {
                button.setOnClickListener(v -> {
                    if (searchField != null) {
                        int startSelection = searchField.getSelectionStart();
                        int endSelection = searchField.getSelectionEnd();
                        String currentText = searchField.getText().toString();
                        String newText = currentText.substring(0, startSelection) + number + currentText.substring(endSelection);

                        searchField.setText(newText);
                        searchField.setSelection(startSelection + 1);
                    }
                });
            }
        }

        // FUNCIONALIDADES ESPECIAIS DO TECLADO

        View trashButton = findViewById(R.id.trash_btn);
        if (trashButton != null && searchField != null) {
            trashButton.setOnClickListener(v -> {
                // Emptying the field makes the watcher see a length below MIN_SEARCH_LENGTH, which
                // clears the results and restores the prompt.
                searchField.setText("");
            });
        }

        View backspaceButton = findViewById(R.id.backspace_btn);
        if (backspaceButton != null && searchField != null) {
            backspaceButton.setOnClickListener(v -> {
                int startSelection = searchField.getSelectionStart();
                int endSelection = searchField.getSelectionEnd();

                // With no selection, the character before the cursor is removed: "ABC" with the
                // cursor at 3 becomes "AB" with the cursor at 2. At position 0 with no selection,
                // nothing changes.
                if (startSelection > 0 && startSelection == endSelection) {
                    String currentText = searchField.getText().toString();
                    String newText = currentText.substring(0, startSelection - 1) + currentText.substring(endSelection);
                    searchField.setText(newText);
                    searchField.setSelection(startSelection - 1);
                }
                else if (startSelection != endSelection) {
                    String currentText = searchField.getText().toString();
                    String newText = currentText.substring(0, startSelection) + currentText.substring(endSelection);
                    searchField.setText(newText);
                    searchField.setSelection(startSelection);
                }
            });
        }

        // Layout containers
        View lettersKeyboard = findViewById(R.id.letters_keyboard);
        View numbersKeyboard = findViewById(R.id.numbers_keyboard);

        // Initial state - letters visible, numbers hidden
        if (lettersKeyboard != null && numbersKeyboard != null) {
            // Only the keyboards are reset here; the switch icon keeps whatever image the layout
            // gives it.
            lettersKeyboard.setVisibility(View.VISIBLE);
            numbersKeyboard.setVisibility(View.GONE);
        }

        // Space button functionality for letters keyboard
        View spaceButton = findViewById(R.id.space_btn);
        if (spaceButton != null && searchField != null) {
            // Inserts a space the same way letters are inserted; because the watcher trims the
            // text, a trailing space does not change the searched term but still restarts the
            // debounce.
            spaceButton.setOnClickListener(v -> {
                int startSelection = searchField.getSelectionStart();
                int endSelection = searchField.getSelectionEnd();
                String currentText = searchField.getText().toString();
                String newText = currentText.substring(0, startSelection) + " " + currentText.substring(endSelection);

                searchField.setText(newText);
                searchField.setSelection(startSelection + 1);
            });
        }

        // Space button functionality for numbers keyboard
        View spaceNumbersButton = findViewById(R.id.space_numbers_btn);
        // Same insertion for the space key shown on the number keyboard, which is a separate view.
        if (spaceNumbersButton != null && searchField != null) {
            spaceNumbersButton.setOnClickListener(v -> {
                int startSelection = searchField.getSelectionStart();
                int endSelection = searchField.getSelectionEnd();
                String currentText = searchField.getText().toString();
                String newText = currentText.substring(0, startSelection) + " " + currentText.substring(endSelection);

                searchField.setText(newText);
                searchField.setSelection(startSelection + 1);
            });
        }

        // Search button functionality (for immediate search)
        View searchButton = findViewById(R.id.buscar_btn);
        if (searchButton != null && searchField != null) {
            // Skips the debounce and the three-character minimum; only text that is empty after
            // trimming is ignored, so "ab" is searched here.
            searchButton.setOnClickListener(v -> {
                String searchTerm = searchField.getText().toString().trim();
                if (!searchTerm.isEmpty()) {
                    performSearchImmediate(searchTerm);
                }
            });
        }

        // Switch button functionality with ImageView state change
        View charButton = findViewById(R.id.char_btn);
        ImageView keyboardChangerIcon = findViewById(R.id.icon_keyboard_changer);

        // The switch is wired only when both keyboards and the icon exist, since the handler
        // touches all of them.
        if (charButton != null && lettersKeyboard != null && numbersKeyboard != null && keyboardChangerIcon != null) {
            charButton.setOnClickListener(v -> {
                // The current letter-keyboard visibility decides the direction; the icon shows
                // numbers_white while the number keys are visible and abc_white while the letters
                // are.
                if (lettersKeyboard.getVisibility() == View.VISIBLE) {
                    // Current: letters → Switch to numbers
                    lettersKeyboard.setVisibility(View.GONE);
                    numbersKeyboard.setVisibility(View.VISIBLE);
                    keyboardChangerIcon.setImageResource(R.drawable.numbers_white);
                } else {
                    // Current: numbers → Switch to letters
                    numbersKeyboard.setVisibility(View.GONE);
                    lettersKeyboard.setVisibility(View.VISIBLE);
                    keyboardChangerIcon.setImageResource(R.drawable.abc_white);
                }
            });
        }
    }

    private void initializeSearchResults() {
        resultsGrid = findViewById(R.id.results_container);
        if (resultsGrid != null) {
            // Five results per row; the grid is made focusable so D-pad focus can move into it
            // after an immediate search.
            resultsGrid.setNumColumns(5);
            resultsGrid.setFocusable(true);
            resultsGrid.setFocusableInTouchMode(true);
            searchAdapter = new SearchResultsAdapter(this);
            searchAdapter.setOnItemClickListener(this);
            resultsGrid.setAdapter(searchAdapter);
        }
    }

    /**
     * Runs on the search worker thread. The term is wrapped as "%term%", so "mat" becomes "%mat%"
     * and matches names containing it; with "all", results are appended live first, then VOD, then
     * series. Returns an empty list, never null, when nothing matches or the query fails.
     */
    private List<SearchResultItem> searchInDatabase(String searchTerm) {
        List<SearchResultItem> allResults = new ArrayList<>();
        String searchPattern = "%" + searchTerm + "%";

        Log.d("SearchHomeActivity", "Searching for '" + searchTerm + "' with filter: " + searchFilterType);

        // Each helper catches its own exceptions, so a failing DAO drops only its own type and the
        // other types still return rows.
        try {
            switch (searchFilterType) {
                case "all":
                    searchLiveStreams(searchPattern, allResults);
                    searchVodStreams(searchPattern, allResults);
                    searchSeries(searchPattern, allResults);
                    break;

                case "vod":
                    searchVodStreams(searchPattern, allResults);
                    break;

                case "series":
                    searchSeries(searchPattern, allResults);
                    break;

                case "kids":
                    searchKidsContent(searchPattern, allResults);
                    break;

                case "adult":
                    searchAdultContent(searchPattern, allResults);
                    break;

                default:
                    Log.w("SearchHomeActivity", "Unknown filter type: " + searchFilterType + ", searching all");
                    searchLiveStreams(searchPattern, allResults);
                    searchVodStreams(searchPattern, allResults);
                    searchSeries(searchPattern, allResults);
                    break;
            }
        } catch (Exception e) {
            Log.e("SearchHomeActivity", "Error searching database", e);
        }

        Log.d("SearchHomeActivity", "Search completed. Found " + allResults.size() + " results");
        return allResults;
    }

    /**
     * Appends wrapped live streams to the shared list; if iteration fails midway, items already
     * added stay in the list.
     */
    private void searchLiveStreams(String searchPattern, List<SearchResultItem> allResults) {
        try {
            List<LiveStream> liveStreams = database.liveStreamDao().searchByName(searchPattern);
            for (LiveStream live : liveStreams) {
                allResults.add(new SearchResultItem(live));
            }
            Log.d("SearchHomeActivity", "Found " + liveStreams.size() + " live streams");
        } catch (Exception e) {
            Log.e("SearchHomeActivity", "Error searching live streams", e);
        }
    }

    private void searchVodStreams(String searchPattern, List<SearchResultItem> allResults) {
        try {
            List<VodStream> vodStreams = database.vodStreamDao().searchByName(searchPattern);
            for (VodStream vod : vodStreams) {
                allResults.add(new SearchResultItem(vod));
            }
            Log.d("SearchHomeActivity", "Found " + vodStreams.size() + " VOD streams");
        } catch (Exception e) {
            Log.e("SearchHomeActivity", "Error searching VOD streams", e);
        }
    }

    private void searchSeries(String searchPattern, List<SearchResultItem> allResults) {
        try {
            List<Series> seriesList = database.seriesDao().searchByName(searchPattern);
            for (Series series : seriesList) {
                allResults.add(new SearchResultItem(series));
            }
            Log.d("SearchHomeActivity", "Found " + seriesList.size() + " series");
        } catch (Exception e) {
            Log.e("SearchHomeActivity", "Error searching series", e);
        }
    }

    /**
     * Queries VOD and series with the same pattern, then keeps only names matching the kids
     * keywords; live streams are never included. A single try covers both queries, so a VOD
     * failure also skips the series search.
     */
    private void searchKidsContent(String searchPattern, List<SearchResultItem> allResults) {
        try {
            // Search VOD KIDS
            List<VodStream> vodStreams = database.vodStreamDao().searchByName(searchPattern);
            int vodCount = 0;
            for (VodStream vod : vodStreams) {
                if (isKidsVodContent(vod)) {
                    allResults.add(new SearchResultItem(vod));
                    vodCount++;
                }
            }

            // Search SERIES KIDS
            List<Series> seriesList = database.seriesDao().searchByName(searchPattern);
            int seriesCount = 0;
            for (Series series : seriesList) {
                // Reutilizar o mesmo filtro KIDS para séries
                if (isKidsSeriesContent(series)) {
                    allResults.add(new SearchResultItem(series));
                    seriesCount++;
                }
            }

            Log.d("SearchHomeActivity", "Found kids content: " + vodCount + " VOD + " + seriesCount + " series");

        } catch (Exception e) {
            Log.e("SearchHomeActivity", "Error searching kids content", e);
        }
    }


    /**
     * Queries VOD and live streams and keeps only names matching the adult keywords; series are
     * not searched for this filter, and the log line reports no counts.
     */
    private void searchAdultContent(String searchPattern, List<SearchResultItem> allResults) {
        try {
            // Search VOD ADULT
            List<VodStream> allVodResults = database.vodStreamDao().searchByName(searchPattern);
            for (VodStream vod : allVodResults) {
                if (isAdultVodContent(vod)) {
                    allResults.add(new SearchResultItem(vod));
                }
            }

            // Search LIVE STREAMS ADULT
            List<LiveStream> allLiveResults = database.liveStreamDao().searchByName(searchPattern);
            for (LiveStream live : allLiveResults) {
                if (isAdultLiveContent(live)) {
                    allResults.add(new SearchResultItem(live));
                }
            }

            Log.d("SearchHomeActivity", "Found adult content: filtered VOD + Live streams");

        } catch (Exception e) {
            Log.e("SearchHomeActivity", "Error searching adult content", e);
        }
    }

    /**
     * Matches kids terms anywhere in the name (plain contains), unlike adult terms, which must
     * begin a word. "Desenhos Animados" lower-cases to "desenhos animados", contains "desenho",
     * and passes unless an adult term is also found.
     */
    private boolean isKidsVodContent(VodStream vod) {
        if (vod == null || vod.getName() == null) return false;

        String name = vod.getName().toLowerCase();

        // Termos que indicam conteúdo kids
        String[] kidsTerms = {
                "desenho", "anime", "animé", "animacao", "animação",
                "criança", "crianca", "infantil", "infantis", "kids"
        };

        // Primeiro verificar se tem termos kids
        boolean hasKidsTerm = false;
        for (String term : kidsTerms) {
            if (name.contains(term)) {
                hasKidsTerm = true;
                break;
            }
        }

        // A name with a kids term is still rejected when containsAdultTerms finds an adult term in
        // it.
        if (!hasKidsTerm) return false;

        // Se tem termo kids, verificar se não tem termo adulto (evita falsos positivos)
        return !containsAdultTerms(name);
    }

    /**
     * Same term list and logic as isKidsVodContent; a change to one must be mirrored in the other
     * to keep VOD and series filtering consistent.
     */
    private boolean isKidsSeriesContent(Series series) {
        if (series == null || series.getName() == null) return false;

        String name = series.getName().toLowerCase();

        String[] kidsTerms = {
                "desenho", "anime", "animé", "animacao", "animação",
                "criança", "crianca", "infantil", "infantis", "kids"
        };

        boolean hasKidsTerm = false;
        for (String term : kidsTerms) {
            if (name.contains(term)) {
                hasKidsTerm = true;
                break;
            }
        }

        if (!hasKidsTerm) return false;

        return !containsAdultTerms(name);
    }


    /**
     * A null stream or a null name counts as not adult; otherwise the lower-cased name goes to
     * containsAdultTerms, which requires lower-case input.
     */
    private boolean isAdultVodContent(VodStream vod) {
        if (vod == null) return false;

        String name = vod.getName();

        // Verificar por nome
        if (name != null) {
            return containsAdultTerms(name.toLowerCase());
        }

        return false;
    }


    /**
     * Same check as isAdultVodContent, applied to live channel names.
     */
    private boolean isAdultLiveContent(LiveStream live) {
        if (live == null) return false;

        String name = live.getName();

        // Verificar por nome
        if (name != null) {
            return containsAdultTerms(name.toLowerCase());
        }

        return false;
    }

    /**
     * Expects an already lower-cased name, since all terms are lowercase and the match is
     * case-sensitive. As in ContentFilter, a term counts only at the start of a word.
     */
    private boolean containsAdultTerms(String name) {
        if (name == null) return false;

        String[] adultTerms = {
                "adulto", "adult", "xxx", "+18", "porno", "porn",
                "sexy", "playboy", "gay", "lésbica", "lesbica", "lesbian", "transsexual",
                "sexual", "sex", "brasileirinhas", "mofos", "hustler", "brazzers",
                "sex prive", "venus", "sexy hot", "sextreme", "sexprive",
                "anal", "buceta", "erotic"
        };

        // Stops at the first term found at a word start; term order changes only which term ends
        // the loop, not the result.
        for (String term : adultTerms) {
            if (ContentFilter.containsAtWordStart(name, term)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemClick(SearchResultItem item) {
        // The switch has no default, so an item of any other type does nothing when clicked.
        switch (item.getType()) {
            case LIVE_STREAM:
                LiveStream liveStream = item.asLiveStream();

                IptvSettings settings = new IptvSettings(this);
                String baseUrl = settings.getServerUrl();
                String username = settings.getUsername();
                String password = settings.getPassword();

                // Missing settings become empty strings, so the URL is still built; a missing
                // username yields an empty path segment such as "/live//P/42.ts".
                baseUrl = baseUrl != null ? baseUrl : "";
                username = username != null ? username : "";
                password = password != null ? password : "";

                // With base B, user U, password P and stream id 42, the URL is "B/live/U/P/42.ts";
                // the stream id is also passed separately as channel_id.
                String directStreamUrl = baseUrl + "/live/" + username + "/" + password + "/" + liveStream.getStreamId() + ".ts";

                Intent playerIntent = new Intent(this, TvPlayerActivity.class);
                playerIntent.putExtra("stream_url", directStreamUrl);
                playerIntent.putExtra("channel_id", liveStream.getStreamId());
                startActivity(playerIntent);
                break;

            case VOD_STREAM:
                VodStream vodStream = item.asVodStream();
                Intent vodIntent = new Intent(this, MovieActivityEspecifica.class);
                // Only the id is passed; the movie screen receives no other stream data from here.
                vodIntent.putExtra("stream_id", vodStream.getStreamId());
                startActivity(vodIntent);
                break;

            case SERIES:
                Series series = item.asSeries();
                Intent seriesIntent = new Intent(this, SerieActivityEspecifica.class);
                seriesIntent.putExtra("series_id", series.getSeriesId());
                startActivity(seriesIntent);
                break;
        }
    }

    /**
     * Every text change removes the pending runnable and cancels the running worker before
     * deciding anything, so no result for older text can be shown.
     */
    private void setupRealTimeSearch(EditText searchField) {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchRunnable != null) {
                    searchHandler.removeCallbacks(searchRunnable);
                }
                cancelCurrentSearch();

                String searchTerm = s.toString().trim();

                // Below the minimum, the results and the header text are cleared at once, with no
                // delay.
                if (searchTerm.length() < MIN_SEARCH_LENGTH) {
                    searchAdapter.clearResults();
                    updateSearchTermDisplay("");
                    return;
                }

                // The trimmed term is captured now, so the delayed search uses the text as it was
                // at this change.
                searchRunnable = () -> performSearchDebounced(searchTerm);
                searchHandler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * interrupt() only sets the thread's flag. The database query runs on, and the flag is checked
     * afterwards; results already posted are dropped because their thread is no longer the current
     * search.
     */
    private void cancelCurrentSearch() {
        if (currentSearchThread != null && currentSearchThread.isAlive()) {
            currentSearchThread.interrupt();
        }
        // Nulling the field makes the identity check in the posted callback fail for the old
        // worker, which is how its results are discarded.
        currentSearchThread = null;
        isSearching = false;
    }

    private void performSearchDebounced(String searchTerm) {
        performSearch(searchTerm, false);
    }

    private void performSearchImmediate(String searchTerm) {
        // Removes the pending debounce so the same term is not searched a second time 500 ms
        // later.
        if (searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
        performSearch(searchTerm, true);
    }

    private void performSearch(String searchTerm, boolean focusToResults) {
        if (isSearching) {
            return;
        }

        isSearching = true;
        // The header and cleared grid update on the UI thread before the worker starts, so old
        // results never sit under the new term.
        updateSearchTermDisplay(searchTerm);
        searchAdapter.clearResults();
        cancelCurrentSearch();

        // searchInDatabase runs off the UI thread; only the posted lambdas touch views and the
        // adapter.
        currentSearchThread = new Thread(() -> {
            try {
                List<SearchResultItem> results = searchInDatabase(searchTerm);

                // The worker is captured so the main-thread callback can compare it with
                // currentSearchThread after the query finishes.
                Thread worker = Thread.currentThread();
                // A worker interrupted by cancelCurrentSearch during the query posts nothing.
                if (worker.isInterrupted()) return;

                searchHandler.post(() -> {
                    // Runs on the main thread; if a newer search replaced this worker, or a cancel
                    // nulled the field, these results are dropped.
                    if (worker != currentSearchThread) return;

                    searchAdapter.updateResults(results);
                    isSearching = false;

                    // Only searches from the search button move focus, and only when there are
                    // results; the post lets the grid lay out the new items before position 0 is
                    // selected.
                    if (focusToResults && !results.isEmpty() && resultsGrid != null) {
                        resultsGrid.post(() -> {
                            resultsGrid.requestFocus();
                            resultsGrid.setSelectedPosition(0);
                        });
                    }
                });

            } catch (Exception e) {
                // On failure, only the flag is reset; the grid stays empty because it was cleared
                // before the worker started.
                searchHandler.post(() -> {
                    isSearching = false;
                });
            }
        });

        currentSearchThread.start();
    }

    /**
     * For filter "vod" and term "matrix", the header reads "\"matrix\" em Filmes"; for an empty
     * term it shows the prompt, naming the filter unless it is "all".
     */
    private void updateSearchTermDisplay(String searchTerm) {
        TextView searchTermView = findViewById(R.id.textView12);
        if (searchTermView != null) {
            if (searchTerm.isEmpty()) {
                if ("all".equals(searchFilterType)) {
                    searchTermView.setText("\"Digite para pesquisar\"");
                } else {
                    String filterName = getFilterDisplayName(searchFilterType);
                    searchTermView.setText("\"Digite para pesquisar em " + filterName + "\"");
                }
            } else {
                if ("all".equals(searchFilterType)) {
                    searchTermView.setText("\"" + searchTerm + "\"");
                } else {
                    String filterName = getFilterDisplayName(searchFilterType);
                    searchTermView.setText("\"" + searchTerm + "\" em " + filterName);
                }
            }
        }
    }


    private String getFilterDisplayName(String filterType) {
        switch (filterType) {
            case "series": return "Séries";
            case "vod": return "Filmes";
            case "kids": return "Kids";
            case "adult": return "Adulto";
            case "all":
            default: return "Todos";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling nulls currentSearchThread, so a result posted after destruction is dropped,
        // and removing the runnable stops a pending search from starting.
        cancelCurrentSearch();
        if (searchHandler != null && searchRunnable != null) {
            searchHandler.removeCallbacks(searchRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to this screen, such as coming back from TvPlayerActivity, and calls
        // stop and onStop on the shared player manager.
        ExoPlayerManager playerManager = ExoPlayerManager.getInstance(this);
        playerManager.stop();
        playerManager.onStop();
    }
}
