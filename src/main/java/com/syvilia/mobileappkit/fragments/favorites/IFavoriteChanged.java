/*
 * Callback that receives the favorites category whose contents changed.
 */
package com.syvilia.mobileappkit.fragments.favorites;

public interface IFavoriteChanged {
    void favoriteChanged(FavoriteType favoriteType);
}
