/*
 * Binds the favorites history list: each FavHistory row gets an icon and a label resolved from
 * DataManager through the entry's type and related id. Station entries show the station's name and
 * street with an icon for their kind. Search entries show the saved filter's name, with a red icon
 * when that filter is the one FilterManager holds for its station type and a dark one otherwise.
 * The date view of each row is hidden.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.List;

public class FavoritesHistoryListAdapter extends BaseAdapter {

    private MainActivity mContext;
    /**
     * Used as given; positions index straight into this list.
     */
    private List<FavHistory> mItems;

    public FavoritesHistoryListAdapter(MainActivity context, List<FavHistory> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FavHistory getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's hashCode, so ids depend on how FavHistory computes it.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavHistory item = getItem(position);
        // Inflates only when no recycled row is supplied; for a recycled row, the label and icon
        // are overwritten below only when the type is known.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.item_favorite_icon);
        TextView textLabel = convertView.findViewById(R.id.item_favorite_label);
        // getById returns null for an unknown type id; the label and icon are then left unset, or
        // a recycled row keeps its previous label and icon.
        FavoriteType type = FavoriteType.getById(item.getType());
        if (type != null) {
            switch (type) {
                case FUEL_STATIONS:
                    Station station = DataManager.getInstance().getStationById(mContext, item.getRelatedId(),
                            StationType.getTypeById(item.getType()));
                    textLabel.setText(station.getName() + ", " + station.getStreet());
                    imageView.setImageResource(R.drawable.icon_feature_high_performance_pump);
                    break;
                case SERVICE_STATIONS:
                    Station serviceStation = DataManager.getInstance().getStationById(mContext, item.getRelatedId(),
                            StationType.getTypeById(item.getType()));
                    textLabel.setText(serviceStation.getName() + ", " + serviceStation.getStreet());
                    imageView.setImageResource(R.drawable.ico_servicestation);
                    break;
                case WASH_STATIONS:
                    Station washStation = DataManager.getInstance().getStationById(mContext, item.getRelatedId(),
                            StationType.getTypeById(item.getType()));
                    textLabel.setText(washStation.getName() + ", " + washStation.getStreet());
                    imageView.setImageResource(R.drawable.list_icon_carwash);
                    break;
                case SEARCHES:
                    // The related id of a search entry is the filter id as text and is parsed to a
                    // long for the lookup.
                    Filter filter = DataManager.getInstance().getFilterById(mContext,
                            Long.parseLong(item.getRelatedId()));
                    textLabel.setText(filter.getName());

                    StationType filterType = StationType.getTypeById(filter.getType());

                    // Compares this filter's id with the active filter for the same station type;
                    // for example, a saved fuel search that is currently applied gets the red
                    // icon.
                    if (filter.getId().equals(FilterManager.getInstance().getFilter(filterType).getId())) {
                        imageView.setImageResource(R.drawable.ico_search_red);
                    } else {
                        imageView.setImageResource(R.drawable.ico_search_dark_b);
                    }
                    break;
            }
        }

        // Wir wollen hier kein Datum anzeigen
        convertView.findViewById(R.id.item_favorite_date).setVisibility(View.GONE);

        return convertView;
    }
}
