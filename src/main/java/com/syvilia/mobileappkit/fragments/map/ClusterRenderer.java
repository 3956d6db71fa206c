/*
 * Draws markers for the map clustering library: single markers get an icon per station type,
 * clusters get a circle showing their item count. The constructor prepares an icon generator with
 * a padded square text view on a white-ringed accent circle. Cluster icons are cached by count, so
 * each count is drawn only once.
 */
package com.syvilia.mobileappkit.fragments.map;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;

import java.util.HashMap;

/**
 * Clusters rendering, can control icons and textviews
 */
public class ClusterRenderer extends DefaultClusterRenderer<MapMarker> {
    private final float mDensity;
    /**
     * Filled in the constructor for the fuel, service and wash station types.
     */
    private HashMap<StationType, BitmapDescriptor> mIconDescriptors = new HashMap<>();
    private final IconGenerator mIconGenerator;
    private ShapeDrawable mColoredCircleBackground;
    private SquareTextView mSquareTextView;
    /**
     * Cluster icon cache keyed by cluster size.
     */
    private SparseArray<BitmapDescriptor> mIcons;

    public ClusterRenderer(Context context, GoogleMap map, ClusterManager<MapMarker> clusterManager) {
        super(context, map, clusterManager);
        mIconDescriptors.put(StationType.FUEL_STATION, BitmapDescriptorFactory.fromResource(R.drawable.marker_gasstation));
        mIconDescriptors.put(StationType.SERVICE_STATION, BitmapDescriptorFactory.fromResource(R.drawable.marker_servicestation));
        mIconDescriptors.put(StationType.WASH_STATION, BitmapDescriptorFactory.fromResource(R.drawable.marker_carwash));

        mIcons = new SparseArray<>();
        // Must be read before makeSquareTextView and makeClusterBackground, which use it to turn
        // dp into pixels.
        mDensity = context.getResources().getDisplayMetrics().density;
        mIconGenerator = new IconGenerator(context);
        mIconGenerator.setContentView(makeSquareTextView(context));
        mIconGenerator.setTextAppearance(R.style.ClusterIconTextStyle);
        mIconGenerator.setBackground(makeClusterBackground());
        // mColoredCircleBackground only exists after makeClusterBackground has run, so this
        // coloring has to come after that call.
        mColoredCircleBackground.getPaint().setColor(context.getResources().getColor(R.color.accent_cluster));
    }

    @Override
    protected void onBeforeClusterItemRendered(MapMarker item, MarkerOptions markerOptions) {
        markerOptions.icon(mIconDescriptors.get(item.getStationType()));
        // Anchors the image at its bottom center, so the pin tip sits on the station position.
        markerOptions.anchor(0.5f, 1.0f);
        markerOptions.title(item.getStationId());
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<MapMarker> cluster, MarkerOptions markerOptions) {
        markerOptions.alpha(0.89f);
        int size = cluster.getSize();
        // Two clusters of 7 items share one descriptor; a size not seen yet has its number drawn
        // once by the icon generator.
        BitmapDescriptor descriptor = mIcons.get(size);
        if (descriptor == null) {
            descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon("" + size));
            mIcons.put(size, descriptor);
        }
        markerOptions.icon(descriptor);
    }

    private LayerDrawable makeClusterBackground() {
        mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(0xffffffff); // white outline
        // Layer 0 is the white circle and layer 1 the colored one; insetting layer 1 by 2 dp
        // leaves a white ring, e.g. 6 px at density 3.
        LayerDrawable background = new LayerDrawable(new Drawable[]{outline, mColoredCircleBackground});
        int strokeWidth = (int) (mDensity * 2);
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.text);
        // 12 dp in pixels, e.g. 24 px at density 2.
        int twelveDpi = (int) (12 * mDensity);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }
}
