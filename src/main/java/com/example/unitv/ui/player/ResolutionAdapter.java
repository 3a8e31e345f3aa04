/*
 * Fills the player's resolution row from options that carry their own selected flag, and keeps
 * those flags in step with clicks.
 */
package com.example.unitv.ui.player;

import android.content.Context;

import com.example.unitv.model.ResolutionOption;

import java.util.List;

/**
 * Linha de resoluções do player.
 */
public class ResolutionAdapter extends OptionRowAdapter<ResolutionOption> {

    public ResolutionAdapter(Context context) {
        super(context);
    }

    /**
     * A última opção marcada vence: a restauração marca a preferência salva depois do Auto padrão.
     */
    public void updateResolutions(List<ResolutionOption> resolutions) {
        int selected = -1;
        for (int i = 0; i < resolutions.size(); i++) {
            // The last flagged option wins. With flags at 1 and 3, row 3 is marked. With none
            // flagged, -1 marks nothing.
            if (resolutions.get(i).isSelected()) selected = i;
        }
        setOptions(resolutions, selected);
    }

    public void setOnResolutionClickListener(OnOptionClickListener<ResolutionOption> listener) {
        setListener(listener);
    }

    @Override
    protected String getLabel(ResolutionOption option) {
        return option.getDisplayName();
    }

    @Override
    protected void onOptionSelected(ResolutionOption option) {
        // Identity comparison leaves only the clicked object flagged and clears every other
        // option.
        for (ResolutionOption o : options) {
            o.setSelected(o == option);
        }
    }
}
