/*
 * Name and type are fixed at construction and only the selected flag changes; setSelected touches
 * this object alone, so keeping a single choice across a list falls to the code holding the list.
 */
package com.example.unitv.model;

/**
 * Opção de proporção da linha de opções do player. Tipos: 0 = Auto, 1 = 16:9, 2 = 4:3,
 * 3 = Preencher.
 */
public class AspectRatioOption {
    private final String displayName;
    private final int aspectRatioType;
    private boolean selected;

    public AspectRatioOption(String displayName, int aspectRatioType, boolean selected) {
        this.displayName = displayName;
        this.aspectRatioType = aspectRatioType;
        this.selected = selected;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getAspectRatioType() {
        return aspectRatioType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
