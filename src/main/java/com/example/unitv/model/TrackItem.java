/*
 * Mutable model for one audio or subtitle option shown in the player's track list. The two
 * index-based constructors describe a real track, one of them also holding the Media3 TrackGroup
 * it came from. The three-argument constructor builds a placeholder entry instead, marked by index
 * -1 and the disabled flag. Nothing here keeps only one item selected, so a caller changing the
 * choice must clear the other items itself.
 */
package com.example.unitv.model;

import androidx.media3.common.TrackGroup;

/**
 * Classe modelo para representar trilhas de áudio ou legenda
 */
public class TrackItem {
    private int trackIndex;
    private String label;
    private String language;
    private boolean isSelected;
    private boolean isDisabled; // Para opções como "Desabilitado" para legenda
    private TrackGroup trackGroup; // Referência ao TrackGroup original
    /**
     * Only the disabled-entry constructor and setTrackType assign it; items built by the other two
     * constructors keep 0 until it is set.
     */
    private int trackType; // Diferencia o tipo de trilha

    public TrackItem(int trackIndex, String label, String language, boolean isSelected) {
        this.trackIndex = trackIndex;
        this.label = label;
        this.language = language;
        this.isSelected = isSelected;
        this.isDisabled = false;
        // getTrackGroup returns null for these items until setTrackGroup is called.
        this.trackGroup = null;
    }

    public TrackItem(int trackIndex, String label, String language, boolean isSelected, TrackGroup trackGroup) {
        this.trackIndex = trackIndex;
        this.label = label;
        this.language = language;
        this.isSelected = isSelected;
        this.isDisabled = false;
        this.trackGroup = trackGroup;
    }

    // Construtor para trilhas desabilitadas (especialmente para legendas)
    public TrackItem(String label, boolean isSelected, int trackType) {
        this.trackType = trackType;
        this.trackIndex = -1; // Indicando que é uma trilha desabilitada
        this.label = label;
        // Language is the empty string here rather than null, and trackGroup stays null because
        // nothing in this constructor assigns it.
        this.language = "";
        this.isSelected = isSelected;
        this.isDisabled = true;
    }

    // Getters e Setters
    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }

    public TrackGroup getTrackGroup() {
        return trackGroup;
    }

    public int getTrackType() {
        return trackType;
    }

    public void setTrackType(int trackType) {
        this.trackType = trackType;
    }

    public void setTrackGroup(TrackGroup trackGroup) {
        this.trackGroup = trackGroup;
    }

    /**
     * trackGroup and trackType are left out, so two items that differ only in those print the
     * same.
     */
    @Override
    public String toString() {
        return "TrackItem{" +
                "trackIndex=" + trackIndex +
                ", label='" + label + '\'' +
                ", language='" + language + '\'' +
                ", isSelected=" + isSelected +
                ", isDisabled=" + isDisabled +
                '}';
    }
}
