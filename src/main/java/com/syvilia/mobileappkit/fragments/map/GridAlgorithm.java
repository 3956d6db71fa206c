package com.syvilia.mobileappkit.fragments.map;

import com.google.maps.android.clustering.algo.GridBasedAlgorithm;

/**
 * Implementation of the clustering algorithm for many markers
 * Uses the grid of maps-utils
 *
 * @param <T> - ClusterItem type
 */
public class GridAlgorithm<T extends MapMarker> extends GridBasedAlgorithm<T> {

    @Override
    public void removeItem(final T item) {
        super.removeItem(item);
        // the tree algorithm adds the marker again only if it is not on the map
        item.setOnMap(false);
    }

    /**
     * Number of items held by the grid, whether or not they are on the map.
     */
    public int getCount() {
        return getItems().size();
    }
}
