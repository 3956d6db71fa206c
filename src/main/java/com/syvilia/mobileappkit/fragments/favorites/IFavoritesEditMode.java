/*
 * Lets a caller switch favorites views into edit mode and read the current mode.
 */
package com.syvilia.mobileappkit.fragments.favorites;

public interface IFavoritesEditMode {
    void setEditMode(boolean active);

    boolean getEditMode();
}
