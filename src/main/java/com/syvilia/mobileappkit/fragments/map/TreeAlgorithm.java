/*
 * Groups map markers into clusters by distance, using a quad tree of projected points. Items are
 * kept both in an insertion-ordered list and in the tree, and access to them is locked on the
 * tree. getClusters walks the list in order: each unvisited item becomes the center of a cluster
 * of every item within a zoom-dependent box. An item already claimed moves only if the new center
 * is at least as close.
 */
package com.syvilia.mobileappkit.fragments.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.algo.Algorithm;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;
import com.google.maps.android.quadtree.PointQuadTree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation of the clustering algorithm
 * Uses a quad tree
 *
 * @param <T> - ClusterItem type
 */
public class TreeAlgorithm<T extends MapMarker> implements Algorithm<T> {
    public static final int MAX_DISTANCE_AT_ZOOM = 100;

    /**
     * Scale 1 maps the world onto the unit square, matching the tree bounds 0 to 1 on both axes.
     */
    private static final SphericalMercatorProjection PROJECTION = new SphericalMercatorProjection(1);

    private final PointQuadTree<QuadItem<T>> mQuadTree = new PointQuadTree<>(0, 1, 0, 1);

    private final Collection<QuadItem<T>> mItems = new ArrayList<>();

    @Override
    public void addItem(final T item) {
        synchronized (mQuadTree) {
            // A marker already flagged on-map is ignored, so adding it twice does not duplicate
            // it.
            if (!item.isOnMap()) {
                mItems.add(item);
                mQuadTree.add(item);
                item.setOnMap(true);
            }
        }
    }

    @Override
    public void addItems(Collection<T> items) {
        for (T item : items) {
            addItem(item);
        }
    }

    @Override
    public void clearItems() {
        synchronized (mQuadTree) {
            mItems.clear();
            mQuadTree.clear();
        }
    }

    @Override
    public void removeItem(final T item) {
        synchronized (mQuadTree) {
            if (item.isOnMap()) {
                if (mItems.remove(item)) {
                    mQuadTree.remove(item);
                }
                // The flag is cleared even when the list did not hold the item.
                item.setOnMap(false);
            }
        }
    }

    /**
     * This is the core algorithm.
     * @param zoom current map zoom level
     * @return Set<? extends Cluster<T>>
     */
    @Override
    public Set<? extends Cluster<T>> getClusters(double zoom) {
        // 100 pixels in unit-world coordinates at the whole zoom level with 256-pixel tiles: at
        // zoom 10.7 the level is 10 and the span is 100 / 1024 / 256, about 0.00038.
        final double zoomSpecificSpan = MAX_DISTANCE_AT_ZOOM / Math.pow(2, (int) zoom) / 256;

        final Set<QuadItem<T>> visitedCandidates = new HashSet<>();
        final Set<Cluster<T>> results = new HashSet<>();
        final Map<QuadItem<T>, Double> distanceToCluster = new HashMap<>();
        final Map<QuadItem<T>, StaticCluster<T>> itemToCluster = new HashMap<>();

        synchronized (mQuadTree) {
            for (QuadItem<T> candidate : mItems) {
                if (visitedCandidates.contains(candidate)) {
                    // Candidate is already part of another cluster.
                    continue;
                }

                Bounds searchBounds = createBoundsFromSpan(candidate.getPoint(), zoomSpecificSpan);
                Collection<QuadItem<T>> clusterItems = mQuadTree.search(searchBounds);
                // The box always holds the candidate itself, so a size of 1 means no neighbors;
                // the item stands as its own one-item cluster at distance 0.
                if (clusterItems.size() == 1) {
                    // Only the current marker is in range. Just add the single item to the results.
                    results.add(candidate);
                    visitedCandidates.add(candidate);
                    distanceToCluster.put(candidate, 0d);
                    continue;
                }
                // Placed at the candidate's position, not at the mean of its items.
                StaticCluster<T> cluster = new StaticCluster<>(candidate.mClusterItem.getPosition());
                results.add(cluster);

                for (QuadItem<T> clusterItem : clusterItems) {
                    Double existingDistance = distanceToCluster.get(clusterItem);
                    // Squared distance is enough, since it is only compared.
                    double distance = distanceSquared(clusterItem.getPoint(), candidate.getPoint());
                    if (existingDistance != null) {
                        // Item already belongs to another cluster. Check if it's closer to this cluster.
                        if (existingDistance < distance) continue;

                        // Move item to the closer cluster.
                        itemToCluster.get(clusterItem).remove(clusterItem.mClusterItem);
                    }
                    distanceToCluster.put(clusterItem, distance);
                    cluster.add(clusterItem.mClusterItem);
                    itemToCluster.put(clusterItem, cluster);
                }
                // Every item in range is marked visited, including those that stayed with a closer
                // cluster, so none of them becomes a center later.
                visitedCandidates.addAll(clusterItems);
            }
        }
        return results;
    }

    @Override
    public Collection<T> getItems() {
        // Returns a new list, so callers can iterate it without holding the lock.
        final List<T> items = new ArrayList<>();
        synchronized (mQuadTree) {
            for (QuadItem<T> quadItem : mItems) {
                items.add(quadItem.mClusterItem);
            }
        }
        return items;
    }

    public int getCount() {
        return mItems.size();
    }

    private double distanceSquared(Point a, Point b) {
        return (a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y);
    }

    /**
     * Square of side span centered on p; Bounds takes minX, maxX, minY, maxY.
     */
    private Bounds createBoundsFromSpan(Point p, double span) {
        // TODO: Use a span that takes into account the visual size of the marker, not just its LatLng.
        double halfSpan = span / 2;
        return new Bounds(
                p.x - halfSpan, p.x + halfSpan,
                p.y - halfSpan, p.y + halfSpan);
    }

    /**
     * Wraps a position with its projected point and acts as a one-item cluster. init must run
     * before getClusters or getItems use it, since mClusterItem and singletonSet start null.
     */
    public static class QuadItem<T extends ClusterItem> implements PointQuadTree.Item, Cluster<T> {
        private final LatLng mPosition;
        private final Point mPoint;
        private T mClusterItem;
        private Set<T> singletonSet;

        public QuadItem(final LatLng position) {
            mPosition = position;
            // Projected once here and reused by every search and distance check.
            mPoint = PROJECTION.toPoint(position);
        }

        public void init(T item) {
            mClusterItem = item;
            singletonSet = Collections.singleton(item);
        }

        @Override
        public Point getPoint() {
            return mPoint;
        }

        @Override
        public LatLng getPosition() {
            return mPosition;
        }

        @Override
        public Set<T> getItems() {
            return singletonSet;
        }

        @Override
        public int getSize() {
            return 1;
        }
    }
}
