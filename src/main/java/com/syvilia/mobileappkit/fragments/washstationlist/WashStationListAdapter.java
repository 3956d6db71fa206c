/*
 * Feeds a ListView with wash stations, one row per entry of the list passed in. Each row shows
 * name, street and city, plus the distance from the wash-station filter's position. The adapter
 * keeps the caller's list itself, so code that changes that list through getItems must then call
 * notifyDataSetChanged.
 */
package com.syvilia.mobileappkit.fragments.washstationlist;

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

public class WashStationListAdapter extends BaseAdapter {
    private SettingsManager.SortingType mType;

    private ArrayList<Station> mItems;

    private MainActivity mContext;

    public WashStationListAdapter(MainActivity context, ArrayList<Station> items, SettingsManager.SortingType type) {
        mContext = context;
        mItems = items;
        mType = type;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Station getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Station station = getItem(position);
        // A row is inflated only when the ListView offers no recycled view; a recycled row has
        // both of its texts overwritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_service_station, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.item_station_list_title)).setText(station.getName() + "\n" + station.getStreet() + ", " + station.getCity());

        // Distance in kilometres from the wash-station filter's position to the station. A result
        // of 0 or less, such as a station exactly at the filter point, shows "--" instead of a
        // number.
        float distance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.WASH_STATION).getLatLng(), station);
        if (distance > 0) {
            ((TextView) convertView.findViewById(R.id.item_station_list_distance)).setText(FormatHelper.formatDistance(distance) + " " + mContext.getString(R.string.radius_unit));
        } else {
            ((TextView) convertView.findViewById(R.id.item_station_list_distance)).setText("-- " + mContext.getString(R.string.radius_unit));
        }

        return convertView;
    }

    /**
     * Returns the adapter's own list rather than a copy, so edits appear after
     * notifyDataSetChanged.
     */
    public ArrayList<Station> getItems() {
        return mItems;
    }
}
