/*
 * Builds a full-screen list of resolution choices, then marks and focuses the one stored in
 * preferences. A click stores the chosen label and closes the dialog. Rows are inflated in code
 * from one item layout, one per entry in RESOLUTIONS. The close text and the backdrop both dismiss
 * without writing anything.
 */
package com.example.unitv.ui.series;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.example.unitv.databinding.FragmentModalResolucaoVodBinding;
import com.example.unitv.databinding.ItemConfigRepVodBinding;

/**
 * Modal de resolução das telas de detalhe. A escolha fica em unitv_prefs/preferred_resolution,
 * que o player em tela cheia lê ao abrir.
 */
public class ModalResolucaoFragment extends DialogFragment {

    private static final String TAG = "ModalResolucaoFragment";
    /**
     * The labels are stored verbatim, so a saved value only matches a row if it equals one of
     * these strings exactly.
     */
    private static final String[] RESOLUTIONS = {"Auto", "1080p", "720p"};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FragmentModalResolucaoVodBinding binding = FragmentModalResolucaoVodBinding.inflate(inflater, container, false);
        SharedPreferences prefs = requireContext().getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE);
        // Falls back to "Auto" when nothing was saved; a stored value matching no label leaves
        // every row unmarked and nothing focused.
        String saved = prefs.getString("preferred_resolution", "Auto");

        for (String resolution : RESOLUTIONS) {
            // attachToRoot is true, so each row is appended to the container in array order.
            ItemConfigRepVodBinding item = ItemConfigRepVodBinding.inflate(inflater, binding.legendaContainerRefit, true);
            boolean selected = resolution.equals(saved);
            item.textView18.setText(resolution);
            item.imageView36.setVisibility(selected ? View.GONE : View.VISIBLE);
            item.imageView37.setVisibility(selected ? View.VISIBLE : View.GONE);
            item.getRoot().setOnClickListener(v -> {
                // apply writes in the background but updates the in-memory preferences at once, so
                // a reader right after dismissal sees the new value.
                prefs.edit().putString("preferred_resolution", resolution).apply();
                Log.d(TAG, "Resolução escolhida: " + resolution);
                dismiss();
            });
            if (selected) {
                // Posted so focus is requested after the row is attached and laid out, not while
                // the tree is still being built.
                item.getRoot().post(item.getRoot()::requestFocus);
            }
        }

        binding.textView33.setOnClickListener(v -> dismiss());
        binding.modalIdiomasBgRefit.setOnClickListener(v -> dismiss());
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only once the dialog is shown, hence onStart; a transparent background
        // plus MATCH_PARENT lets the layout's own backdrop fill the screen.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
