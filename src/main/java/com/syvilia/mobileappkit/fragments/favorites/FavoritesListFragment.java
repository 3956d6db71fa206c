/*
 * Shows one page of favorites: either saved searches (Filter objects) or favorite stations of a
 * single station type, sorted by name on page 0 and newest first on any other page. onCreateView
 * loads the list from DataManager, sorts it with a comparator stored in a field, sets an adapter
 * and click listener, and registers one shared DataSetObserver. favoriteChanged later reloads and
 * re-sorts with those same comparators and that observer, so it depends on onCreateView having run
 * first. Row clicks record a FavHistory entry, then open either the station detail or the map with
 * the chosen filter, and pass the change on to the listener given at creation.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.FavoriteStation;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.managers.StateManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class FavoritesListFragment extends BaseFragment implements IFavoritesEditMode, IFavoriteChanged {

    /**
     * Argument key for the pager index; it selects the sort order, where 0 means by name or label
     * and any other value means newest first.
     */
    private static final String PAGE_POSITION = "PAGE_POSITION";
    private ListView mListView;
    private SwipeRefreshLayout mSwipeLayout;
    private List<FavoriteStation> mStations;
    private List<Filter> mFilters;
    private FavoriteType mType;
    /**
     * Holds the FavoriteType constant name as a string, which onCreateView turns back into the
     * enum with valueOf.
     */
    private static final String ARG_TYPE = "FAVORITE_TYPE";

    /**
     * Kept only in this field and never written to the arguments; every use checks it for null.
     */
    private IFavoriteChanged mFavoriteListener;
    /**
     * Only one of the two comparators is created, depending on mType; favoriteChanged reuses it so
     * a reload keeps the page's order.
     */
    private Comparator<Filter> mFilterOrder;
    private Comparator<FavoriteStation> mStationOrder;
    /**
     * Registered on every adapter this fragment creates, including the replacement adapters built
     * in favoriteChanged.
     */
    private DataSetObserver mObserver;

    /**
     * The position and type go into the arguments Bundle, while the listener is set directly on
     * the instance.
     */
    public static FavoritesListFragment newInstance(int position, FavoriteType type, IFavoriteChanged favoriteChanged) {
        FavoritesListFragment fragment = new FavoritesListFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE_POSITION, position);
        args.putString(ARG_TYPE, type.toString());
        fragment.setArguments(args);
        fragment.setFavoriteListener(favoriteChanged);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mListView = (ListView) view.findViewById(R.id.list);

        // The arguments must have been set through newInstance, because the type is parsed from
        // them here.
        mType = FavoriteType.valueOf(getArguments().getString(ARG_TYPE));
        mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        // Pull to refresh stays off unless the fuel-price branch below turns it on.
        mSwipeLayout.setEnabled(false);

        if (mType == FavoriteType.SEARCHES) {
            mFilters = DataManager.getInstance().getFavoriteFilters(mActivity);
            mFilterOrder = new Comparator<Filter>() {
                @Override
                public int compare(Filter s1, Filter s2) {
                    // The page position is read on every comparison. Page 0 sorts names ascending;
                    // other pages compare s2 against s1, so the filter added most recently comes
                    // first.
                    return getArguments().getInt(PAGE_POSITION) == 0 ?
                            s1.getName().compareTo(s2.getName()) :
                            s2.getAddedToFavoritesDate().compareTo(s1.getAddedToFavoritesDate());
                }
            };
            // Sorts in place, and the adapter receives this same list, so a deletion the adapter
            // makes also changes mFilters.
            Collections.sort(mFilters, mFilterOrder);
            mListView.setAdapter(new FavoritesSearchesListAdapter(mActivity, mFilters));

            mListView.setOnItemClickListener(getSearchClickListener());
        } else {

            // Maps the page type to a StationType; any type other than service or wash stations
            // falls through to fuel stations.
            StationType stationType;
            switch (mType) {
                case SERVICE_STATIONS:
                    stationType = StationType.SERVICE_STATION;
                    break;
                case WASH_STATIONS:
                    stationType = StationType.WASH_STATION;
                    break;
                default:
                    stationType = StationType.FUEL_STATION;
                    break;
            }

            mStations = DataManager.getInstance().getFavoriteStations(mActivity, stationType);

            mStationOrder = new Comparator<FavoriteStation>() {
                @Override
                public int compare(FavoriteStation s1, FavoriteStation s2) {
                    return getArguments().getInt(PAGE_POSITION) == 0 ?
                            s1.getLabel().compareTo(s2.getLabel()) :
                            s2.getTime().compareTo(s1.getTime());
                }
            };
            // Uses the same rule as the filter comparator: labels ascending on page 0, otherwise
            // the newest getTime value first.
            Collections.sort(mStations, mStationOrder);

            final FavoritesStationsListAdapter adapter = new FavoritesStationsListAdapter(mActivity, mStations);
            mListView.setAdapter(adapter);

            // Prices are loaded only when the setting is on and the page lists fuel stations. This
            // first load fills the adapter asynchronously without showing the refresh spinner.
            if (SettingsManager.getInstance().isShowPrices() && stationType == StationType.FUEL_STATION) {

                mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadPrices(mSwipeLayout);
                    }
                });
                mSwipeLayout.setColorSchemeResources(R.color.accent);
                mSwipeLayout.setEnabled(true);
                DataManager.getInstance().loadPricesForStations(mActivity, mStations, new DataManager.PriceDataReadyCallback() {
                    @Override
                    public void onPriceDataReady(Vector<StationPrice> prices) {
                        adapter.setPrices(prices);
                    }

                    @Override
                    public void onPriceDataError(RuntimeException e) {

                    }
                });
            }

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                    // The item is taken from the adapter currently attached rather than from
                    // mStations, because favoriteChanged may have replaced the adapter.
                    final FavoriteStation item = ((FavoriteStation)mListView.getAdapter().getItem(position));
                    // The history entry gets a null first field, the page's type id, the current
                    // time and the station id.
                    DataManager.getInstance().saveFavHistory(mActivity, new FavHistory(null, mType.getTypeId(), new Date(), item.getStationId()));

                    // On a phone the detail replaces the main content; otherwise it goes to the
                    // right pane. In both cases this fragment becomes the detail's listener, so a
                    // favorite changed there reloads this list through favoriteChanged.
                    if(DeviceHelper.isPhone()) {
                        StationDetailFragment detailFragment = StationDetailFragment.newInstance(item.getStationId(), StationType.getTypeById(item.getType()));
                        detailFragment.setFavoriteListener(FavoritesListFragment.this);
                        mActivity.addFragmentToContent(detailFragment);
                    } else {
                        StationDetailFragment detailFragment = StationDetailFragment.newInstance(item.getStationId(), StationType.getTypeById(item.getType()));
                        detailFragment.setFavoriteListener(FavoritesListFragment.this);
                        ((TabletActivity)mActivity).addFragmentToRightContentOnce(detailFragment);
                    }

                    // Leaves any edit-mode action bar before the page changes.
                    mActivity.dismissFinishingActionBar();
                    if (mFavoriteListener != null) {
                        mFavoriteListener.favoriteChanged(mType);
                    }
                }
            });
        }
        if (mListView != null) {
            // Runs on every adapter data change, such as a row deleted in edit mode. When the list
            // becomes empty, it ends edit mode in the action bar if needed and returns to
            // FavoritesFragment.
            mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if (mFavoriteListener != null) {
                        mFavoriteListener.favoriteChanged(mType);
                    }

                    if (mListView.getAdapter().isEmpty()) {
                        // The adapter must implement IFavoritesEditMode for this cast to succeed.
                        if (((IFavoritesEditMode) mListView.getAdapter()).getEditMode())
                        {
                            mActivity.dismissFinishingActionBar();
                        }
                        mActivity.pushFragmentToContent(new FavoritesFragment());
                    }

                }
            };
            mListView.getAdapter().registerDataSetObserver(mObserver);
        }

        return view;
    }

    /**
     * Builds a fresh listener on each call; setEditMode calls this again to restore clicks after
     * editing ends.
     */
    private AdapterView.OnItemClickListener getSearchClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                final Filter item = (Filter) mListView.getAdapter().getItem(position);
                // The filter id is stored as a string, in the same slot the station id uses.
                DataManager.getInstance().saveFavHistory(mActivity, new FavHistory(null, mType.getTypeId(), new Date(), String.valueOf(item.getId())));
                FilterManager.getInstance().setFilter(item);
                // Follow mode is turned off and a camera reload is requested before navigating, so
                // the next screen sees the new state.
                StateManager.getInstance().setFollowMode(false);
                StateManager.getInstance().setReloadCamera(true);
                MenuEntries.Entry stationTypeEntry;
                // Turns the filter's station type into the matching menu entry; unknown types go
                // to the fuel station entry.
                switch (StationType.getTypeById(item.getType())) {
                    case SERVICE_STATION:
                        stationTypeEntry = MenuEntries.Entry.SERVICE_STATION;
                        break;
                    case WASH_STATION:
                        stationTypeEntry = MenuEntries.Entry.WASH_STATION;
                        break;
                    default:
                        stationTypeEntry = MenuEntries.Entry.FUEL_STATION;
                        break;
                }

                // Navigation happens only when a different entry was shown last and the device is
                // a phone or a listener exists. Otherwise the code goes back, notifies the filter
                // listeners, then goes back again, in that order.
                if(mActivity.getLastMenuEntry() != stationTypeEntry &&
                        (DeviceHelper.isPhone() || mFavoriteListener != null))
                {
                    mActivity.onNavigationClick(stationTypeEntry, null);
                } else{
                    mActivity.onBackPressed();
                    FilterManager.getInstance().notifyListeners();
                    mActivity.onBackPressed();
                }

                if (mFavoriteListener != null) {
                    mFavoriteListener.favoriteChanged(mType);
                }
            }
        };

    }

    /**
     * On the searches page, row clicks are removed while editing so a tap does not apply the
     * filter; station pages keep their click listener.
     */
    @Override
    public void setEditMode(boolean isEdit) {

        if (mType == FavoriteType.SEARCHES) {
            if (isEdit) {
                mListView.setOnItemClickListener(null);
            } else {
                mListView.setOnItemClickListener(getSearchClickListener());
            }

        }

        ((IFavoritesEditMode) mListView.getAdapter()).setEditMode(isEdit);

    }

    @Override
    public boolean getEditMode() {
        return ((IFavoritesEditMode) mListView.getAdapter()).getEditMode();
    }

    /**
     * Valid only when the list holds a FavoritesStationsListAdapter, because of the cast below.
     * The given layout's spinner is stopped whether the load succeeds or fails.
     */
    public void reloadPrices(final SwipeRefreshLayout refreshLayout) {
        final FavoritesStationsListAdapter adapter = (FavoritesStationsListAdapter) mListView.getAdapter();
        // Loads prices for the current adapter's items, so it follows any adapter swap made by
        // favoriteChanged.
        DataManager.getInstance().loadPricesForStations(mActivity, adapter.getItems(), new DataManager.PriceDataReadyCallback() {
            @Override
            public void onPriceDataReady(Vector<StationPrice> prices) {
                adapter.setPrices(prices);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPriceDataError(RuntimeException e) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public void setFavoriteListener(IFavoriteChanged favoriteListener) {
        mFavoriteListener = favoriteListener;
    }

    /**
     * Rebuilds the adapter from fresh DataManager data, using the stored comparator and observer,
     * but only while a view exists. It then passes the received type, not mType, on to its own
     * listener.
     */
    @Override
    public void favoriteChanged(FavoriteType type) {
        if (mListView != null) {
            // stationType stays null for SEARCHES, so the station block below is skipped for that
            // page.
            StationType stationType = null;
            switch (mType) {
                case SERVICE_STATIONS:
                    stationType = StationType.SERVICE_STATION;
                    break;
                case WASH_STATIONS:
                    stationType = StationType.WASH_STATION;
                    break;
                case FUEL_STATIONS:
                    stationType = StationType.FUEL_STATION;
                    break;
                case SEARCHES:
                    mFilters = DataManager.getInstance().getFavoriteFilters(mActivity);
                    Collections.sort(mFilters, mFilterOrder);
                    mListView.setAdapter(new FavoritesSearchesListAdapter(mActivity, mFilters));
                    // The new adapter needs the observer as well; without it, deleting the last
                    // row would no longer return to FavoritesFragment.
                    mListView.getAdapter().registerDataSetObserver(mObserver);
                    break;
            }

            if (stationType != null) {
                mStations = DataManager.getInstance().getFavoriteStations(mActivity, stationType);
                Collections.sort(mStations, mStationOrder);
                mListView.setAdapter(new FavoritesStationsListAdapter(mActivity, mStations));
                mListView.getAdapter().registerDataSetObserver(mObserver);
                // Prices are reloaded only for a non-empty fuel list with prices enabled.
                if (!mStations.isEmpty() && SettingsManager.getInstance().isShowPrices() && stationType == StationType.FUEL_STATION) {
                    reloadPrices(mSwipeLayout);
                }
            }
        }

        if (mFavoriteListener != null) {
            mFavoriteListener.favoriteChanged(type);
        }
    }
}
