package com.syvilia.mobileappkit.fragments.servicestationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.ArrayList;

/**
 * Adapter used for the service station list
 */
public class ServiceStationListAdapter extends BaseAdapter {

    /** Instance of MainActivity */
    private MainActivity mContext;
    /** Stations to be displayed
     * These stations should be in the current radius
     */
    private ArrayList<Station> mItems;
    /** Type of list sorting. Currently always set to distance */
    private SettingsManager.SortingType mType;

    /**
     * Constructor
     * @param context   instance of MainActivity
     * @param items     filtered stations that should be displayed
     * @param type      list sorting type, currently always set to distance
     */
    public ServiceStationListAdapter(MainActivity context, ArrayList<Station> items, SettingsManager.SortingType type) {
        mContext = context;
        mItems = items;
        mType = type;
    }

    @Override
    public int getCount() {
        // Counts the live list passed in. The fragment clears and refills that same list, so the
        // count changes only through it.
        return mItems.size();
    }

    @Override
    public Station getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable when the list is refilled.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Station station = getItem(position);

        // Recycled rows are reused as they are. Every field is set again below, so a new field
        // must be set on both paths or it will show stale data.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_list_service_station, parent, false);
        }

        // station address
        TextView itemTitle = (TextView) view.findViewById(R.id.item_station_list_title);
        itemTitle.setText(station.getName() + "\n" + station.getStreet() + ", " + station.getCity());

        // display distance
        float distance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.SERVICE_STATION).getLatLng(), station);
        // A distance of zero or less shows "--" instead of a number, so a station exactly at the
        // filter point also shows "--". Both branches write the distance view so a recycled row is
        // always overwritten.
        if (distance > 0.0F) {
            TextView distanceView = (TextView) view.findViewById(R.id.item_station_list_distance);
            distanceView.setText(FormatHelper.formatDistance(distance) + " " + mContext.getString(R.string.radius_unit));
        } else {
            TextView distanceView = (TextView) view.findViewById(R.id.item_station_list_distance);
            distanceView.setText("-- " + mContext.getString(R.string.radius_unit));
        }

        return view;
    }

    /**
     * Gets stations to display
     * @return  stations that should be displayed
     */
    public ArrayList<Station> getItems() {
        // Returns the backing list itself. A caller that changes it must call notifyDataSetChanged
        // afterwards.
        return mItems;
    }
}
