/*
 * One choice in the player's resolution list; the label and track are fixed, and only the
 * selection mark changes as the user picks.
 */
package com.example.unitv.model;

/**
 * Opção de resolução da linha de opções do player. trackIndex -1 significa Auto.
 */
public class ResolutionOption {
    private final String displayName;
    private final int trackIndex;
    /**
     * Mutable so the list can move the mark between options without rebuilding them.
     */
    private boolean selected;

    public ResolutionOption(String displayName, int trackIndex, boolean selected) {
        this.displayName = displayName;
        this.trackIndex = trackIndex;
        this.selected = selected;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
