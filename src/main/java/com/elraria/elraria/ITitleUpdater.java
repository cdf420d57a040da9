package com.elraria.elraria;

/**
 * Implemented by screens that set the action bar title.
 */
public interface ITitleUpdater {

    /**
     * Updates the action bar title.
     *
     * @param title      The new title
     */
    void updateTitle(String title);

    /**
     * Updates the action bar title.
     */
    void updateTitle();
}
