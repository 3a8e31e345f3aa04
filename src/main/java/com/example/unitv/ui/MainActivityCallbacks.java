/*
 * Lets the main screen's fragments and adapters hand focus back to the top menu without depending
 * on MainActivity directly.
 */
package com.example.unitv.ui;

/**
 * Calls from the main screen's fragments and adapters back to MainActivity.
 */
public interface MainActivityCallbacks {
    /** Moves focus to the top menu; menuTarget names the menu item, e.g. "tv". */
    void onGoToMenu(String menuTarget);

    void focusMenuFromFragment(String fragmentType, String elementId);
}
