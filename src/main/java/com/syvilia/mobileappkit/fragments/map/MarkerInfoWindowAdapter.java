package com.syvilia.mobileappkit.fragments.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Adapter used to customize the map marker popup (InfoWindow)
 */
public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    private View mView;
    private StationType mStationType;

    public MarkerInfoWindowAdapter(Context context, StationType stationType) {
        mContext = context;
        // Inflated once and reused for every marker. Each call overwrites its texts and icon.
        mView = LayoutInflater.from(context).inflate(R.layout.view_marker_info, null);
        mStationType = stationType;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Cluster markers have no title. Returning null here, and from getInfoContents, makes the
        // map show its default window.
        if (marker.getTitle() == null) {
            return null;
        }
        Station station = DataManager.getInstance().getStationById(mContext, marker.getTitle(), mStationType);

        // Distance from the filter location
        TextView distance = (TextView) mView.findViewById(R.id.marker_info_distance);
        // Measured from the filter location of the station's own type, not of mStationType.
        double measuredDistance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.getTypeById(station.getType().intValue())).getLatLng(), station);
        distance.setText(FormatHelper.formatDistance(measuredDistance) + " " + mContext.getString(R.string.radius_unit));

        // Get station info
        String address = station.getName() + "\n" + station.getStreet() + "\n" + station.getZipCode() + " " + station.getCity();
        TextView addressTextView = (TextView) mView.findViewById(R.id.marker_info_address);
        addressTextView.setText(address);

        // Get icon
        int iconResource;
        // Any type other than service or wash falls through to the fuel icon.
        switch (StationType.getTypeById(station.getType())) {
            case SERVICE_STATION:
                iconResource = R.drawable.menu_servicestation_white;
                break;
            case WASH_STATION:
                iconResource = R.drawable.menu_carwash_white;
                break;
            case FUEL_STATION:
            default:
                iconResource = R.drawable.menu_gasstation_white;
                break;
        }
        ImageView icon = (ImageView) mView.findViewById(R.id.marker_info_icon);
        icon.setImageResource(iconResource);

        return mView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
