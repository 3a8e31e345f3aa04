/*
 * Plays a live channel full screen and drives a collapsible side menu whose panels show categories
 * and channels, favourite channels, and the current channel's programme guide by day. Database and
 * preference reads run on one background executor, and their results are applied on the UI thread,
 * where allChannels, currentChannel and the adapters are replaced. selectedCategory,
 * currentChannelId and channelEvents carry state between menu steps: a category click filters
 * allChannels, the guide loads channelEvents that each day click filters, and a programme click
 * toggles its reservation. Remote keys open the menu, toggle favourites and unwind panels with
 * back.
 */
package com.example.unitv.ui.tvplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.databinding.ItemCategoryTvBinding;
import com.example.unitv.databinding.ViewMenuLateralBinding;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.Category;
import com.example.unitv.model.EpgEvent;
import com.example.unitv.model.LiveStream;
import com.example.unitv.ui.BaseActivity;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.search.SearchHomeActivity;
import com.example.unitv.util.EpgHelper;
import com.example.unitv.util.FavoriteManager;
import com.example.unitv.util.ParentalControlManager;
import com.example.unitv.util.ReservationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Live TV in full screen. The side menu opens the categories and their channels, the favourite
 * channels, the search and the current channel's programme guide, where programmes are reserved.
 * Extras: "channel_id" (absent: the last channel in unitv_prefs) and "stream_url" (may be empty).
 */
public class TvPlayerActivity extends BaseActivity implements
        TvChannelAdapter.OnChannelClickListener, EpgDaysAdapter.OnDayClickListener {

    private static final String TAG = "TvPlayerActivity";

    private ExoPlayerManager playerManager;
    private AppDatabase database;
    private FavoriteManager favoriteManager;
    private ReservationManager reservationManager;
    /**
     * A single thread, so database reads and reservation checks run one at a time, in submission
     * order, off the UI thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ViewMenuLateralBinding menuBinding;
    private View panelCanais;
    private View panelEpg;
    private VerticalGridView categoryList;
    private VerticalGridView itemList;
    private VerticalGridView epgProgramList;
    private TvChannelAdapter channelAdapter;
    private EpgDaysAdapter daysAdapter;
    private final CategoryAdapter categoryAdapter = new CategoryAdapter();
    private final ProgramAdapter programAdapter = new ProgramAdapter();

    /**
     * Replaced wholesale on the UI thread once loadChannels finishes; it is empty until then, so
     * earlier lookups and filters find nothing.
     */
    private List<LiveStream> allChannels = new ArrayList<>();
    /**
     * Filled only by loadChannels; channels in these categories are kept out of the default list
     * and are reached only through their category after the PIN.
     */
    private final Set<String> adultCategoryIds = new HashSet<>();
    /**
     * The selected channel's whole guide; onDayClick filters it per day without querying again.
     */
    private List<EpgEvent> channelEvents = new ArrayList<>();
    /** Read by TvChannelAdapter through reflection: null outside a category. */
    private Category selectedCategory;
    private LiveStream currentChannel;
    /**
     * -1 means no channel yet. It is kept apart from currentChannel because the id is known before
     * the channel list has loaded.
     */
    private int currentChannelId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_player);

        database = DatabaseManager.getInstance(this).getDatabase();
        favoriteManager = new FavoriteManager(this);
        reservationManager = new ReservationManager(this);

        panelCanais = findViewById(R.id.panel_canais);
        panelEpg = findViewById(R.id.panel_epg);
        categoryList = findViewById(R.id.category_list);
        itemList = findViewById(R.id.item_list);
        VerticalGridView epgDaysList = findViewById(R.id.epg_days_list);
        epgProgramList = findViewById(R.id.epg_program_list);

        // Starts empty and loadChannels fills it later; the EPG DAO is handed to the adapter for
        // its own use.
        channelAdapter = new TvChannelAdapter(this, new ArrayList<>(), this, database.epgEventDao());
        daysAdapter = new EpgDaysAdapter(this, this);
        categoryList.setAdapter(categoryAdapter);
        itemList.setAdapter(channelAdapter);
        epgDaysList.setAdapter(daysAdapter);
        epgProgramList.setAdapter(programAdapter);

        menuBinding = ViewMenuLateralBinding.bind(findViewById(R.id.menu_lateral_root));
        // Opening the list panel targets the category column, which showPanel therefore keeps
        // visible.
        menuBinding.iconLista.setOnClickListener(v -> showPanel(panelCanais, categoryList));
        menuBinding.iconFavoritos.setOnClickListener(v -> showFavorites());
        menuBinding.iconBuscar.setOnClickListener(v -> startActivity(new Intent(this, SearchHomeActivity.class)));
        menuBinding.iconAgendar.setOnClickListener(v -> showEpg());

        playerManager = ExoPlayerManager.getInstance(this);
        playerManager.setPlayerView(findViewById(R.id.tv_player_view));

        // Sem channel_id o canal vem de unitv_prefs, como o HomeFragment o deixou
        int channelId = getIntent().getIntExtra("channel_id",
                getSharedPreferences("unitv_prefs", MODE_PRIVATE).getInt("last_channel_id", -1));
        String streamUrl = getIntent().getStringExtra("stream_url");
        // A positive id wins over a raw URL. With no extra and no saved id the id is -1, so only a
        // non-empty URL plays; otherwise nothing plays until a channel is picked.
        if (channelId > 0) {
            // Runs before the list loads, so currentChannel is null here and loadChannels resolves
            // it again from currentChannelId.
            playChannel(channelId);
        } else if (streamUrl != null && !streamUrl.isEmpty()) {
            playerManager.play(streamUrl);
        }
        loadChannels();
    }

    private void loadChannels() {
        executor.execute(() -> {
            // Only categories used by at least one live channel make it into the menu.
            List<LiveStream> channels = database.liveStreamDao().getAll();
            Set<String> liveCategoryIds = new HashSet<>();
            for (LiveStream channel : channels) liveCategoryIds.add(channel.getCategoryId());
            List<Category> categories = new ArrayList<>();
            for (Category category : database.categoryDao().getAll()) {
                if (!liveCategoryIds.contains(category.getCategoryId())) continue;
                categories.add(category);
                if (category.isAdult()) adultCategoryIds.add(category.getCategoryId());
            }
            // The default channel list is everything except channels in adult categories; those
            // appear only through openCategory.
            List<LiveStream> nonAdult = new ArrayList<>();
            for (LiveStream channel : channels) {
                if (!adultCategoryIds.contains(channel.getCategoryId())) nonAdult.add(channel);
            }
            runOnUiThread(() -> {
                allChannels = channels;
                // Resolves the channel started in onCreate now that the list exists; it stays null
                // if the id is not in the database.
                currentChannel = findChannel(currentChannelId);
                categoryAdapter.setCategories(categories);
                channelAdapter.updateChannels(nonAdult);
                // Reapplied after updateChannels so the highlight lands in the new list.
                channelAdapter.setCurrentChannel(currentChannelId);
            });
        });
    }

    /**
     * Linear scan by stream id over the loaded list; returns null before loading finishes or when
     * no channel matches.
     */
    private LiveStream findChannel(int streamId) {
        for (LiveStream channel : allChannels) {
            if (channel.getStreamId() == streamId) return channel;
        }
        return null;
    }

    private void playChannel(int streamId) {
        Log.d(TAG, "Playing channel " + streamId);
        currentChannelId = streamId;
        currentChannel = findChannel(streamId);
        // Passes the stream id with the fixed "ts" extension and "live" type to the shared player
        // manager.
        playerManager.play(streamId, "ts", "live");
        // commit writes synchronously; onCreate reads this id back when no channel_id extra is
        // given.
        getSharedPreferences("unitv_prefs", MODE_PRIVATE).edit().putInt("last_channel_id", streamId).commit();
        channelAdapter.setCurrentChannel(streamId);
    }

    @Override
    public void onChannelClick(LiveStream channel) {
        playChannel(channel.getStreamId());
        // Picking a channel hides every panel and collapses the menu so the video is unobstructed.
        closeMenu();
    }

    private void openCategory(Category category) {
        // Remembered so showPanel keeps the category column visible and the matching category row
        // binds as selected.
        selectedCategory = category;
        List<LiveStream> channels = new ArrayList<>();
        // Filters allChannels rather than the non-adult list, so an adult category shows its
        // channels once unlocked.
        for (LiveStream channel : allChannels) {
            if (category.getCategoryId().equals(channel.getCategoryId())) channels.add(channel);
        }
        channelAdapter.updateChannels(channels);
        itemList.requestFocus();
    }

    private void onCategoryClick(Category category) {
        if (!category.isAdult()) {
            openCategory(category);
            return;
        }
        // Categoria adulta: só abre com o PIN parental (o primeiro uso cadastra o PIN)
        ParentalControlManager parental = new ParentalControlManager(this);
        boolean hasPin = parental.hasParentalPin();
        EditText pinInput = new EditText(this);
        pinInput.setId(android.R.id.edit);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Numeric password input capped at four characters; when registering, the OK check still
        // rejects shorter entries.
        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        new AlertDialog.Builder(this)
                .setTitle(hasPin ? "Senha:" : "Cadastre um PIN de acesso adulto:")
                .setView(pinInput)
                .setPositiveButton("OK", (dialog, which) -> {
                    String pin = pinInput.getText().toString();
                    // With a PIN, only validatePin decides; without one, any four-digit entry is
                    // accepted. Example: with no PIN, "12" shows the length message, while "1234"
                    // is saved and the category opens.
                    if (hasPin ? parental.validatePin(pin) : pin.length() == 4) {
                        if (!hasPin) parental.saveParentalPin(pin);
                        openCategory(category);
                    } else {
                        Toast.makeText(this, hasPin ? "Senha incorreta" : "O PIN deve ter 4 dígitos", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    private void showFavorites() {
        // Cleared first so showPanel hides the category column for the favourites view.
        selectedCategory = null;
        executor.execute(() -> {
            List<LiveStream> favorites = new ArrayList<>();
            // Checks each loaded channel against the stored favourite ids off the UI thread; the
            // result keeps the order of allChannels.
            for (LiveStream channel : allChannels) {
                if (favoriteManager.isLiveFavorite(channel.getStreamId())) favorites.add(channel);
            }
            runOnUiThread(() -> {
                // With no favourites the panels stay as they were and only a message appears.
                if (favorites.isEmpty()) {
                    Toast.makeText(this, "Nenhum canal favorito", Toast.LENGTH_SHORT).show();
                    return;
                }
                channelAdapter.updateChannels(favorites);
                // Focus goes straight to the channel list, since no category is open.
                showPanel(panelCanais, itemList);
            });
        });
    }

    private void toggleFavorite() {
        // Targets the focused row of the channel list, or the playing channel when no row there
        // has focus.
        View row = itemList.getFocusedChild();
        LiveStream channel = row != null
                ? channelAdapter.getChannels().get(itemList.getChildAdapterPosition(row)) : currentChannel;
        if (channel == null) return;
        boolean favorite = favoriteManager.toggleLiveFavorite(channel.getStreamId());
        // Lets the adapter redraw that channel's favourite state; the list shown is not refiltered
        // here.
        channelAdapter.updateChannelFavoriteStatus(channel.getStreamId());
        Toast.makeText(this, favorite ? "Adicionado aos favoritos" : "Removido dos favoritos", Toast.LENGTH_SHORT).show();
    }

    private void showEpg() {
        // A guide needs an EPG channel id; a null, empty or blank id stops here with a message.
        if (currentChannel == null || currentChannel.getEpgChannelId() == null
                || currentChannel.getEpgChannelId().trim().isEmpty()) {
            Toast.makeText(this, "Sem guia de programação para este canal", Toast.LENGTH_SHORT).show();
            return;
        }
        String epgChannelId = currentChannel.getEpgChannelId().trim();
        executor.execute(() -> {
            List<EpgEvent> events = database.epgEventDao().getEventsForChannel(epgChannelId);
            runOnUiThread(() -> {
                channelEvents = events;
                // The days adapter derives its dates from the events; the programme list then
                // shows whichever date it reports as selected.
                daysAdapter.updateDates(events);
                onDayClick(daysAdapter.getSelectedDate());
                showPanel(panelEpg, epgProgramList);
            });
        });
    }

    @Override
    public void onDayClick(String date) {
        // Mesmo dia local que o EpgDaysAdapter calcula a partir do início do programa
        SimpleDateFormat epgFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        List<EpgEvent> dayEvents = new ArrayList<>();
        for (EpgEvent event : channelEvents) {
            try {
                // Events whose start fails to parse are logged and left out of every day.
                if (date.equals(dayFormat.format(epgFormat.parse(event.start)))) dayEvents.add(event);
            } catch (Exception e) {
                Log.w(TAG, "Invalid EPG start: " + event.start);
            }
        }
        executor.execute(() -> {
            // Holds the very objects in dayEvents, so ProgramAdapter's contains finds them.
            Set<EpgEvent> reserved = new HashSet<>();
            for (EpgEvent event : dayEvents) {
                // Reservations are looked up by channel and start text, on the executor.
                if (reservationManager.isReserved(event.channel, event.start)) reserved.add(event);
            }
            runOnUiThread(() -> programAdapter.setPrograms(dayEvents, reserved));
        });
    }

    private void onProgramClick(EpgEvent event) {
        // The callback reports the new state, true when added and false when removed, and the
        // row's mark follows it.
        reservationManager.toggleReservation(event, currentChannel.getName(),
                new ReservationManager.ReservationCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean added) {
                        // Refreshes only the affected row instead of reloading the day.
                        programAdapter.setReserved(event, added);
                        Toast.makeText(TvPlayerActivity.this, added ? "Programa reservado" : "Reserva removida", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "Error toggling reservation", e);
                        Toast.makeText(TvPlayerActivity.this, "Não foi possível reservar o programa", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows exactly one panel, hides the other, and moves focus to the given view.
     */
    private void showPanel(View panel, View focus) {
        panelCanais.setVisibility(panel == panelCanais ? View.VISIBLE : View.GONE);
        panelEpg.setVisibility(panel == panelEpg ? View.VISIBLE : View.GONE);
        // The category column shows when a category is open or when it is the focus target;
        // favourites, with no category and focus on itemList, hide it.
        categoryList.setVisibility(selectedCategory != null || focus == categoryList ? View.VISIBLE : View.GONE);
        focus.requestFocus();
    }

    private void openMenu() {
        // Swaps the collapsed strip for the expanded menu and focuses the list icon so the remote
        // can navigate from there.
        menuBinding.menuCollapsed.setVisibility(View.GONE);
        menuBinding.menuExpanded.setVisibility(View.VISIBLE);
        menuBinding.iconLista.requestFocus();
    }

    /**
     * Hides both panels too, so reopening the menu starts with no panel open.
     */
    private void closeMenu() {
        panelCanais.setVisibility(View.GONE);
        panelEpg.setVisibility(View.GONE);
        menuBinding.menuExpanded.setVisibility(View.GONE);
        menuBinding.menuCollapsed.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key toggles the favourite whether or not the menu is open.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleFavorite();
            return true;
        }
        // Left, centre and Enter open the menu only while it is collapsed; when it is expanded
        // they go through the default handling to the focused view.
        boolean menuClosed = menuBinding.menuExpanded.getVisibility() != View.VISIBLE;
        if (menuClosed && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER)) {
            openMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back unwinds one level at a time: first an open panel, then the expanded menu, then the
        // activity.
        if (panelCanais.getVisibility() == View.VISIBLE || panelEpg.getVisibility() == View.VISIBLE) {
            panelCanais.setVisibility(View.GONE);
            panelEpg.setVisibility(View.GONE);
            // Focus returns to the list icon, which stays visible because the menu is still
            // expanded.
            menuBinding.iconLista.requestFocus();
        } else if (menuBinding.menuExpanded.getVisibility() == View.VISIBLE) {
            closeMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets already queued tasks finish but rejects new ones.
        channelAdapter.cleanup();
        executor.shutdown();
    }

    /**
     * Rows call back into the activity's onCategoryClick and read selectedCategory, hence an inner
     * class.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
        private final List<Category> categories = new ArrayList<>();

        void setCategories(List<Category> newCategories) {
            categories.clear();
            categories.addAll(newCategories);
            // Copies the incoming list, so later changes to the caller's list do not affect the
            // rows.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(ItemCategoryTvBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            Category category = categories.get(position);
            holder.binding.txtCategoryName.setText(category.getCategoryName());
            holder.binding.imgAdultLock.setVisibility(category.isAdult() ? View.VISIBLE : View.GONE);
            // Compared by identity: only the Category object passed to openCategory is marked
            // selected.
            holder.binding.getRoot().setSelected(category == selectedCategory);
            holder.binding.getRoot().setOnClickListener(v -> onCategoryClick(category));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ItemCategoryTvBinding binding;

            Holder(ItemCategoryTvBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }

    /**
     * Holds one day's programmes and which of them are reserved; the set is consulted at bind
     * time.
     */
    private class ProgramAdapter extends RecyclerView.Adapter<ProgramAdapter.Holder> {
        private final List<EpgEvent> programs = new ArrayList<>();
        private final Set<EpgEvent> reserved = new HashSet<>();

        void setPrograms(List<EpgEvent> newPrograms, Set<EpgEvent> newReserved) {
            programs.clear();
            programs.addAll(newPrograms);
            reserved.clear();
            reserved.addAll(newReserved);
            notifyDataSetChanged();
        }

        void setReserved(EpgEvent event, boolean isReserved) {
            if (isReserved) reserved.add(event); else reserved.remove(event);
            // If the shown day changed in between, the event is not in the list and no row is
            // refreshed.
            int position = programs.indexOf(event);
            if (position >= 0) notifyItemChanged(position);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_programa_epg, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            EpgEvent event = programs.get(position);
            // Shows start-stop in local HH:mm; an unparsable time shows as "--:--".
            holder.horario.setText(EpgHelper.formatTimeForDisplay(event.start) + "-" + EpgHelper.formatTimeForDisplay(event.stop));
            holder.titulo.setText(event.title);
            holder.reservado.setVisibility(reserved.contains(event) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(v -> onProgramClick(event));
        }

        @Override
        public int getItemCount() {
            return programs.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView horario;
            final TextView titulo;
            final ImageView reservado;

            Holder(View itemView) {
                super(itemView);
                horario = itemView.findViewById(R.id.txt_epg_horario);
                titulo = itemView.findViewById(R.id.txt_epg_titulo);
                reservado = itemView.findViewById(R.id.img_epg_reservado);
            }
        }
    }
}
