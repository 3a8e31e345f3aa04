/*
 * Fills the player's aspect ratio row from options that carry their own selected flag, and keeps
 * those flags in step with clicks.
 */
package com.example.unitv.ui.player;

import android.content.Context;

import com.example.unitv.model.AspectRatioOption;

import java.util.List;

/**
 * Linha de proporções do player.
 */
public class AspectRatioAdapter extends OptionRowAdapter<AspectRatioOption> {

    public AspectRatioAdapter(Context context) {
        super(context);
    }

    /**
     * A última opção marcada vence: a restauração marca a preferência salva depois do Auto padrão.
     */
    public void updateAspectRatios(List<AspectRatioOption> aspectRatios) {
        int selected = -1;
        for (int i = 0; i < aspectRatios.size(); i++) {
            // Later matches overwrite earlier ones. With flags set at 0 and 2, row 2 is marked.
            // With no flag set, -1 leaves nothing marked.
            if (aspectRatios.get(i).isSelected()) selected = i;
        }
        setOptions(aspectRatios, selected);
    }

    public void setOnAspectRatioClickListener(OnOptionClickListener<AspectRatioOption> listener) {
        setListener(listener);
    }

    @Override
    protected String getLabel(AspectRatioOption option) {
        return option.getDisplayName();
    }

    @Override
    protected void onOptionSelected(AspectRatioOption option) {
        // Compares by identity, so exactly the clicked object stays flagged and every other
        // option, even an equal-looking one, is cleared.
        for (AspectRatioOption o : options) {
            o.setSelected(o == option);
        }
    }
}
