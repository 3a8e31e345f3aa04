/*
 * Lets the user choose a kind of content and opens the search screen filtered by it. The adult
 * choice first goes through a PIN dialog. When no PIN is stored, the dialog runs twice to register
 * one, and the search opens only when both entries match. A wrong or mismatched entry shows a
 * toast and ends the flow, so the user must tap the adult choice again.
 */
package com.example.unitv.ui.filter;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.example.unitv.R;
import com.example.unitv.ui.BaseActivity;
import com.example.unitv.ui.search.SearchHomeActivity;
import com.example.unitv.util.ParentalControlManager;

/**
 * Escolha do tipo de conteúdo da busca; abre SearchHomeActivity com "search_filter_type".
 * "adult" pede o PIN parental antes (o primeiro uso cadastra o PIN, digitado duas vezes).
 */
public class FilterActivity extends BaseActivity {
    private static final String TAG = "FilterActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);

        // Each choice passes its filter key unchanged to the search screen.
        findViewById(R.id.filter_all).setOnClickListener(v -> openSearch("all"));
        findViewById(R.id.filter_vod).setOnClickListener(v -> openSearch("vod"));
        findViewById(R.id.filter_series).setOnClickListener(v -> openSearch("series"));
        findViewById(R.id.filter_kids).setOnClickListener(v -> openSearch("kids"));
        findViewById(R.id.filter_adult).setOnClickListener(v -> askPin(null));
        // Gives the first choice initial focus, so D-pad navigation starts there.
        findViewById(R.id.filter_all).requestFocus();
    }

    private void openSearch(String filterType) {
        Log.d(TAG, "Filtro escolhido: " + filterType);
        Intent intent = new Intent(this, SearchHomeActivity.class);
        intent.putExtra("search_filter_type", filterType);
        startActivity(intent);
    }

    /** firstPin: null ao pedir o PIN; no cadastro, o PIN digitado na primeira vez. */
    private void askPin(String firstPin) {
        // A new manager is created on every call, so whether a PIN is stored is read again each
        // time the dialog opens.
        ParentalControlManager parental = new ParentalControlManager(this);
        boolean hasPin = parental.hasParentalPin();
        EditText pinInput = new EditText(this);
        pinInput.setId(android.R.id.edit);
        // Numeric keyboard with hidden digits.
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps input at 4 characters but allows fewer, which is why the registration branch checks
        // the length again.
        pinInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
        // A stored PIN asks for the password; otherwise a null firstPin starts registration and a
        // non-null one asks for the repeat.
        String title = hasPin ? "Senha:" : firstPin == null ? "Cadastre um PIN de acesso adulto:" : "Repita o PIN:";
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(pinInput)
                .setPositiveButton("OK", (dialog, which) -> {
                    String pin = pinInput.getText().toString();
                    // With a stored PIN, any length goes straight to validation, and only a match
                    // opens the adult search.
                    if (hasPin) {
                        if (parental.validatePin(pin)) openSearch("adult");
                        else showMessage("Senha incorreta");
                    } else if (pin.length() != 4) {
                        showMessage("O PIN deve ter 4 dígitos");
                    } else if (firstPin == null) {
                        // Opens a second dialog that carries the first entry; nothing is saved
                        // yet.
                        askPin(pin);
                    } else if (firstPin.equals(pin)) {
                        // The PIN is saved only after two equal 4-digit entries, and the search
                        // then opens right away.
                        parental.saveParentalPin(pin);
                        openSearch("adult");
                    } else {
                        showMessage("PINs não coincidem");
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
