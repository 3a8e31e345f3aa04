/*
 * Every screen that extends this activity runs fullscreen in sticky immersive mode with the
 * display kept awake, and passes its pause and stop events to the shared player manager so
 * playback follows the visible activity's lifecycle.
 */
package com.example.unitv.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.example.unitv.ui.components.players.ExoPlayerManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupScreenProps();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on every resume because the system can clear these visibility flags while the
        // activity is in the background.
        setupScreenProps();
    }

    private void setupScreenProps() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN  // Mantém o layout fullscreen
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // Layout sob a barra de navegação
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Esconde a barra de navegação
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // Esconde a barra de status
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // Mantém a lógica de layout
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY // Modo imersivo fixo
        );

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The manager is looked up through this activity each time rather than cached, and the
        // null check skips forwarding when none is returned.
        ExoPlayerManager playerManager = ExoPlayerManager.getInstance(this);
        if (playerManager != null) {
            playerManager.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        ExoPlayerManager playerManager = ExoPlayerManager.getInstance(this);
        if (playerManager != null) {
            playerManager.onStop();
        }
    }

}
