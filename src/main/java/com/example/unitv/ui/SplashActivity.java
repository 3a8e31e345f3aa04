/*
 * Splash screen that takes a username and password through an on-screen letter and digit keyboard,
 * authenticates through UnifiedAuthenticationManager, stores the result in IptvSettings and then
 * either opens MainActivity or runs WorkManager sync jobs first. onCreate wires the views and
 * keyboard, replaces the stored server URL with the native API URL when one exists, then goes
 * straight to proceedWithSync if already authenticated or leaves the login panel shown. Focus
 * stays on the keyboard buttons while currentFocusedEditText records which field receives typed
 * characters. The hasStartedMainActivity flag, set only on the UI thread, is checked on every path
 * that starts MainActivity, so it opens at most once per instance.
 */
package com.example.unitv.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.example.unitv.R;
import com.example.unitv.auth.AuthenticationCallback;
import com.example.unitv.auth.UnifiedAuthenticationManager;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.model.AuthenticationMiddleware;
import com.example.unitv.model.UserInfo;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.worker.PreloadChannelIconsWorker;
import com.example.unitv.worker.PreloadFragmentImagesWorker;
import com.example.unitv.worker.SyncEpgWorker;
import com.example.unitv.worker.SyncFootballWorker;
import com.example.unitv.worker.SyncScheduler;
import com.example.unitv.worker.SyncStreamsWorker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SplashActivity extends BaseActivity {

  // Constants for data storage
  private static final String PREF_LAST_SYNC_TIME = "last_sync_time";
  /**
   * 24 * 60 * 60 * 1000 = 86,400,000 ms, which is small enough that the int arithmetic does not
   * overflow before widening to long.
   */
  private static final long SYNC_INTERVAL_MS = 24 * 60 * 60 * 1000; // 24 hours

  // Authentication manager
  private UnifiedAuthenticationManager authManager;

  // UI elements
  private LinearLayout authenticationPanel;
  /**
   * The visibility of these containers, not of the EditTexts, decides which fields count as
   * visible for focus, navigation and submit logic.
   */
  private LinearLayout linearLayoutMacAddress;
  private LinearLayout linearLayoutActivationCode;
  private LinearLayout linearLayoutUsername;
  private LinearLayout linearLayoutPassword;

  private EditText etMacAddress;
  private EditText etActivationCode;
  private EditText etUsername;
  private EditText etPassword;

  /**
   * A plain View rather than a Button; its label is a separate TextView, and clicks and D-pad keys
   * both go through handleAuthenticateButtonClick.
   */
  private View btnAuthenticate;
  private TextView btnAuthenticateText;
  private View btnCancel;
  /**
   * Set to true just before startActivity on each launch path, and checked both in proceedWithSync
   * and again inside each launch branch.
   */
  private boolean hasStartedMainActivity = false; // Flag para controlar inicialização única

  // Keyboard input control
  private EditText currentFocusedEditText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // setContentView must come before initializeViews, because every findViewById there depends
      // on the inflated layout.
      setContentView(R.layout.activity_splash);

      // Inicializar views
      initializeViews();

      // Initialize authentication manager
      authManager = new UnifiedAuthenticationManager(this);

      // Set server URL from native code
      IptvSettings settings = new IptvSettings(this);
      // A non-empty native URL overwrites the stored server URL on every launch;
      // saveAuthenticationData may later replace it with the server from the response.
      String apiUrlFromNative = settings.getApiUrlFromNative();
      if (apiUrlFromNative != null && !apiUrlFromNative.isEmpty()) {
          settings.setServerUrl(apiUrlFromNative);
      }
      // The panel is made visible here even for an authenticated user; proceedWithSync hides it
      // again in that case.
      configureAuthenticationUI();
      initializeKeyboard();
      // An authenticated user skips the rest of onCreate, so the MAC step and the panel focus
      // logic below run only for users who still have to log in.
      if (authManager.isAuthenticated()) {
          proceedWithSync();
          return;
      }
      performMacAuthentication();
      showAuthenticationIfNeeded();
  }

  // Métodos de configuração inicial
  private void initializeViews() {
    authenticationPanel = findViewById(R.id.authentication_panel);
    linearLayoutMacAddress = findViewById(R.id.linear_layout_mac_address);
    linearLayoutActivationCode = findViewById(R.id.linear_layout_activation_code);
    linearLayoutUsername = findViewById(R.id.linear_layout_username);
    linearLayoutPassword = findViewById(R.id.linear_layout_password);

    etMacAddress = findViewById(R.id.et_mac_address);
    etActivationCode = findViewById(R.id.et_activation_code);
    etUsername = findViewById(R.id.et_username);
    etPassword = findViewById(R.id.et_password);

    btnAuthenticate = findViewById(R.id.btn_authenticate);
    btnAuthenticateText = findViewById(R.id.textView26);
    btnCancel = findViewById(R.id.btn_cancel);
    // Must run after the four EditTexts and both buttons are assigned, because it attaches
    // listeners directly to them.
    setupFocusNavigation();
    btnAuthenticate.setOnClickListener(v -> handleAuthenticateButtonClick());
    btnCancel.setOnClickListener(v -> clearAllEditTexts());

    // The backspace key is optional in the layout, so a missing view simply leaves backspace
    // without a handler.
    View backspaceButton = findViewById(R.id.backspace_btn_splash);
    if (backspaceButton != null) {
        backspaceButton.setOnClickListener(v -> handleBackspace());
    }

    // Configurar versão do app no textView17
    TextView versionText = findViewById(R.id.textView17);
    if (versionText != null) {
        try {
            // A lookup failure such as an unknown package name is caught below, and the label
            // falls back to "v1.0".
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String displayVersion = "v" + versionName;
            versionText.setText(displayVersion);
            Log.d("SplashActivity", "App version set to: " + displayVersion);
        } catch (Exception e) {
            versionText.setText("v1.0");
            Log.w("SplashActivity", "Could not get app version", e);
        }
    } else {
        Log.w("SplashActivity", "textView17 not found in layout");
    }
  }

  private void initializeKeyboard() {
    setupEditTextFocusListeners();
    setupKeyboardButtons();
  }

  // Métodos do teclado virtual
  private void setupEditTextFocusListeners() {
      // A field that gains focus becomes the typing target, and focus then moves at once to the A
      // key, so D-pad navigation stays on the on-screen keyboard while the field still receives
      // the text.
      View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
          if (hasFocus && v instanceof EditText) {
              currentFocusedEditText = (EditText) v;
              Log.d("SplashActivity", "Focus changed to: " + getEditTextName(currentFocusedEditText));
              redirectFocusToKeyboard();
          }
      };
      // Disabling the soft input stops the system keyboard from opening when a field gains focus;
      // text can only arrive through the on-screen buttons.
      etMacAddress.setShowSoftInputOnFocus(false);
      etActivationCode.setShowSoftInputOnFocus(false);
      etUsername.setShowSoftInputOnFocus(false);
      etPassword.setShowSoftInputOnFocus(false);
      etMacAddress.setOnFocusChangeListener(focusListener);
      etActivationCode.setOnFocusChangeListener(focusListener);
      etUsername.setOnFocusChangeListener(focusListener);
      etPassword.setOnFocusChangeListener(focusListener);
  }

  private void redirectFocusToKeyboard() {
    // Posting makes the focus request run after the current focus change has been dispatched,
    // instead of inside the listener that triggered it.
    View firstKeyboardButton = findViewById(R.id.a_btn_splash);
    if (firstKeyboardButton != null) {
        firstKeyboardButton.post(() -> {
            firstKeyboardButton.requestFocus();
            Log.d("SplashActivity", "Focus redirected to keyboard (A button)");
        });
    }
  }

  private void setupKeyboardButtons() {
      // Each letter maps to a resource id by name: 'A' becomes "A_btn_splash", lowercased to
      // "a_btn_splash", matching R.id.a_btn_splash. Buttons absent from the layout are skipped by
      // the null check.
      char[] letters = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
              'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

      for (char letter : letters) {
          String buttonId = letter + "_btn_splash";
          int buttonResId = getResources().getIdentifier(buttonId.toLowerCase(), "id", getPackageName());
          View button = findViewById(buttonResId);
          if (button != null) {
              button.setOnClickListener(v -> addCharacterToCurrentEditText(String.valueOf(letter)));
          }
      }

      // The array index is the typed digit, so numbers[3] = "three" resolves "three_btn_splash",
      // and that button types "3". The copy into final int number is needed because the loop
      // variable i is not effectively final and cannot be captured by the lambda.
      String[] numbers = {"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"};
      for (int i = 0; i < numbers.length; i++) {
          String buttonId = numbers[i] + "_btn_splash";
          int buttonResId = getResources().getIdentifier(buttonId, "id", getPackageName());
          View button = findViewById(buttonResId);
          if (button != null) {
              final int number = i;
              button.setOnClickListener(v -> addCharacterToCurrentEditText(String.valueOf(number)));
          }
      }
  }

  private void addCharacterToCurrentEditText(String character) {
    // With no target yet, the first visible field is chosen; if no field is visible, the character
    // is dropped.
    if (currentFocusedEditText == null) {
      focusFirstVisibleEditText();
      if (currentFocusedEditText == null) return;
    }

    String currentText = currentFocusedEditText.getText().toString();
    // Keys only produce uppercase letters and digits, so uppercasing matters only for callers
    // passing other text.
    currentText += character.toUpperCase();

    if (currentFocusedEditText == etMacAddress) {
        // The MAC field is rebuilt after each key press, so the colons are always regenerated from
        // the raw hex digits.
        currentText = formatMacAddress(currentText);
    }

    currentFocusedEditText.setText(currentText);
    // Moving the cursor to the end keeps later keys appending, because setText would otherwise
    // reset the selection.
    currentFocusedEditText.setSelection(currentText.length());

    Log.d("SplashActivity", "Added character '" + character + "' to " + getEditTextName(currentFocusedEditText));
  }

  private String formatMacAddress(String text) {
    // Keeps only hex digits and caps them at 12, then inserts a colon before every pair after the
    // first. Example: "AB:CD:E" plus "F" gives "ABCDEF", which becomes "AB:CD:EF". A typed "G" is
    // removed, so that key press leaves the text unchanged.
    String digitsOnly = text.replaceAll("[^A-Fa-f0-9]", "").toUpperCase();
    if (digitsOnly.length() > 12) digitsOnly = digitsOnly.substring(0, 12);
    StringBuilder formatted = new StringBuilder();
    for (int i = 0; i < digitsOnly.length(); i++) {
        if (i > 0 && i % 2 == 0) formatted.append(":");
        formatted.append(digitsOnly.charAt(i));
    }
    return formatted.toString();
  }

  private void focusFirstVisibleEditText() {
      // Fields are checked in fixed order (MAC, activation code, username, password). If none is
      // visible, the current target is left as it was.
      if (linearLayoutMacAddress.getVisibility() == View.VISIBLE) {
          currentFocusedEditText = etMacAddress;
      } else if (linearLayoutActivationCode.getVisibility() == View.VISIBLE) {
          currentFocusedEditText = etActivationCode;
      } else if (linearLayoutUsername.getVisibility() == View.VISIBLE) {
          currentFocusedEditText = etUsername;
      } else if (linearLayoutPassword.getVisibility() == View.VISIBLE) {
          currentFocusedEditText = etPassword;
      }
      if (currentFocusedEditText != null) {
          redirectFocusToKeyboard();
          Log.d("SplashActivity", "First visible EditText set to: " + getEditTextName(currentFocusedEditText));
      }
  }

  /**
   * In the layout set by configureAuthenticationUI, username and password are both visible, so
   * this returns true.
   */
  private boolean hasMultipleVisibleEditTexts() {
      int visibleCount = 0;
      if (linearLayoutMacAddress.getVisibility() == View.VISIBLE) visibleCount++;
      if (linearLayoutActivationCode.getVisibility() == View.VISIBLE) visibleCount++;
      if (linearLayoutUsername.getVisibility() == View.VISIBLE) visibleCount++;
      if (linearLayoutPassword.getVisibility() == View.VISIBLE) visibleCount++;
      return visibleCount > 1;
  }

  /**
   * Uses the same fixed field order: a field is last when it is visible and every field after it
   * is hidden. A null target is never last.
   */
  private boolean isLastVisibleEditText(EditText editText) {
      if (editText == null) return false;
      if (editText == etPassword && linearLayoutPassword.getVisibility() == View.VISIBLE) return true;
      if (editText == etUsername && linearLayoutUsername.getVisibility() == View.VISIBLE && linearLayoutPassword.getVisibility() != View.VISIBLE) return true;
      if (editText == etActivationCode && linearLayoutActivationCode.getVisibility() == View.VISIBLE &&
              linearLayoutUsername.getVisibility() != View.VISIBLE && linearLayoutPassword.getVisibility() != View.VISIBLE) return true;
      if (editText == etMacAddress && linearLayoutMacAddress.getVisibility() == View.VISIBLE &&
              linearLayoutActivationCode.getVisibility() != View.VISIBLE && linearLayoutUsername.getVisibility() != View.VISIBLE &&
              linearLayoutPassword.getVisibility() != View.VISIBLE) return true;
      return false;
  }

  private void handleAuthenticateButtonClick() {
      // With several fields visible, a press while Username is targeted moves the target to
      // Password, and a second press submits. A single visible field submits at once.
      if (hasMultipleVisibleEditTexts() && !isLastVisibleEditText(currentFocusedEditText)) {
          focusNextField(currentFocusedEditText);
      } else {
          performAuthentication();
      }
  }

  private String getEditTextName(EditText editText) {
    if (editText == etMacAddress) return "MAC Address";
    if (editText == etActivationCode) return "Activation Code";
    if (editText == etUsername) return "Username";
    if (editText == etPassword) return "Password";
    return "Unknown";
  }

  private void configureAuthenticationUI() {
      // Usar apenas Username e Password
      authenticationPanel.setVisibility(View.VISIBLE);
      linearLayoutMacAddress.setVisibility(View.GONE);
      linearLayoutActivationCode.setVisibility(View.GONE);
      linearLayoutUsername.setVisibility(View.VISIBLE);
      linearLayoutPassword.setVisibility(View.VISIBLE);
      authenticationPanel.post(() -> setInitialFocus());
      Log.d("SplashActivity", "Authentication UI configured - MAC: hidden, Code: hidden, UserPass: visible");
  }

  // Métodos de autenticação
  private void showAuthenticationIfNeeded() {
    // Reached from onCreate only after isAuthenticated() returned false there; it re-shows the
    // panel and posts the initial focus.
    if (authManager.isAuthenticated()) {
        // Usuário já autenticado, não mostrar painel
        Log.d("SplashActivity", "Usuário já autenticado, não mostrando painel de autenticação");
        return;
    }
    // Usuário não autenticado, mostrar painel
    Log.d("SplashActivity", "Showing authentication panel if needed");
    authenticationPanel.setVisibility(View.VISIBLE);
    authenticationPanel.post(() -> setInitialFocus());
  }

  private void performMacAuthentication() {
      // Only logs; no MAC request is sent.
      Log.d("SplashActivity", "Pulando autenticação MAC - não habilitada");
  }

  /**
   * Package-private and final so that ManualFallbackCallback and the sync failure path can reopen
   * the panel with the typing target reset.
   */
  final void showManualAuthentication() {
    Log.d("SplashActivity", "Showing manual authentication panel");
    authenticationPanel.setVisibility(View.VISIBLE);
    authenticationPanel.post(() -> setInitialFocus());
  }

  private void performAuthentication() {
      String macAddress = etMacAddress.getText().toString().trim();
      String activationCode = etActivationCode.getText().toString().trim();
      String username = etUsername.getText().toString().trim();
      String password = etPassword.getText().toString().trim();
      
      // Autenticação por username + password via middleware
      if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
          authenticateWithUserPassMiddleware(username, password);
          return;
      }
      
      Toast.makeText(this, "Por favor, preencha os campos necessários", Toast.LENGTH_SHORT).show();
  }

  private void authenticateWithCustomMac(String macAddress) {
      // Each of these helpers builds a fresh IptvSettings, passes the native API URL rather than
      // the stored server URL, and reports through the shared middleware callback.
      IptvSettings settings = new IptvSettings(this);
      String apiUrl = settings.getApiUrlFromNative();
      authManager.authenticateCustomMac(apiUrl, macAddress, createAuthCallback());
  }

  private void authenticateWithMobile(String activationCode) {
      IptvSettings settings = new IptvSettings(this);
      String apiUrl = settings.getApiUrlFromNative();
      authManager.authenticateMobile(apiUrl, activationCode, createAuthCallback());
  }

  private void authenticateWithCode(String activationCode) {
      IptvSettings settings = new IptvSettings(this);
      String apiUrl = settings.getApiUrlFromNative();
      authManager.authenticateCode(apiUrl, activationCode, createAuthCallback());
  }

  private void authenticateWithUserPassMiddleware(String username, String password) {
      IptvSettings settings = new IptvSettings(this);
      String apiUrl = settings.getApiUrlFromNative();
      authManager.authenticateUserPassMiddleware(apiUrl, username, password, createAuthCallback());
  }

  /**
   * Uses its own callback because Xtream success arrives through onXtreamSuccess and is saved
   * differently.
   */
  private void authenticateWithUserPassXtream(String username, String password) {
      IptvSettings settings = new IptvSettings(this);
      String apiUrl = settings.getApiUrlFromNative();
      authManager.authenticateUserPassXtream(apiUrl, username, password, new AuthenticationCallback() {
          @Override
          public void onMiddlewareSuccess(AuthenticationMiddleware middleware) {
              // Não usado para Xtream
          }

          @Override
          public void onXtreamSuccess(UserInfo userInfo) {
              runOnUiThread(() -> {
                  // Success is judged by a non-null password in the nested user info; a null
                  // password shows the response message instead.
                  if (userInfo.userInfo.password != null) {
                      // Salvar dados usando o método específico do Xtream
                      saveXtreamAuthenticationData(userInfo);
                      proceedWithSync();
                  } else {
                      Toast.makeText(SplashActivity.this, "Falha na autenticação: " + userInfo.message, Toast.LENGTH_LONG).show();
                  }
              });
          }

          @Override
          public void onError(String error) {
              runOnUiThread(() -> Toast.makeText(SplashActivity.this, "Erro: " + error, Toast.LENGTH_LONG).show());
          }

          @Override
          public void onError(Throwable throwable) {
              runOnUiThread(() -> Toast.makeText(SplashActivity.this, "Erro: " + throwable.getMessage(), Toast.LENGTH_LONG).show());
          }
      });
  }

  private AuthenticationCallback createAuthCallback() {
      // Each handler switches to the UI thread before showing a toast or starting sync, because
      // both touch views. A middleware response that does not report success shows its message and
      // leaves the panel open for another try.
      return new AuthenticationCallback() {
          @Override
          public void onMiddlewareSuccess(AuthenticationMiddleware middleware) {
              runOnUiThread(() -> {
                  if (middleware.isSuccess()) {
                      saveAuthenticationData(middleware);
                      proceedWithSync();
                  } else {
                      Toast.makeText(SplashActivity.this, "Falha na autenticação: " + middleware.getMessage(), Toast.LENGTH_LONG).show();
                  }
              });
          }

          @Override
          public void onXtreamSuccess(UserInfo userInfo) {
              // Não usado para Middleware
          }

          @Override
          public void onError(String error) {
              runOnUiThread(() -> Toast.makeText(SplashActivity.this, "Erro: " + error, Toast.LENGTH_LONG).show());
          }

          @Override
          public void onError(Throwable throwable) {
              runOnUiThread(() -> Toast.makeText(SplashActivity.this, "Erro: " + throwable.getMessage(), Toast.LENGTH_LONG).show());
          }
      };
  }

  /**
   * Package-private for ManualFallbackCallback. The server returned in the response wins; when it
   * is null, the native API URL is stored instead. The credentials stored are the ones in the
   * response, not the typed ones.
   */
  final void saveAuthenticationData(AuthenticationMiddleware middleware) {
      IptvSettings settings = new IptvSettings(this);
      // Usar o servidor da resposta ou, na falta dele, a URL da API nativa
      String apiUrlFromNative = settings.getApiUrlFromNative();
      settings.setServerUrl(middleware.getServer() != null ? middleware.getServer() : apiUrlFromNative);
      settings.setUsername(middleware.getUsername());
      settings.setPassword(middleware.getPassword());
  }

  /**
   * Reads the typed username and password from the fields, so it must run before they are cleared;
   * the server is always the native API URL.
   */
  private void saveXtreamAuthenticationData(UserInfo userInfo) {
      IptvSettings settings = new IptvSettings(this);
      // Para Xtream UI: salvar URL base da API nativa + username e password
      String apiUrlFromNative = settings.getApiUrlFromNative();
      settings.setServerUrl(apiUrlFromNative); // Manter URL origem da API
      settings.setUsername(etUsername.getText().toString().trim()); // Usar o username digitado pelo usuário
      settings.setPassword(etPassword.getText().toString().trim()); // Usar o password digitado pelo usuário
  }

  final void proceedWithSync() {
      // Evitar chamadas duplicadas
      if (hasStartedMainActivity) {
          Log.d("SplashActivity", "proceedWithSync() já foi executado, ignorando chamada duplicada");
          return;
      }
      
      // The panel is hidden before the stream check so that it does not stay usable while the sync
      // or launch decision is pending.
      authenticationPanel.setVisibility(View.GONE);
      checkExistingStreamsAndProceed();
  }

  private void checkExistingStreamsAndProceed() {
      // Iniciar MainActivity imediatamente se houver dados existentes
      // Os workers de sync rodarão em background sem bloquear a UI
      ExecutorService executor = Executors.newSingleThreadExecutor();
      // The database query runs on a single background thread, and the decision is posted back to
      // the UI thread because it starts activities and observes LiveData.
      executor.execute(() -> {
          boolean hasExistingStreams = DatabaseManager.getInstance(this)
              .getDatabase().liveStreamDao().hasStreams();
          
          runOnUiThread(() -> {
              // Three cases: stored streams with a fresh sync open MainActivity; stored streams
              // with a stale sync enqueue background workers and open it; no streams runs
              // startSyncWorkers, which waits for the streams job before opening.
              if (hasExistingStreams && !needsSync()) {
                  // Dados existem e não precisam sync - ir direto para MainActivity
                  if (hasStartedMainActivity) return;
                  hasStartedMainActivity = true;
                  Log.d("SplashActivity", "Iniciando MainActivity - streams existem, sync não necessário");
                  startActivity(new Intent(this, MainActivity.class));
                  finish();
              } else if (hasExistingStreams && needsSync()) {
                  // Dados existem mas precisam atualizar - iniciar workers em background E ir para MainActivity
                  if (hasStartedMainActivity) return;
                  hasStartedMainActivity = true;
                  Log.d("SplashActivity", "Iniciando MainActivity - streams existem, sync em background");
                  startSyncWorkersWithoutWaiting(); // Workers sem aguardar
                  startActivity(new Intent(this, MainActivity.class));
                  finish();
              } else {
                  // Sem dados existentes - usar sync com espera
                  startSyncWorkers();
              }
          });
      });
      // The task above still runs; the thread ends after it.
      executor.shutdown();
  }

  private boolean needsSync() {
      android.content.SharedPreferences prefs = getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
      // A missing timestamp defaults to 0, so on first run the difference is the current epoch
      // time in ms, far above 86,400,000, and a sync is needed.
      long lastSyncTime = prefs.getLong(PREF_LAST_SYNC_TIME, 0);
      return (System.currentTimeMillis() - lastSyncTime) > SYNC_INTERVAL_MS;
  }

  private void startSyncWorkersWithoutWaiting() {
      // Unlike startSyncWorkers, this path does not check for empty credentials; whatever settings
      // holds, null included, goes into the worker input.
      IptvSettings settings = new IptvSettings(this);
      String serverUrl = settings.getServerUrl();
      String username = settings.getUsername();
      String password = settings.getPassword();
      
      if (serverUrl == null || serverUrl.isEmpty()) {
          serverUrl = settings.getApiUrlFromNative();
      }

      Data inputData = new Data.Builder()
          .putString("BASE_URL", serverUrl)
          .putString("USERNAME", username)
          .putString("PASSWORD", password)
          .build();

      // Sync em background sem aguardar
      OneTimeWorkRequest streamsRequest = new OneTimeWorkRequest.Builder(SyncStreamsWorker.class)
          .setInputData(inputData)
          .build();

      // The football and image workers get no input data; only the streams and EPG workers get the
      // URL and credentials.
      OneTimeWorkRequest epgRequest = new OneTimeWorkRequest.Builder(SyncEpgWorker.class)
          .setInputData(inputData)
          .build();
      
      // Agendar SyncFootballWorker com outros workers
      OneTimeWorkRequest footballRequest = new OneTimeWorkRequest.Builder(SyncFootballWorker.class)
          .build();

      // The four requests are enqueued separately with no ordering between them, and the icon
      // preload job is not part of this path.
      WorkManager.getInstance(this).enqueue(streamsRequest);
      WorkManager.getInstance(this).enqueue(epgRequest);
      WorkManager.getInstance(this).enqueue(footballRequest);
      
      OneTimeWorkRequest imagesRequest = new OneTimeWorkRequest.Builder(PreloadFragmentImagesWorker.class)
          .build();
      WorkManager.getInstance(this).enqueue(imagesRequest);
      
      // Atualizar timestamp
      getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE)
          .edit()
          .putLong(PREF_LAST_SYNC_TIME, System.currentTimeMillis())
          .apply();
      
      // Agendar sincronização periódica de futebol
      SyncScheduler.scheduleFootballSync(this);
  }

  private void startSyncWorkers() {
      IptvSettings settings = new IptvSettings(this);
      String serverUrl = settings.getServerUrl();
      String username = settings.getUsername();
      String password = settings.getPassword();

      // Without both credentials, nothing is enqueued and no observer is registered; the panel was
      // already hidden by proceedWithSync.
      if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
          return;
      }
      
      if (serverUrl == null || serverUrl.isEmpty()) {
          serverUrl = settings.getApiUrlFromNative();
      }

      // Streams and EPG share the same URL and credential input; the URL falls back to the native
      // API URL when the stored one is empty.
      Data inputData = new Data.Builder()
          .putString("BASE_URL", serverUrl)
          .putString("USERNAME", username)
          .putString("PASSWORD", password)
          .build();

      // 1. Sync inicial de streams
      OneTimeWorkRequest streamsRequest = new OneTimeWorkRequest.Builder(SyncStreamsWorker.class)
          .setInputData(inputData)
          .build();

      // 2. Sync EPG
      OneTimeWorkRequest epgRequest = new OneTimeWorkRequest.Builder(SyncEpgWorker.class)
          .setInputData(inputData)
          .build();

      // 3. Preload de ícones (depois do sync de streams)
      OneTimeWorkRequest iconsRequest = new OneTimeWorkRequest.Builder(PreloadChannelIconsWorker.class)
          .build();

      // 4. Preload de imagens dos fragmentos
      OneTimeWorkRequest imagesRequest = new OneTimeWorkRequest.Builder(PreloadFragmentImagesWorker.class)
          .build();

      // 5. Agendar SyncFootballWorker
      OneTimeWorkRequest footballRequest = new OneTimeWorkRequest.Builder(SyncFootballWorker.class)
          .build();

      // Enfileirar streams, epg, football e imagens de forma independente
      WorkManager.getInstance(this)
          .beginWith(streamsRequest)
          .then(iconsRequest)
          .enqueue();

      // EPG, football and image work run independently of the streams-then-icons chain above, in
      // which the icon preload starts only after the streams job succeeds. Their failures do not
      // stop MainActivity from opening.
      WorkManager.getInstance(this)
          .enqueue(epgRequest);
      
      WorkManager.getInstance(this)
          .enqueue(footballRequest);
          
      WorkManager.getInstance(this)
          .enqueue(imagesRequest);

      // Observar conclusão do sync de streams para proceder para MainActivity
        WorkManager.getInstance(this).getWorkInfoByIdLiveData(streamsRequest.getId())
            .observe(SplashActivity.this, workInfo -> {
                // Only the streams job's state decides the next step. SUCCEEDED records the sync
                // time, schedules football sync and opens MainActivity; FAILED shows a toast and
                // reopens the panel; other states are ignored. The observer is tied to this
                // activity's lifecycle.
                if (workInfo != null && workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                    // Evitar múltiplas instâncias de MainActivity
                    if (hasStartedMainActivity) return;
                    hasStartedMainActivity = true;
                    
                    Log.d("SplashActivity", "Iniciando MainActivity - sync workers concluídos com sucesso");
                    // Salvar timestamp do último sync
                    getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE)
                        .edit()
                        .putLong(PREF_LAST_SYNC_TIME, System.currentTimeMillis())
                        .apply();
                    
                    // Agendar sincronização periódica de futebol
                    SyncScheduler.scheduleFootballSync(this);
                    
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else if (workInfo != null && workInfo.getState() == WorkInfo.State.FAILED) {
                    // LiveData delivers on the main thread, so runOnUiThread here executes the
                    // block directly.
                    runOnUiThread(() -> {
                        Toast.makeText(this, "Erro na sincronização. Verifique sua conexão e tente novamente.", Toast.LENGTH_LONG).show();
                        showManualAuthentication();
                    });
                }
            });
  }

  // Métodos do teclado virtual e navegação
  private void setupFocusNavigation() {
      // The NEXT or DONE editor actions, or a DPAD_CENTER key event, advance each field through
      // focusNextField; returning true consumes the action.
      etMacAddress.setOnEditorActionListener((v, actionId, event) -> {
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE ||
                  (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
              focusNextField(etMacAddress);
              return true;
          }
          return false;
      });
      etActivationCode.setOnEditorActionListener((v, actionId, event) -> {
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE ||
                  (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
              focusNextField(etActivationCode);
              return true;
          }
          return false;
      });
      etUsername.setOnEditorActionListener((v, actionId, event) -> {
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE ||
                  (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
              focusNextField(etUsername);
              return true;
          }
          return false;
      });
      etPassword.setOnEditorActionListener((v, actionId, event) -> {
          if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE ||
                  (event != null && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)) {
              focusNextField(etPassword);
              return true;
          }
          return false;
      });
      // Key listeners are added on top of the editor actions, because D-pad and Enter presses on
      // the buttons do not produce editor actions.
      setupKeyListeners();
  }

  private void setupKeyListeners() {
      View.OnKeyListener keyListener = (v, keyCode, event) -> {
          // Only ACTION_DOWN is handled, so the matching key-up of the same press does not advance
          // or submit a second time.
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
              if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                  if (v instanceof EditText) {
                      focusNextField((EditText) v);
                      return true;
                  } else if (v == btnAuthenticate) {
                      handleAuthenticateButtonClick();
                      return true;
                  } else if (v == btnCancel) {
                      clearAllEditTexts();
                      return true;
                  }
              }
          }
          return false;
      };
      etMacAddress.setOnKeyListener(keyListener);
      etActivationCode.setOnKeyListener(keyListener);
      etUsername.setOnKeyListener(keyListener);
      etPassword.setOnKeyListener(keyListener);
      btnAuthenticate.setOnKeyListener(keyListener);
      btnCancel.setOnKeyListener(keyListener);
  }

  private void focusNextField(EditText currentField) {
    Log.d("SplashActivity", "Moving focus from " + getFieldName(currentField));
    // MAC, activation code and password all jump to the authenticate button. Username moves the
    // typing target to Password when it is visible while real focus stays on the keyboard. A null
    // or unknown field matches no branch and nothing happens.
    if (currentField == etMacAddress) {
        btnAuthenticate.requestFocus();
    } else if (currentField == etActivationCode) {
        btnAuthenticate.requestFocus();
    } else if (currentField == etUsername) {
        if (linearLayoutPassword.getVisibility() == View.VISIBLE) {
            currentFocusedEditText = etPassword;
            redirectFocusToKeyboard();
        } else {
            btnAuthenticate.requestFocus();
        }
    } else if (currentField == etPassword) {
        btnAuthenticate.requestFocus();
    }
  }

  private String getFieldName(EditText field) {
    if (field == etMacAddress) return "MAC Address";
    if (field == etActivationCode) return "Activation Code";
    if (field == etUsername) return "Username";
    if (field == etPassword) return "Password";
    return "Unknown";
  }

  private void setInitialFocus() {
      Log.d("SplashActivity", "Setting initial focus based on visible fields");
      // Username is the only field checked here; with it hidden, focus goes to the authenticate
      // button even if other fields are visible.
      if (linearLayoutUsername.getVisibility() == View.VISIBLE) {
          Log.d("SplashActivity", "Setting Username as active field");
          currentFocusedEditText = etUsername;
          redirectFocusToKeyboard();
          // This post is queued after the one in redirectFocusToKeyboard, so it logs the focus
          // that results from that request.
          authenticationPanel.post(() -> {
              View focused = getCurrentFocus();
              if (focused != null) {
                  Log.d("SplashActivity", "Current focus is on: " + focused.getClass().getSimpleName());
              }
          });
      } else {
          Log.d("SplashActivity", "No input fields visible, focusing authenticate button");
          btnAuthenticate.requestFocus();
      }
  }

  private void clearAllEditTexts() {
    // All four fields are cleared, hidden ones included, and the typing target resets to the first
    // visible field, which is Username in the configured layout.
    etMacAddress.setText("");
    etActivationCode.setText("");
    etUsername.setText("");
    etPassword.setText("");
    focusFirstVisibleEditText();
    redirectFocusToKeyboard();
    Log.d("SplashActivity", "All EditTexts cleared and focus reset");
  }

  private void handleBackspace() {
      if (currentFocusedEditText == null) {
          focusFirstVisibleEditText();
          if (currentFocusedEditText == null) return;
      }
      String currentText = currentFocusedEditText.getText().toString();
      // Backspace on an empty field does nothing.
      if (!currentText.isEmpty()) {
          if (currentFocusedEditText == etMacAddress) {
              // For the MAC field, the colons are removed, the last hex digit is dropped and the
              // text is reformatted: "AB:CD:E" becomes "ABCDE", then "ABCD", then "AB:CD".
              String digitsOnly = currentText.replace(":", "");
              if (digitsOnly.length() > 0) {
                  digitsOnly = digitsOnly.substring(0, digitsOnly.length() - 1);
                  String formatted = formatMacAddress(digitsOnly);
                  currentFocusedEditText.setText(formatted);
                  currentFocusedEditText.setSelection(formatted.length());
              }
          } else {
              // Other fields lose their last character, and the cursor is moved back to the end.
              currentText = currentText.substring(0, currentText.length() - 1);
              currentFocusedEditText.setText(currentText);
              currentFocusedEditText.setSelection(currentText.length());
          }
      }
  }

}
