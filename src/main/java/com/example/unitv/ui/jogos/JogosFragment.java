/*
 * Shows today's football games in a one-column leanback grid next to three focusable icons, and
 * moves D-pad focus between the icons, the grid and the activity's menu_jogos view. onCreateView
 * inflates the layout and sets up focus and key handling. It then starts a background thread that
 * reads competitions and games from the database, keeps the games whose start falls within the
 * current local day, and posts that list to the adapter on the UI thread. The league-name map
 * starts empty, is handed to the adapter, and is filled by that thread before the list is posted.
 * onResume stops the shared ExoPlayerManager player each time the screen becomes visible.
 */
package com.example.unitv.ui.jogos;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.FootballCompetition;
import com.example.unitv.model.FootballGame;
import com.example.unitv.ui.JogosActivity;
import com.example.unitv.ui.components.players.ExoPlayerManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class JogosFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_jogos, container, false);
        
        // Configurar elementos focáveis
        setupFocusableElements(view);

        // Clicking the first icon opens JogosActivity; its zoom-on-focus and Right-key handling
        // come from setupFocusableElements above.
        ImageView imageView14 = view.findViewById(R.id.imageView14);
        imageView14.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), JogosActivity.class);
            startActivity(intent);
        });

        // Configurar RecyclerView de jogos
        VerticalGridView gamesGridView = view.findViewById(R.id.gamesGridView);
        // The adapter receives this same map instance, which the loader thread fills later. The
        // adapter therefore starts with no league names and has them by the time updateGames
        // delivers the list.
        Map<Integer, String> leagueNames = new HashMap<>();
        // Starts with an empty list so the grid can be attached at once, before any data has
        // loaded.
        FootballGamesAdapter adapter = new FootballGamesAdapter(new ArrayList<>(), leagueNames, null);
        gamesGridView.setAdapter(adapter);
        
        gamesGridView.setNumColumns(1);
        gamesGridView.setFocusable(true);
        gamesGridView.setHasFixedSize(true);
        gamesGridView.setItemSpacing(8);
        
        // Configurar navegação por teclas nos itens selecionados
        gamesGridView.setOnChildViewHolderSelectedListener(new OnChildViewHolderSelectedListener() {
            @Override
            public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
                if (child != null) {
                    // A key listener is attached to each item view as it becomes selected, and it
                    // captures that selection's position. Selecting a recycled view again replaces
                    // the listener, so the position tested stays current.
                    child.itemView.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            // Se está no primeiro item, voltar para o menu
                            if (position == 0) {
                                // Up on row 0 hands focus to the activity's menu_jogos view. If
                                // that view is not found, the method falls through to false and
                                // the grid handles the key normally.
                                View menuFutebol = requireActivity().findViewById(R.id.menu_jogos);
                                if (menuFutebol != null) {
                                    menuFutebol.requestFocus();
                                    return true;
                                }
                            }
                        }
                        // Returning false for every other key leaves the grid's own navigation in
                        // place.
                        return false;
                    });
                }
            }
        });
        
        // Database reads run off the main thread. If the fragment has detached meanwhile,
        // requireContext and requireActivity throw, and the outer catch prints the stack trace
        // instead of letting the thread die with the exception.
        new Thread(() -> {
            try {
                AppDatabase db = DatabaseManager.getInstance(requireContext()).getDatabase();
                
                // Carregar competições para mapear nomes das ligas
                List<FootballCompetition> competitions = db.footballCompetitionDao().getAllCompetitions();
                // Cleared before refilling, so the map holds exactly the competition ids and names
                // currently in the table.
                leagueNames.clear();
                for (FootballCompetition comp : competitions) {
                    leagueNames.put(comp.getId(), comp.getName());
                }
                
                // Calcular início e fim do dia atual
                Calendar calendar = Calendar.getInstance();
                
                // Início do dia (00:00:00.000)
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // Example: at 15:42 local time the calendar now reads 00:00:00.000 of the same
                // day. The same instance is then moved to 23:59:59.999 below, so both bounds fall
                // on one date and the check is inclusive at both ends.
                long startOfDayMillis = calendar.getTimeInMillis();
                
                // Fim do dia (23:59:59.999)
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                calendar.set(Calendar.MILLISECOND, 999);
                // Both bounds are in epoch milliseconds, the same unit Date.getTime returns for
                // each game below.
                long endOfDayMillis = calendar.getTimeInMillis();
                
                // Carregar todos os jogos e filtrar por data atual
                List<FootballGame> allGames = db.footballGameDao().getAllGames();
                
                // Filtrar jogos que começam hoje
                List<FootballGame> todayGames = new ArrayList<>();
                // The XXX pattern reads an offset such as +01:00 or Z. Each parsed Date is
                // therefore an absolute instant and compares correctly with the local-day bounds
                // even when the stored time uses another zone. One formatter serves the whole loop
                // because only this thread uses it.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());
                
                for (FootballGame game : allGames) {
                    try {
                        // Games with no start time are skipped. A string that fails to parse
                        // throws, and the catch is per game, so one bad row does not stop the
                        // rest.
                        if (game.getStartTime() != null) {
                            Date gameStartDate = sdf.parse(game.getStartTime());
                            if (gameStartDate != null) {
                                long gameStartMillis = gameStartDate.getTime();
                                
                                // Verificar se o jogo está entre o início e fim do dia atual
                                if (gameStartMillis >= startOfDayMillis && gameStartMillis <= endOfDayMillis) {
                                    todayGames.add(game);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Ignorar jogos com datas inválidas
                    }
                }
                
                // Adapter changes must happen on the main thread, so the filtered list is posted
                // there. It is empty when no game starts today.
                requireActivity().runOnUiThread(() -> {
                    adapter.updateGames(todayGames);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        
        return view;
    }
    
    /**
     * Gives each of the three icons (imageView14, imageView18 and imageView19) the same treatment.
     * Each becomes focusable, grows to 110% over 200 ms while focused, and sends D-pad Right into
     * the games grid. An icon missing from the layout is skipped.
     */
    private void setupFocusableElements(View view) {
        // Configurar ImageView14 (primeiro ícone)
        View imageView14 = view.findViewById(R.id.imageView14);
        if (imageView14 != null) {
            imageView14.setFocusable(true);
            imageView14.setFocusableInTouchMode(true);
            
            imageView14.setOnFocusChangeListener((v, hasFocus) -> {
                float scale = hasFocus ? 1.1f : 1.0f;
                v.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(200)
                        .start();
            });
            
            imageView14.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // DPAD Right no primeiro ícone leva para a lista de jogos
                    VerticalGridView gamesGridView = view.findViewById(R.id.gamesGridView);
                    // The grid takes focus only once it has child views, that is, after games have
                    // loaded and been laid out. With an empty grid the key is not consumed, and
                    // the default focus search decides where Right goes.
                    if (gamesGridView != null && gamesGridView.getChildCount() > 0) {
                        gamesGridView.requestFocus();
                        return true;
                    }
                }
                return false;
            });
        }
        
        // Configurar ImageView18 (segundo ícone)
        View imageView18 = view.findViewById(R.id.imageView18);
        if (imageView18 != null) {
            imageView18.setFocusable(true);
            imageView18.setFocusableInTouchMode(true);
            
            imageView18.setOnFocusChangeListener((v, hasFocus) -> {
                float scale = hasFocus ? 1.1f : 1.0f;
                v.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(200)
                        .start();
            });
            
            imageView18.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // DPAD Right no segundo ícone leva para a lista de jogos
                    VerticalGridView gamesGridView = view.findViewById(R.id.gamesGridView);
                    // Same guard as for the first icon: with no rows laid out, the key falls
                    // through to default handling.
                    if (gamesGridView != null && gamesGridView.getChildCount() > 0) {
                        gamesGridView.requestFocus();
                        return true;
                    }
                }
                return false;
            });
        }
        
        // Configurar ImageView19 (terceiro ícone)
        View imageView19 = view.findViewById(R.id.imageView19);
        if (imageView19 != null) {
            imageView19.setFocusable(true);
            imageView19.setFocusableInTouchMode(true);
            
            imageView19.setOnFocusChangeListener((v, hasFocus) -> {
                float scale = hasFocus ? 1.1f : 1.0f;
                v.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(200)
                        .start();
            });
            
            imageView19.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // DPAD Right no terceiro ícone leva para a lista de jogos
                    VerticalGridView gamesGridView = view.findViewById(R.id.gamesGridView);
                    // Same guard as for the other icons.
                    if (gamesGridView != null && gamesGridView.getChildCount() > 0) {
                        gamesGridView.requestFocus();
                        return true;
                    }
                }
                return false;
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time this screen resumes, the shared player is stopped and then its onStop is
        // called, so playback started elsewhere does not continue behind the games list.
        ExoPlayerManager manager = ExoPlayerManager.getInstance(getContext());
        manager.stop();
        manager.onStop();
    }
}
