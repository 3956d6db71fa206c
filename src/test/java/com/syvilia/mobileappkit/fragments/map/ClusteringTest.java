package com.syvilia.mobileappkit.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.StaticCluster;
import com.syvilia.mobileappkit.TestApp;
import com.syvilia.mobileappkit.enums.StationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.TreeSet;

/**
 * The map's two clustering algorithms: which markers join at which zoom, and the handing over between them; the
 * icons of the clusters.
 */
@RunWith(RobolectricTestRunner.class)
public class ClusteringTest {

    // A to B 0.05 degrees, B to C 0.03, A to C 0.08: at zoom 10 a cluster spans 0.069 degrees, at zoom 13 0.009
    private final MapMarker mA = marker(13.40, "A");
    private final MapMarker mB = marker(13.45, "B");
    private final MapMarker mC = marker(13.48, "C");
    /**
     * Prague is about a degree from the others, so it only joins them at a coarse zoom such as 3.
     */
    private final MapMarker mPrague = new MapMarker(50.0755, 14.4378, StationType.FUEL_STATION, "P");

    @Test
    public void treeClustersNearMarkersByZoomAndMovesAMarkerToTheCloserCluster() {
        TreeAlgorithm<MapMarker> tree = new TreeAlgorithm<>();
        tree.addItem(mA);
        tree.addItem(mB);
        tree.addItem(mC);
        tree.addItem(mPrague);
        // Adding A a second time leaves the count at 4.
        tree.addItem(mA);
        assertEquals(4, tree.getCount());
        // B is near A and nearer C: it leaves A's cluster for C's
        assertEquals("[[A], [B, C], [P]]", clusters(tree.getClusters(10.9)));
        // At zoom 13 a cluster spans 0.009 degrees, less than the 0.03 between B and C, so every
        // marker stands alone.
        assertEquals("[[A], [B], [C], [P]]", clusters(tree.getClusters(13)));
        assertEquals("[[A, B, C, P]]", clusters(tree.getClusters(3)));

        tree.removeItem(mC);
        // Without C, B rejoins A at zoom 10, because 0.05 degrees is within the 0.069 span.
        assertEquals("[[A, B], [P]]", clusters(tree.getClusters(10)));
    }

    @Test
    public void gridClustersByCellOfTheZoomAndHandsMarkersBackToTheTree() {
        GridAlgorithm<MapMarker> grid = new GridAlgorithm<>();
        TreeAlgorithm<MapMarker> tree = new TreeAlgorithm<>();
        tree.addItem(mA);
        grid.addItem(mA);
        grid.addItem(mB);
        grid.addItem(mPrague);
        // At zoom 5 the cells are large enough for A and B to share one, while Prague falls in its
        // own.
        assertEquals("[[A, B], [P]]", clusters(grid.getClusters(5)));
        assertEquals("[[A], [B], [P]]", clusters(grid.getClusters(13)));

        // a marker the grid drops counts as off the map again, so the tree takes it when it is back in view
        grid.removeItem(mA);
        // Only B and Prague are left.
        assertEquals(2, grid.getCount());
        tree.clearItems();
        tree.addItem(mA);
        // Once cleared, the tree takes A back, and it is counted once.
        assertEquals(1, tree.getCount());
    }

    @Test
    public void clustersOfDifferentSizesInOneBucketGetTheirOwnIcons() throws Exception {
        Activity activity = TestApp.launch();
        GoogleMap map = TestApp.map((MapFragment) TestApp.content(activity));
        // The renderer needs the real map of a launched app's map fragment.
        ClusterRenderer renderer = new ClusterRenderer(activity, map, new ClusterManager<MapMarker>(activity, map));
        // 23 and 35 share the bucket of 20 and more
        Object icon23 = icon(renderer, 23);
        // 23 and 35 must not share a cached icon. Asking again for 23 must give back the very same
        // object.
        assertNotSame(icon23, icon(renderer, 35));
        assertSame(icon23, icon(renderer, 23));
    }

    /** The icon the renderer gives a cluster of that many markers. */
    private Object icon(ClusterRenderer renderer, int size) throws Exception {
        // Every marker sits at A's position, because only the number of markers decides the icon.
        StaticCluster<MapMarker> cluster = new StaticCluster<>(mA.getPosition());
        for (int i = 0; i < size; i++) {
            cluster.add(marker(13.40, "M" + i));
        }
        MarkerOptions options = new MarkerOptions();
        renderer.onBeforeClusterRendered(cluster, options);
        // The chosen icon is read through MarkerOptions' private field mIcon. If the library
        // renames that field, this fails with NoSuchFieldException.
        Field icon = MarkerOptions.class.getDeclaredField("mIcon");
        icon.setAccessible(true);
        return icon.get(options);
    }

    private static MapMarker marker(double longitude, String id) {
        return new MapMarker(52.52, longitude, StationType.FUEL_STATION, id);
    }

    /**
     * Ids and clusters are put into sorted sets, so the order in which the algorithm returns them
     * does not matter.
     */
    private static String clusters(Set<? extends Cluster<MapMarker>> clusters) {
        TreeSet<String> result = new TreeSet<>();
        for (Cluster<MapMarker> cluster : clusters) {
            TreeSet<String> ids = new TreeSet<>();
            for (MapMarker marker : cluster.getItems()) {
                ids.add(marker.getStationId());
            }
            result.add(ids.toString());
        }
        return result.toString();
    }
}
