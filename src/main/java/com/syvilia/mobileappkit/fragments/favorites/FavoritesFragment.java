/*
 * Shows the favorites screen: four category buttons and a list of recently used favorites. Each
 * button opens a FavoritesPagerFragment for searches or for fuel, wash or service stations. A
 * button is dimmed to 0.6 alpha when DataManager holds no favorites of that kind, and clicking it
 * then does nothing. The fragment passes itself as the IFavoriteChanged listener to the pager and
 * detail fragments, and favoriteChanged rebuilds the history list and refreshes one button's
 * dimming. Choosing a history entry either applies a saved search filter and navigates to the
 * matching station menu, or opens that station's detail view.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.StateManager;

import java.util.Date;

public class FavoritesFragment extends BaseFragment implements IFavoriteChanged {

    /**
     * Assigned in onCreateView, so favoriteChanged can only run once the view exists, because it
     * sets this list's adapter.
     */
    private ListView mListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity.setActionBar(getString(R.string.ab_favourites));
        // On non-phone devices the right-hand pane is emptied when this screen is created, and the
        // activity is cast to TabletActivity to do so.
        if (!DeviceHelper.isPhone()) {
            ((TabletActivity) mActivity).clearRightContent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        View searchFav = view.findViewById(R.id.favorites_searches);
        searchFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read again at click time, so a button dimmed at creation works once
                // favorites exist, and an empty category opens nothing.
                if (DataManager.getInstance().getFavoriteFilters(mActivity).size() > 0) {
                    mActivity.addFragmentToContent(FavoritesPagerFragment.newInstance(FavoriteType.SEARCHES, FavoritesFragment.this));
                }
            }
        });
        // Sets only the initial dimming; later changes are applied in favoriteChanged.
        if (DataManager.getInstance().getFavoriteFilters(mActivity).size() <= 0) {
            searchFav.setAlpha(0.6f);
        }
        View fuelStations = view.findViewById(R.id.favorites_fuel_stations);
        fuelStations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DataManager.getInstance().getFavoriteStations(mActivity, StationType.FUEL_STATION).size() > 0) {
                    mActivity.addFragmentToContent(FavoritesPagerFragment.newInstance(FavoriteType.FUEL_STATIONS, FavoritesFragment.this));
                }
            }
        });
        if (DataManager.getInstance().getFavoriteStations(mActivity, StationType.FUEL_STATION).size() <= 0) {
            fuelStations.setAlpha(0.6f);
        }

        // Wash station button is shown explicitly
        {
            View washStations = view.findViewById(R.id.favorites_wash_stations);
            // The wash button and its divider are forced visible whatever visibility the layout
            // gives them.
            washStations.setVisibility(View.VISIBLE);
            view.findViewById(R.id.favorites_wash_stations_divider).setVisibility(View.VISIBLE);
            washStations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DataManager.getInstance().getFavoriteStations(mActivity, StationType.WASH_STATION).size() > 0) {
                        mActivity.addFragmentToContent(FavoritesPagerFragment.newInstance(FavoriteType.WASH_STATIONS, FavoritesFragment.this));
                    }
                }
            });
            if (DataManager.getInstance().getFavoriteStations(mActivity, StationType.WASH_STATION).size() <= 0) {
                washStations.setAlpha(0.6f);
            }

            View serviceStations = view.findViewById(R.id.favorites_service_stations);
            serviceStations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DataManager.getInstance().getFavoriteStations(mActivity, StationType.SERVICE_STATION).size() > 0) {
                        mActivity.addFragmentToContent(FavoritesPagerFragment.newInstance(FavoriteType.SERVICE_STATIONS, FavoritesFragment.this));
                    }
                }
            });
            if (DataManager.getInstance().getFavoriteStations(mActivity, StationType.SERVICE_STATION).size() <= 0) {
                serviceStations.setAlpha(0.6f);
            }
        }

        mListView = view.findViewById(R.id.favorites_history_list);
        // Passing null only fills the history adapter, because the type switch is skipped for a
        // null type.
        favoriteChanged(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavHistory history = ((FavoritesHistoryListAdapter) mListView.getAdapter()).getItem(position);
                // Records the entry's use with the current time and saves it before acting on it.
                history.setTime(new Date());
                DataManager.getInstance().saveFavHistory(mActivity, history);
                if (FavoriteType.getById(history.getType()) == FavoriteType.SEARCHES) {
                    // For a search entry the related id holds the filter's numeric id as text;
                    // Long.parseLong throws NumberFormatException if it is not a number.
                    Filter filter = DataManager.getInstance().getFilterById(mActivity, Long.parseLong(history
                            .getRelatedId()));
                    FilterManager.getInstance().setFilter(filter);
                    // Turns follow mode off and requests a camera reload in StateManager before
                    // navigating to the filter's station menu.
                    StateManager.getInstance().setFollowMode(false);
                    StateManager.getInstance().setReloadCamera(true);
                    StationType stationType = StationType.getTypeById(filter.getType());
                    // Starts from the fuel station entry, so a station type outside the three
                    // cases keeps that default.
                    MenuEntries.Entry menuEntry = MenuEntries.Entry.FUEL_STATION;
                    switch (stationType) {
                        case FUEL_STATION:
                            menuEntry = MenuEntries.Entry.FUEL_STATION;
                            break;
                        case SERVICE_STATION:
                            menuEntry = MenuEntries.Entry.SERVICE_STATION;
                            break;
                        case WASH_STATION:
                            menuEntry = MenuEntries.Entry.WASH_STATION;
                            break;
                    }
                    mActivity.onNavigationClick(menuEntry, null);
                } else {
                    // Ansicht neu initialisieren
                    mListView.setAdapter(new FavoritesHistoryListAdapter(mActivity, DataManager
                            .getInstance().getFavHistory(mActivity)));

                    // Phones push the detail onto the main content; tablets show it in the right
                    // pane through addFragmentToRightContentOnce. Both register this fragment as
                    // favorite listener, so toggling a favorite in the detail view calls back into
                    // favoriteChanged here.
                    if (DeviceHelper.isPhone()) {
                        StationDetailFragment fragment = StationDetailFragment.newInstance(history
                                .getRelatedId(), FavoriteType.favoriteTypeToStationType(history.getType()));
                        fragment.setFavoriteListener(FavoritesFragment.this);
                        mActivity.addFragmentToContent(fragment);
                    } else {
                        StationDetailFragment fragment = StationDetailFragment.newInstance(history.getRelatedId(), FavoriteType.favoriteTypeToStationType(history.getType()));
                        fragment.setFavoriteListener(FavoritesFragment.this);

                        ((TabletActivity) mActivity).addFragmentToRightContentOnce(fragment);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void favoriteChanged(FavoriteType type) {
        // Ansicht neu initialisieren
        mListView.setAdapter(new FavoritesHistoryListAdapter(mActivity, DataManager.getInstance().getFavHistory
                (mActivity)));
        // The history list is rebuilt on every call. The alpha refresh runs only for a non-null
        // type and only while the favorites buttons are in the activity's views, which is checked
        // through the fuel button.
        if (type != null && (mActivity.findViewById(R.id.favorites_fuel_stations) != null)) {
            switch (type) {
                case FUEL_STATIONS:
                    // Alpha is 0.6 when the category is now empty and 1 otherwise; for example,
                    // removing the last fuel favorite dims the fuel button.
                    mActivity.findViewById(R.id.favorites_fuel_stations).setAlpha(DataManager.getInstance()
                            .getFavoriteStations(mActivity, StationType.FUEL_STATION).size() <= 0 ? 0.6f : 1);
                    break;
                case SERVICE_STATIONS:
                    mActivity.findViewById(R.id.favorites_service_stations).setAlpha(DataManager.getInstance()
                            .getFavoriteStations(mActivity, StationType.SERVICE_STATION).size() <= 0 ? 0.6f : 1);
                    break;
                case WASH_STATIONS:
                    mActivity.findViewById(R.id.favorites_wash_stations).setAlpha(DataManager.getInstance()
                            .getFavoriteStations(mActivity, StationType.WASH_STATION).size() <= 0 ? 0.6f : 1);
                    break;
                case SEARCHES:
                    mActivity.findViewById(R.id.favorites_searches).setAlpha(DataManager.getInstance()
                            .getFavoriteFilters(mActivity).size() <= 0 ? 0.6f : 1);
                    break;
            }
        }
    }
}
