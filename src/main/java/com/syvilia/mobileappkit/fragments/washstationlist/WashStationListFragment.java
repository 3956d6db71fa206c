/*
 * Lists the wash stations in the current radius and opens a station's detail on tap. onCreate sets
 * up the action bar with a favourite button, in different ways for phone and tablet. onCreateView
 * fills the adapter from DataManager's radius list and registers a callback that copies each new
 * list into the adapter while the fragment's UI is active. onDestroyView unregisters that
 * callback, and the callback also unregisters itself if it fires after the UI is gone. On phones a
 * tap adds the detail fragment to the main content; on tablets it goes to the right-hand pane.
 */
package com.syvilia.mobileappkit.fragments.washstationlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FragmentHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class WashStationListFragment extends BaseFragment {
    /**
     * Kept so onDestroyView can unregister the same callback instance that onCreateView
     * registered.
     */
    private DataManager.RadiusStationsChangedCallback mStationsCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both branches open the wash-station favourite dialog from a button and pick the active
        // or inactive favourite icon from the filter's state at creation. The phone branch also
        // wires a listener to onBackPressed and passes the list icon.
        if (DeviceHelper.isPhone()) {
            mActivity.setActionBar(null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.WASH_STATION);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            }, FilterManager.getInstance().getFilter(StationType.WASH_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive,
                    R.drawable.ico_list_active);
        } else {
            mActivity.setActionBar(getString(R.string.ab_wash_station), null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.WASH_STATION);
                        }
                    }, -1, FilterManager.getInstance().getFilter(StationType.WASH_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_list, container, false);

        // The callback below edits this same list in place through getItems.
        final WashStationListAdapter adapter = new WashStationListAdapter(mActivity, DataManager.getInstance().getStationsInCurrentRadius(), SettingsManager.SortingType.DISTANCE);

        // add callback for radius station changes
        DataManager.getInstance().addOnRadiusStationListChanged(mStationsCallback = new DataManager.RadiusStationsChangedCallback() {
            @Override
            public void onRadiusStationsChanged(List<Station> stations) {
                // The UI counts as active only if the fragment is added, not detached and not
                // being removed. Otherwise the callback removes itself, so it stops touching an
                // adapter whose view is gone.
                if (FragmentHelper.isFragmentUiActive(WashStationListFragment.this)) {
                    ArrayList<Station> items = adapter.getItems();
                    // Clearing and refilling keeps the same list object the adapter holds;
                    // notifyDataSetChanged then redraws the rows.
                    items.clear();
                    items.addAll(stations);
                    adapter.notifyDataSetChanged();
                } else { // no current UI - stop listening
                    DataManager.getInstance().removeOnRadiusStationListChanged(this);
                }
            }
        });

        final ListView listView = (ListView) result.findViewById(R.id.list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The station id is read from the adapter at the tapped position, and the detail
                // fragment is built for the wash-station type. When isPhone is false, the activity
                // is cast to TabletActivity.
                if (DeviceHelper.isPhone()) {
                    mActivity.addFragmentToContent(StationDetailFragment.newInstance(((Station) listView.getAdapter().getItem(position)).getStationId(),
                            StationType.WASH_STATION));
                } else {
                    ((TabletActivity) mActivity).addFragmentToRightContentOnce(StationDetailFragment
                            .newInstance(((Station) listView.getAdapter().getItem(position)).getStationId(), StationType.WASH_STATION));
                }
            }
        });

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a recreated view registers a fresh
        // callback while the old one is dropped.
        DataManager.getInstance().removeOnRadiusStationListChanged(mStationsCallback);
    }
}
