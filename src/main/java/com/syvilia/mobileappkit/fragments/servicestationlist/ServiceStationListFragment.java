/*
 * Lists the service stations in the current radius and keeps that list up to date. onCreate fills
 * the action bar with a phone or a tablet layout of buttons. onCreateView builds an adapter over
 * DataManager's stations in the current radius and registers a callback that refills the adapter's
 * list whenever that set changes. A tap on a row opens StationDetailFragment for that station.
 * onDestroyView unregisters the callback, so it is registered for as long as the view exists.
 */
package com.syvilia.mobileappkit.fragments.servicestationlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Fragment that displays a list of service station in the current radius
 * Clicking on a list item will launch StationDetailFragment
 */
public class ServiceStationListFragment extends BaseFragment {

    /**
     * Holds the registered callback so onDestroyView can remove that same instance; it stays null
     * until onCreateView runs.
     */
    private DataManager.RadiusStationsChangedCallback mStationsCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On phones the bar gets no title, a favorite button that opens the favorite dialog, a
        // list button that goes back, and both icons. On tablets it gets the title, no first
        // listener, the favorite listener and -1 in place of the first icon.
        if (DeviceHelper.isPhone()) {
            mActivity.setActionBar(null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.SERVICE_STATION);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActivity.onBackPressed();
                        }
                    },
                    FilterManager.getInstance().getFilter(StationType.SERVICE_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive,
                    R.drawable.ico_list_active);
        } else {
            mActivity.setActionBar(
                    getString(R.string.ab_service_station),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.SERVICE_STATION);
                        }
                    },
                    -1,
                    FilterManager.getInstance().getFilter(StationType.SERVICE_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // using a method, which adds a callback on station list change
        final ServiceStationListAdapter adapter = new ServiceStationListAdapter(mActivity, DataManager.getInstance().getStationsInCurrentRadius(), SettingsManager.SortingType.DISTANCE);
        // Assigns the field inside the call, so the object that is stored is the very one
        // DataManager holds.
        DataManager.getInstance().addOnRadiusStationListChanged(mStationsCallback = new DataManager.RadiusStationsChangedCallback() {
            @Override
            public void onRadiusStationsChanged(List<Station> newStations) {
                // If the fragment's UI is no longer active, the callback removes itself instead of
                // touching a detached adapter; this covers changes that arrive before
                // onDestroyView runs.
                if (FragmentHelper.isFragmentUiActive(ServiceStationListFragment.this)) {
                    // Refills the adapter's own list in place, because the adapter keeps that
                    // reference and reads from it in getCount and getItem.
                    ArrayList<Station> adapterStationList = adapter.getItems();
                    adapterStationList.clear();
                    adapterStationList.addAll(newStations);

                    // Without this call the ListView keeps drawing the old rows, even though the
                    // list behind it has changed.
                    adapter.notifyDataSetChanged();
                } else {
                    DataManager.getInstance().removeOnRadiusStationListChanged(this);
                }
            }
        });

        // list listener
        final ListView listView = (ListView) view.findViewById(R.id.list);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                if (DeviceHelper.isPhone()) {
                    // The station is read back from the ListView's adapter at the clicked
                    // position. Phones push the detail screen into the main content. Otherwise
                    // mActivity is cast to TabletActivity, so any non-phone host must be a
                    // TabletActivity or the cast throws ClassCastException.
                    mActivity.addFragmentToContent(StationDetailFragment.newInstance(((Station) listView.getAdapter().getItem(position)).getStationId(), StationType.SERVICE_STATION));
                } else {
                    ((TabletActivity) mActivity).addFragmentToRightContentOnce(StationDetailFragment.newInstance(((Station) listView.getAdapter().getItem(position)).getStationId(), StationType.SERVICE_STATION));
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a new view in a later onCreateView does
        // not leave an earlier callback behind.
        DataManager.getInstance().removeOnRadiusStationListChanged(mStationsCallback);
    }
}
