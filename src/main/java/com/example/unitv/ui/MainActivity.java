/*
 * Runs the TV-style main screen. A horizontal top menu swaps fragments in one container as D-pad
 * focus moves across it, using a slide or fade animation. Header icons send focus back down to the
 * active menu, and a PIN modal gates an adult catalogue. onCreate wires the shared player,
 * preloads home content, builds the PIN modal, schedules update and native-library checks on the
 * shared Handler, then attaches the menu listeners and marks index 4 as active. Menu focus flows
 * through setMenuFocusListener into showFragment and setActiveMenu, which keep activeMenuIndex,
 * currentActiveMenuId and the menu colours in step. onDestroy drops pending Handler work and
 * releases listeners, observers and managers.
 */
package com.example.unitv.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Tracks;

import com.example.unitv.MyLifecycleObserver;
import com.example.unitv.R;
import com.example.unitv.repository.HomeContentRepository;
import com.example.unitv.ui.components.players.ExoPlayerManager;
import com.example.unitv.ui.components.players.PlayerListener;
import com.example.unitv.ui.explorar.ExplorarFragment;
import com.example.unitv.ui.highlights.HighlightsFragment;
import com.example.unitv.ui.home.HomeFragment;
import com.example.unitv.ui.jogos.JogosFragment;
import com.example.unitv.ui.kids.KidsFragment;
import com.example.unitv.ui.movies.MoviesFragment;
import com.example.unitv.ui.movies.VodTodosActivity;
import com.example.unitv.ui.series.SeriesFragment;
import com.example.unitv.util.FirebaseManager;
import com.example.unitv.util.NativeSecurityManager;
import com.example.unitv.util.ParentalControlManager;
import com.example.unitv.util.SecurityTestActivity;
import com.example.unitv.util.UpdateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as MainActivityCallbacks so fragments can hand focus back to the top menu, and as the
 * foreground listener of its own MyLifecycleObserver so focus is restored when the app returns.
 */
public class MainActivity extends BaseActivity implements MainActivityCallbacks, MyLifecycleObserver.OnAppForegroundListener {
    private static final String TAG = "MainActivity";
    /**
     * The position of each id is the menu index used everywhere else. onCreate passes the same
     * literal positions (0 for Destaques up to 6 for Explorar) to setMenuFocusListener, and
     * setActiveMenu and updateMenuColors index this array with them. Reordering it without
     * changing those literals would highlight the wrong item.
     */
    private final int[] menuOrder = {
            R.id.menu_destaques,
            R.id.menu_filmes,
            R.id.menu_series,
            R.id.menu_kids,
            R.id.menu_tv,
            R.id.menu_jogos,
            R.id.menu_explorar
    };
    /**
     * Index of the menu item that last gained focus. Subtracting it from the newly focused index
     * gives the slide direction. It starts at 0 even though TV is marked active, so a first focus
     * on Filmes gives direction 1.
     */
    private int lastMenuIndex = 0;
    /**
     * updateMenuColors reads menuOrder[activeMenuIndex] without a bounds check, so this must stay
     * within 0..6. Every call shown passes a literal in that range.
     */
    private int activeMenuIndex = 4; // "Assistir TV" ativo por padrão
    /**
     * Shared player singleton, stopped by showFragment before each fragment swap and by the second
     * back press before the process is killed.
     */
    private ExoPlayerManager exoPlayerManager;
    /**
     * Stays null when the layout has no wifi_indicator view, which is why onResume and onPause
     * check it before use.
     */
    private WiFiIndicatorManager wifiIndicatorManager;
    private ParentalControlManager parentalControlManager;
    private UpdateManager updateManager;
    private MyLifecycleObserver lifecycleObserver;
    
    // UI Elements do modal de controle parental
    private View modalParental;
    /**
     * These are filled by initializeParentalControl and may each be null if the layout lacks the
     * view. The methods that touch them check for null, except for the title.
     */
    private TextView parentalModalTitle, btnSimModalParental, btnNaoModalParental;
    /**
     * Field order matters: getPinFromEditTexts concatenates in this order, and auto-advance and
     * delete-back move along it.
     */
    private EditText pinDigit1, pinDigit2, pinDigit3, pinDigit4;
    
    // Estado do PIN
    private String firstPin = "";
    /**
     * True only between a first complete entry and its repetition while no PIN is stored yet.
     * handlePinConfirmation uses it to tell "choose a PIN" from "repeat the PIN".
     */
    private boolean isConfirmingPin = false;
    /**
     * Set when the modal opens for entry and cleared when it closes.
     */
    private boolean isEnteringPin = false;
    
    // Referências para gerenciamento de memória
    private final List<TextWatcher> textWatchers = new ArrayList<>();
    
    // Controle de backpress duplo
    private boolean backPressedOnce = false;
    /**
     * Created on the thread that constructs the activity, so every delayed task posted here runs
     * on the UI thread. These are the back-press reset, the remaining-content preload, the update
     * check, the security test, the PIN auto-confirm and the foreground refocus. onDestroy sets it
     * to null, so each later post checks it first.
     */
    private Handler handler = new Handler();
    /**
     * Posted 2000 ms after a first back press. It reopens the window in which a second press
     * exits.
     */
    private final Runnable resetBackPressed = new Runnable() {
        @Override
        public void run() {
            backPressedOnce = false;
        }
    };
    
    // ID do menu atualmente ativo
    private int currentActiveMenuId = R.id.menu_tv; // Padrão: "Assistir TV"
    
    /**
     * Only the "tv" target does anything: it returns focus to the top menu. Any other string falls
     * through the switch unchanged. A null string would throw a NullPointerException, because
     * Java's switch on a String dereferences it.
     */
    @Override
    public void onGoToMenu(String menuTarget) {
        switch (menuTarget) {
            case "tv":
                focusActiveMenu();
                break;
        }
    }

    /**
     * Only logs the request, so fragments may call it without any focus change.
     */
    @Override
    public void focusMenuFromFragment(String fragmentType, String elementId) {
        // Método opcional para implementar navegação avançada
        // Por enquanto, apenas garantimos que não cause erro
        Log.d(TAG, "focusMenuFromFragment called: " + fragmentType + " - " + elementId);
    }

    /**
     * Order matters here. setContentView must come before the initializers that look up views, and
     * exoPlayerManager must be set before any showFragment call, since showFragment stops it. The
     * Handler already exists from field initialization, so the delayed posts made by the
     * initializers are scheduled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Immersive-sticky mode hides the status and navigation bars, and the layout flags let
        // content draw in the space they would take.
        getWindow().getDecorView().setSystemUiVisibility(
                                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
        setContentView(R.layout.activity_main);
        inicializarWiFiIndicator();
        
        FirebaseManager.logScreenView("MainActivity", "MainActivity");
        // Inicializar ExoPlayerManager
        exoPlayerManager = ExoPlayerManager.getInstance(this);
        // Every callback is empty; the listener is registered only so the manager has one set.
        exoPlayerManager.setPlayerListener(new PlayerListener() {
            @Override
            public void onReady() {}
            @Override
            public void onBuffering() {}
            @Override
            public void onEnded() {}
            @Override
            public void onIdle() {}
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {}
            @Override
            public void onPlayerError(PlaybackException error) {}
            @Override
            public void onTracksChanged(Tracks tracks) {}
            @Override
            public void onBandwidthChanged(long bitrateEstimate) {}
        });
        
        // Carregar o fragmento de Home por padrão
        if (savedInstanceState == null) {
            // Direction 0 selects the fade animation. The fragment is added only on a fresh start,
            // because after recreation the FragmentManager restores what was showing.
            showFragment(new HomeFragment(this), 0);
        }
        
        // Pre-carregar cache de conteúdo da home
        preloadHomeContentCache();
        
        // Inicializar controle parental
        initializeParentalControl();
        
        // Inicializar UpdateManager
        initializeUpdateManager();
        
        // Inicializar NativeSecurityManager para testes de segurança
        initializeNativeSecurityManager();
        
        // Inicializar MyLifecycleObserver para gerenciar ciclo de vida da aplicação
        initializeLifecycleObserver();
        
        // Destaques
        View menuDestaques = findViewById(R.id.menu_destaques);
        // Each menu item is guarded, so a layout missing an item just skips its listeners.
        if (menuDestaques != null) {
            menuDestaques.setOnClickListener(v -> showFragment(new HighlightsFragment(), 0));
            // The click creates a new fragment each time, while the focus listener keeps the
            // single instance created on this line and passes it to showFragment on every focus
            // gain.
            setMenuFocusListener(menuDestaques, 0, new HighlightsFragment());
        }
        // Filmes
        View menuFilmes = findViewById(R.id.menu_filmes);
        if (menuFilmes != null) {
            menuFilmes.setOnClickListener(v -> showFragment(new MoviesFragment(), 0));
            setMenuFocusListener(menuFilmes, 1, new MoviesFragment());
        }
        // Séries
        View menuSeries = findViewById(R.id.menu_series);
        if (menuSeries != null) {
            menuSeries.setOnClickListener(v -> showFragment(new SeriesFragment(), 0));
            setMenuFocusListener(menuSeries, 2, new SeriesFragment());
        }
        // Kids
        View menuKids = findViewById(R.id.menu_kids);
        if (menuKids != null) {
            menuKids.setOnClickListener(v -> showFragment(new KidsFragment(), 0));
            setMenuFocusListener(menuKids, 3, new KidsFragment());
        }
        // Jogos
        View menuJogos = findViewById(R.id.menu_jogos);
        if (menuJogos != null) {
            menuJogos.setOnClickListener(v -> showFragment(new JogosFragment(), 0));
            // Jogos is index 5, not 4, because menuOrder puts TV at position 4.
            setMenuFocusListener(menuJogos, 5, new JogosFragment());
        }
        // Explorar
        View menuExplorar = findViewById(R.id.menu_explorar);
        if (menuExplorar != null) {
            menuExplorar.setOnClickListener(v -> showFragment(new ExplorarFragment(), 0));
            setMenuFocusListener(menuExplorar, 6, new ExplorarFragment());
        }
        // Assistir TV
        View menuTv = findViewById(R.id.menu_tv);
        if (menuTv != null) {
            menuTv.setOnClickListener(v -> {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                if (currentFragment instanceof HomeFragment) {
                } else {
                }
            });
            // Index 4 matches R.id.menu_tv in menuOrder. The HomeFragment receives this activity
            // so it can call back through MainActivityCallbacks.
            setMenuFocusListener(menuTv, 4, new HomeFragment(this));
            // Seta para baixo leva o foco à lista de canais
            menuTv.setOnKeyListener((v, keyCode, event) -> {
                // Acting only on ACTION_DOWN handles each press once, not again on key up.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
                        // Returning true consumes the press so the default focus search does not
                        // also move focus. For any other fragment, false leaves normal D-pad
                        // navigation in place.
                        if (currentFragment instanceof HomeFragment) {
                            ((HomeFragment) currentFragment).focusOnChannelList();
                            return true;
                        }
                    }
                }
                return false;
            });
        }
        // Marks TV as selected and coloured without moving focus or touching lastMenuIndex.
        setActiveMenu(4); // Assistir TV
        // Ícones do header: setas para baixo funcionam consistentemente
        setupHeaderIconsNavigation();
        
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // Apenas registrar para debug
        Log.d(TAG, "onWindowFocusChanged: " + hasFocus);
    }

    /**
     * On focus gain this swaps the fragment, records the index and marks it active, then enlarges
     * and bolds the label to 26sp. On focus loss the label returns to normal 24sp. Because
     * showFragment returns early when a fragment of the same class is already shown, focusing the
     * current item again causes no swap.
     */
    private void setMenuFocusListener(View menuItem, int menuIndex, Fragment fragment) {
        menuItem.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // For example, moving from Séries (2) to Jogos (5) gives 3, so the new screen
                // slides in from the right. Going back from 5 to 2 gives -3, so it slides in from
                // the left.
                int direction = menuIndex - lastMenuIndex;
                showFragment(fragment, direction);
                lastMenuIndex = menuIndex;
                setActiveMenu(menuIndex);
                
                // Destaca a pílula com tamanho 26sp
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    textView.setTypeface(null, android.graphics.Typeface.BOLD);
                    textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 26f);
                }
            } else {
                // Desfoca a pílula com tamanho 24sp
                if (v instanceof TextView) {
                    TextView textView = (TextView) v;
                    textView.setTypeface(null, android.graphics.Typeface.NORMAL);
                    textView.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 24f);
                }
            }
        });
    }

    /**
     * Sets the selected state on exactly the item at this position and clears it on the others.
     * The range check keeps currentActiveMenuId unchanged for an out-of-range index.
     */
    private void setActiveMenu(int index) {
        activeMenuIndex = index;
        for (int i = 0; i < menuOrder.length; i++) {
            View item = findViewById(menuOrder[i]);
            if (item != null) {
                item.setSelected(i == index);
            }
        }
        
        // Atualizar a variável global com o ID do menu ativo
        if (index >= 0 && index < menuOrder.length) {
            currentActiveMenuId = menuOrder[index];
        }
        
        // Atualizar cores dos menus
        updateMenuColors();
    }
    
    /**
     * Compares each id with menuOrder[activeMenuIndex], so only the active item gets the selected
     * colour and the rest turn white. The local id list holds the same seven ids as menuOrder.
     */
    private void updateMenuColors() {
        // Lista de todos os IDs de menu
        int[] menuIds = {R.id.menu_destaques, R.id.menu_filmes, R.id.menu_series, 
                        R.id.menu_kids, R.id.menu_tv, R.id.menu_jogos, R.id.menu_explorar};
        
        int menuSelectedColor = getResources().getColor(R.color.menu_selected_color);
        int whiteColor = getResources().getColor(R.color.white);
        
        for (int menuId : menuIds) {
            View menuItem = findViewById(menuId);
            if (menuItem != null && menuItem instanceof TextView) {
                TextView textView = (TextView) menuItem;
                
                // Se este é o menu atualmente ativo, definir cor para menu selecionado
                if (menuOrder[activeMenuIndex] == menuId) {
                    textView.setTextColor(menuSelectedColor);
                } else {
                    // Caso contrário, definir cor para branco
                    textView.setTextColor(whiteColor);
                }
            }
        }
    }

    /**
     * When HomeFragment is showing, focus always goes to TV, whatever activeMenuIndex holds.
     * Otherwise it goes to the item at activeMenuIndex. The focus gain fires setMenuFocusListener,
     * which skips the swap when the same fragment class is already shown.
     */
    private void focusActiveMenu() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (currentFragment instanceof HomeFragment) {
            View menuTv = findViewById(R.id.menu_tv);
            if (menuTv != null) menuTv.requestFocus();
        } else if (activeMenuIndex >= 0 && activeMenuIndex < menuOrder.length) {
            View activeMenu = findViewById(menuOrder[activeMenuIndex]);
            if (activeMenu != null) activeMenu.requestFocus();
        }
    }

    // Ícones do header: setas para baixo funcionam consistentemente
    private void setupHeaderIconsNavigation() {
        // Down on any of these icons is consumed and focus goes to the active menu item, so the
        // result does not depend on the layout's default focus search.
        int[] headerIconIds = {
                R.id.search_icon_home,
                R.id.filter_icon_home,
                R.id.filter_icon_home2,
                R.id.nitification_icon_home, // nitification_icon_home é notificação
                R.id.profile_icon_home
        };
        for (int id : headerIconIds) {
            View icon = findViewById(id);
            if (icon != null) {
                icon.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            focusActiveMenu();
                            return true;
                        }
                    }
                    return false;
                });
            }
        }
    }

    /**
     * Returns early if a fragment of the same class is already in the container. Otherwise it
     * stops the player, logs an analytics screen view named after the fragment class, and picks
     * animations from the sign of direction. It then replaces the container's content and adds a
     * back-stack entry.
     */
    private void showFragment(Fragment fragment, int direction) {
        // Verificar se o fragment atual é do mesmo tipo antes de trocar
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Exact class equality is used, not instanceof, so a subclass counts as a different screen
        // and is swapped in.
        if (currentFragment != null && currentFragment.getClass().equals(fragment.getClass())) {
            Log.d(TAG, "Fragment do mesmo tipo já está visível, não trocando: " + fragment.getClass().getSimpleName());
            return;
        }
        
        // Forçar parada do player ExoPlayer quando trocar de fragmento
        exoPlayerManager.stop();
        // The player is stopped before the swap, so no stream from the old screen keeps playing
        // under the new one.
        exoPlayerManager.onStop();

        Log.d(TAG, "Trocando fragment de " + (currentFragment != null ? currentFragment.getClass().getSimpleName() : "null") + " para " + fragment.getClass().getSimpleName());
        
        // Log screen view para Firebase Analytics
        String screenName = fragment.getClass().getSimpleName();
        FirebaseManager.logScreenView(screenName, screenName);
        
        int enter, exit, popEnter, popExit;
        // The pop animations mirror the forward ones, so popping this entry plays the opposite
        // slide.
        if (direction > 0) {
            enter = R.anim.slide_in_right;
            exit = R.anim.slide_out_left;
            popEnter = R.anim.slide_in_left;
            popExit = R.anim.slide_out_right;
        } else if (direction < 0) {
            enter = R.anim.slide_in_left;
            exit = R.anim.slide_out_right;
            popEnter = R.anim.slide_in_right;
            popExit = R.anim.slide_out_left;
        } else {
            enter = android.R.anim.fade_in;
            exit = android.R.anim.fade_out;
            popEnter = android.R.anim.fade_in;
            popExit = android.R.anim.fade_out;
        }
        
        // commitAllowingStateLoss lets a swap triggered after onSaveInstanceState go through
        // instead of throwing, at the cost of that transaction not being in the saved state.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(enter, exit, popEnter, popExit)
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
    
    /**
     * A visible PIN modal takes the first back press and only closes. Otherwise exit takes two
     * presses within 2000 ms. For example, presses at 0 s and 1.5 s end the process, while a
     * second press at 2.5 s finds the flag reset and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        // Verificar se o modal parental está aberto
        if (modalParental != null && modalParental.getVisibility() == View.VISIBLE) {
            hideParentalModal();
            return;
        }

        // Lógica do botão de voltar duplo
        if (backPressedOnce) {
            // Cancels the pending reset before exiting.
            handler.removeCallbacks(resetBackPressed);
            exoPlayerManager.stop();
            exoPlayerManager.onStop();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            return;
        }
        this.backPressedOnce = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
        handler.postDelayed(resetBackPressed, 2000);
    }

    /**
     * Must run after setContentView, since it looks up the indicator view.
     */
    private void inicializarWiFiIndicator() {
        ImageView wifiImageView = findViewById(R.id.wifi_indicator);
        if (wifiImageView != null) {
            wifiIndicatorManager = new WiFiIndicatorManager(this, wifiImageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Monitoring runs only while the activity is resumed. It is started here and stopped in
        // onPause.
        if (wifiIndicatorManager != null) wifiIndicatorManager.startMonitoring();
    }

    
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: Stopping WiFi monitoring and forcing player stop");
        if (wifiIndicatorManager != null) wifiIndicatorManager.stopMonitoring();
    }
    
    /**
     * Each step checks its reference before use, so a reference that was never set does not stop
     * the rest of the cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        Log.d(TAG, "onDestroy: Ensuring all players are stopped");
        
        // Limpar handlers para evitar vazamentos
        if (handler != null) {
            // Passing null removes every pending runnable and message on this Handler, including
            // the delayed preload, update check, security test, PIN auto-confirm and refocus.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        
        // Limpar referências do modal parental
        if (modalParental != null) {
            // The watchers are detached while the field references still exist, since removal
            // needs them.
            removeTextWatchersFromEditTexts();
            modalParental = null;
            parentalModalTitle = null;
            pinDigit1 = null;
            pinDigit2 = null;
            pinDigit3 = null;
            pinDigit4 = null;
            btnSimModalParental = null;
            btnNaoModalParental = null;
        }
        
        // Limpar referências do parentalControlManager
        parentalControlManager = null;
        
        // Ensure the HomeFragment player is stopped when the whole activity is destroyed
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Stops the home player directly, since destroying the activity does not go through
        // showFragment.
        if (currentFragment instanceof HomeFragment) {
            HomeFragment homeFragment = (HomeFragment) currentFragment;
            homeFragment.forceStopPlayer();
        }
        
        // Clean up home content cache to prevent memory leaks
        try {
            // Any exception is logged and swallowed so the update manager and lifecycle observer
            // below are still released.
            HomeContentRepository repository = HomeContentRepository.getInstance(this);
            repository.destroy();
            Log.d(TAG, "Home content cache cleaned up");
        } catch (Exception e) {
            Log.w(TAG, "Could not clean up home content cache", e);
        }
        
        // Limpar UpdateManager para evitar vazamentos
        if (updateManager != null) {
            updateManager.cleanup();
            updateManager = null;
            Log.d(TAG, "UpdateManager cleaned up");
        }
        
        // Limpar MyLifecycleObserver para evitar vazamentos
        if (lifecycleObserver != null) {
            getLifecycle().removeObserver(lifecycleObserver);
            lifecycleObserver = null;
            Log.d(TAG, "LifecycleObserver cleaned up");
        }
    }

    /**
     * Registers on this activity's lifecycle and sets this activity as the observer's foreground
     * listener, so onAppReturnedToForeground is called back from it.
     */
    private void initializeLifecycleObserver() {
        lifecycleObserver = new MyLifecycleObserver();
        lifecycleObserver.setOnAppForegroundListener(this);
        getLifecycle().addObserver(lifecycleObserver);
        Log.d(TAG, "LifecycleObserver inicializado e registrado");
    }
    
    @Override
    public void onAppReturnedToForeground() {
        Log.d(TAG, "App retornou ao foreground - executando ações de recuperação");
        
        // Garantir que o menu ativo tenha foco quando o app voltar
        if (handler != null) {
            // Focus is requested on the Handler 100 ms later rather than at once. A null Handler,
            // after onDestroy, skips it.
            handler.postDelayed(() -> {
                focusActiveMenu();
            }, 100);
        }
        
        androidx.fragment.app.Fragment currentFragment = getSupportFragmentManager()
            .findFragmentById(R.id.fragmentContainer);
        
        // Only logs; no action is taken for the home screen here.
        if (currentFragment instanceof HomeFragment) {
            Log.d(TAG, "HomeFragment detectado - app retornou ao foreground");
        }
    }

    
    /**
     * ============================================================
     * MÉTODOS DO CONTROLE PARENTAL
     * ============================================================
     */
    
    private void removeTextWatchersFromEditTexts() {
        // Watchers and fields are paired by position, and the loop stops at the shorter of the
        // two. The list is emptied afterwards so a later setup starts from index 0.
        EditText[] editTexts = {
            pinDigit1, pinDigit2, pinDigit3, pinDigit4
        };
        for (int i = 0; i < editTexts.length && i < textWatchers.size(); i++) {
            if (editTexts[i] != null && textWatchers.get(i) != null) {
                editTexts[i].removeTextChangedListener(textWatchers.get(i));
            }
        }
        textWatchers.clear();
    }
    
    /**
     * Channels are requested at once, and the rest of the home content is requested 800 ms later
     * on the Handler. If the Handler were null only the channels would load.
     */
    private void preloadHomeContentCache() {
        Log.d(TAG, "Starting PRIORITY home content cache preload (channels first)");
        
        HomeContentRepository repository = HomeContentRepository.getInstance(this);
        
        // Carregar APENAS canais primeiro (prioridade alta)
        repository.preloadChannelsOnly();
        
        // Carregar o restante do conteúdo após um delay
        if (handler != null) {
            handler.postDelayed(() -> {
                repository.preloadRemainingContent();
                Log.d(TAG, "Scheduled remaining content preload after channels");
            }, 800);
        }
    }

    /**
     * Intercepta eventos de tecla para navegação D-pad correta
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up presses go first to HomeFragment.handleUpKeyPressed. Only when it returns false, or
        // another fragment is showing, does the default handling run.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (currentFragment instanceof HomeFragment) {
                HomeFragment homeFragment = (HomeFragment) currentFragment;
                if (homeFragment.handleUpKeyPressed()) {
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Inicializa o UpdateManager para verificar atualizações
     */
    private void initializeUpdateManager() {
        // The check runs 3000 ms after creation and re-checks updateManager, which onDestroy sets
        // to null. If the constructor throws, the error is logged and no check is scheduled.
        try {
            updateManager = new UpdateManager(this);
            
            // Verificar atualizações após um pequeno delay
            if (handler != null) {
                handler.postDelayed(() -> {
                    if (updateManager != null) {
                        updateManager.checkForUpdates();
                        Log.d(TAG, "Verificação de atualizações iniciada");
                    }
                }, 3000); // 3 segundos de delay
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Erro ao inicializar UpdateManager", e);
        }
    }
    
    /**
     * Inicializa o controle parental e seus listeners
     */
    private void initializeParentalControl() {
        // Must run after setContentView. It looks up the modal views, hides the modal, and wires
        // Sim to confirm the PIN and Não to close the modal.
        parentalControlManager = new ParentalControlManager(this);
        
        // Inicializar UI elements
        modalParental = findViewById(R.id.modal_parental);
        // The digit order comes from this mapping, not from the id suffixes: the fourth digit is
        // editTextText2.
        parentalModalTitle = findViewById(R.id.textView30); // Título do modal
        pinDigit1 = findViewById(R.id.editTextText3); // PIN digit 1
        pinDigit2 = findViewById(R.id.editTextText4); // PIN digit 2
        pinDigit3 = findViewById(R.id.editTextText5); // PIN digit 3
        pinDigit4 = findViewById(R.id.editTextText2); // PIN digit 4
        btnSimModalParental = findViewById(R.id.btn_sim_modal_parental);
        btnNaoModalParental = findViewById(R.id.btn_nao_modal_parental);
        
        // Ocultar modal por padrão
        if (modalParental != null) {
            modalParental.setVisibility(View.GONE);
        }
        
        // Configurar listeners dos botões
        if (btnSimModalParental != null) {
            btnSimModalParental.setOnClickListener(v -> handlePinConfirmation());
            // Tornar focável para navegação D-pad
            btnSimModalParental.setFocusable(true);
        }
        
        if (btnNaoModalParental != null) {
            btnNaoModalParental.setOnClickListener(v -> hideParentalModal());
            // Tornar focável para navegação D-pad
            btnNaoModalParental.setFocusable(true);
        }
        
        // Configurar listeners dos EditTexts para PIN
        setupPinEditTexts();
    }
    
    /**
     * Each non-null field gets a watcher and a key listener. The watcher keeps one character,
     * moves focus forward and auto-confirms on the last field. The key listener moves focus back
     * when delete is pressed on an empty field.
     */
    private void setupPinEditTexts() {
        EditText[] pinFields = {pinDigit1, pinDigit2, pinDigit3, pinDigit4};
        
        for (int i = 0; i < pinFields.length; i++) {
            EditText currentEditText = pinFields[i];
            if (currentEditText != null) {
                final int currentIndex = i;
                
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // setText below fires onTextChanged again with length 1, which then
                        // advances focus. Pasting "57" into the first field leaves "5" there and
                        // moves focus to the second field.
                        if (s.length() > 1) {
                            // Limitar a 1 caractere
                            currentEditText.setText(s.toString().substring(0, 1));
                            currentEditText.setSelection(1);
                        } else if (s.length() == 1) {
                            // Avançar automaticamente para o próximo campo
                            if (currentIndex < pinFields.length - 1) {
                                pinFields[currentIndex + 1].requestFocus();
                            } else {
                                // No último campo (editTextText2), confirmar o PIN automaticamente
                                if (getPinFromEditTexts().length() == 4) {
                                    if (handler != null) {
                                        handler.postDelayed(() -> {
                                            handlePinConfirmation();
                                        }, 300);
                                    }
                                }
                            }
                        }
                    }
                    
                    @Override
                    public void afterTextChanged(Editable s) {}
                };
                
                // Armazenar referência do watcher para remoção posterior
                textWatchers.add(watcher);
                currentEditText.addTextChangedListener(watcher);
                
                // Delete in a field that already holds a digit is not consumed, so the default
                // handling erases that digit.
                currentEditText.setOnKeyListener((v, keyCode, event) -> {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && 
                        keyCode == KeyEvent.KEYCODE_DEL && 
                        currentEditText.getText().toString().isEmpty() && 
                        currentIndex > 0) {
                        // Voltar para o campo anterior quando pressionar DELETE em campo vazio
                        pinFields[currentIndex - 1].requestFocus();
                        // Clearing the previous field makes its watcher see length 0, so focus
                        // stays where it was just moved.
                        pinFields[currentIndex - 1].setText("");
                        return true;
                    }
                    return false;
                });
            }
        }
    }
    
    /**
     * Mostra o modal de controle parental
     */
    public void showParentalModal() {
        // Public entry point for opening the gate. Each opening resets the PIN state and empties
        // the fields. The title shows "Senha:" when a PIN is stored and the sign-up prompt
        // otherwise. If the modal view was found, parentalControlManager and the title view are
        // used without a null check.
        if (modalParental == null) {
            Log.e(TAG, "Modal parental not found");
            return;
        }
        
        isEnteringPin = true;
        firstPin = "";
        isConfirmingPin = false;
        
        // Limpar campos PIN
        clearPinEditTexts();
        
        // Configurar título baseado no estado
        if (parentalControlManager.hasParentalPin()) {
            parentalModalTitle.setText("Senha:");
            parentalModalTitle.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            parentalModalTitle.setText("Cadastre um PIN de acesso adulto:");
            parentalModalTitle.setTextColor(getResources().getColor(android.R.color.white));
        }
        
        modalParental.setVisibility(View.VISIBLE);
        // Draws the modal above its siblings so it covers the current fragment.
        modalParental.bringToFront();
        
        // Focar no primeiro campo
        if (pinDigit1 != null) {
            pinDigit1.requestFocus();
        }
    }
    
    /**
     * Oculta o modal parental
     */
    private void hideParentalModal() {
        // Clears all PIN state as well as hiding the view, so the next opening begins again at the
        // first step.
        if (modalParental != null) {
            modalParental.setVisibility(View.GONE);
        }
        isEnteringPin = false;
        isConfirmingPin = false;
        firstPin = "";
        clearPinEditTexts();
    }
    
    /**
     * Setting empty text fires the watchers with length 0, which neither advance focus nor
     * confirm.
     */
    private void clearPinEditTexts() {
        if (pinDigit1 != null) pinDigit1.setText("");
        if (pinDigit2 != null) pinDigit2.setText("");
        if (pinDigit3 != null) pinDigit3.setText("");
        if (pinDigit4 != null) pinDigit4.setText("");
    }
    
    /**
     * Each field holds at most one character after the watcher trims it, so a length of 4 means
     * all four fields are filled. A null field is skipped, so the result is then shorter.
     */
    private String getPinFromEditTexts() {
        StringBuilder pin = new StringBuilder();
        if (pinDigit1 != null) pin.append(pinDigit1.getText().toString());
        if (pinDigit2 != null) pin.append(pinDigit2.getText().toString());
        if (pinDigit3 != null) pin.append(pinDigit3.getText().toString());
        if (pinDigit4 != null) pin.append(pinDigit4.getText().toString());
        return pin.toString();
    }
    
    /**
     * Anything shorter than four digits just moves focus to the first empty field. A stored PIN is
     * validated: a match closes the modal and opens the adult catalogue, and a mismatch shows an
     * error. Without a stored PIN, entries "1234" then "1234" save it and open the catalogue.
     * Entries "1234" then "1243" reset to the first step with a red title.
     */
    private void handlePinConfirmation() {
        String currentPin = getPinFromEditTexts();
        
        if (currentPin.length() != 4) {
            focusFirstEmptyField();
            return;
        }
        
        if (parentalControlManager.hasParentalPin()) {
            // Usuário já tem PIN, validar
            if (parentalControlManager.validatePin(currentPin)) {
                hideParentalModal();
                openAdultContent();
            } else {
                showPinError();
            }
        } else {
            // Usuário não tem PIN, criar novo
            if (!isConfirmingPin) {
                // Primeira vez, solicitar confirmação
                firstPin = currentPin;
                isConfirmingPin = true;
                parentalModalTitle.setText("Repita o PIN:");
                parentalModalTitle.setTextColor(getResources().getColor(android.R.color.white));
                clearPinEditTexts();
                if (pinDigit1 != null) {
                    pinDigit1.requestFocus();
                }
            } else {
                // Confirmar PIN
                if (firstPin.equals(currentPin)) {
                    parentalControlManager.saveParentalPin(currentPin);
                    hideParentalModal();
                    openAdultContent();
                } else {
                    // PINs não coincidem, recomeçar
                    firstPin = "";
                    isConfirmingPin = false;
                    parentalModalTitle.setText("PINs não coincidem. Cadastre um PIN de acesso adulto:");
                    parentalModalTitle.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                    clearPinEditTexts();
                    if (pinDigit1 != null) {
                        pinDigit1.requestFocus();
                    }
                }
            }
        }
    }
    
    /**
     * Leaves the modal open for another try. No attempts are counted here.
     */
    private void showPinError() {
        parentalModalTitle.setText("Senha incorreta:");
        parentalModalTitle.setTextColor(getResources().getColor(android.R.color.holo_red_light));
        clearPinEditTexts();
        if (pinDigit1 != null) {
            pinDigit1.requestFocus();
        }
    }
    
    /**
     * Focuses only the first empty field; for "1", "", "3", "" that is the second field.
     */
    private void focusFirstEmptyField() {
        EditText[] fields = {pinDigit1, pinDigit2, pinDigit3, pinDigit4};
        for (EditText field : fields) {
            if (field != null && field.getText().toString().isEmpty()) {
                field.requestFocus();
                break;
            }
        }
    }
    
    private void openAdultContent() {
        // The "content_type" extra set to "adult" selects which catalogue VodTodosActivity shows.
        Intent intent = new Intent(this, VodTodosActivity.class);
        intent.putExtra("content_type", "adult");
        startActivity(intent);
    }
    
    /**
     * Inicializa o NativeSecurityManager para testes de segurança
     */
    private void initializeNativeSecurityManager() {
        // Logs whether the native library loaded, then after 2000 ms runs the quick test only if
        // it did. Any exception while getting the instance is logged and creation goes on.
        try {
            NativeSecurityManager securityManager = NativeSecurityManager.getInstance();
            Log.i(TAG, "Sistema de segurança nativo inicializado. Biblioteca carregada: " + 
                  securityManager.isNativeLibraryLoaded());
            
            // Log detalhado sobre o status da biblioteca nativa
            Log.i(TAG, "📱 Info detalhada da biblioteca nativa:");
            Log.i(TAG, securityManager.getLibraryLoadInfo());
            
            // Executar teste automático após um pequeno delay
            if (handler != null) {
                handler.postDelayed(() -> {
                    if (securityManager.isNativeLibraryLoaded()) {
                        SecurityTestActivity.runQuickTest(this);
                    } else {
                        Log.w(TAG, "Biblioteca nativa não carregada, usando métodos fallback");
                    }
                }, 2000);
            }
            
        } catch (Exception e) {
            Log.e(TAG, "Erro ao inicializar NativeSecurityManager", e);
        }
    }
}
