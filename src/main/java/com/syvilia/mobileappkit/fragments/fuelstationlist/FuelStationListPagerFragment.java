/*
 * Shows the fuel station list as ViewPager pages with navigation tabs, and sets up the action bar
 * with a favorite filter button. onCreate builds the action bar. onViewCreated picks a pager
 * adapter from the show-prices setting and the result of a price request. onResume refreshes the
 * tabs through the view kept from onViewCreated. With prices on there is one page per sorting
 * type; with prices off, or when the price request returns no data, a single page at sorting index
 * 1 is shown.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.NavigationHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.Vector;

public class FuelStationListPagerFragment extends BaseFragment {

    /**
     * Handed to the pager at the end of onViewCreated, and reassigned together with
     * pager.setAdapter in the price callback when no prices arrive.
     */
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Kept so onResume can update the tabs; onViewCreated runs before onResume, so it is set by
     * then.
     */
    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phone: no title, favorite on the left, back on the right, list icon active. Tablet:
        // title text, no left view (-1), favorite on the right. The favorite icon shows the filter
        // state as of this call only.
        if (DeviceHelper.isPhone()) {
            mActivity.setActionBar(null,
                    new View.OnClickListener() { // Left View (Favorite)
                        @Override
                        public void onClick(View view) {
                            FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.FUEL_STATION);
                        }
                    },
                    new View.OnClickListener() { // Right View (back)
                        @Override
                        public void onClick(View view) {
                            mActivity.onBackPressed();
                        }
                    },
                    FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive,
                    R.drawable.ico_list_active);
        } else {
            mActivity.setActionBar(getString(R.string.ab_gas_station),
                    null,
                    new View.OnClickListener() { // Right View (Favorite)
                        @Override
                        public void onClick(View view) {
                            FilterManager.getInstance().showFavoriteDialog(mActivity, StationType.FUEL_STATION);
                        }
                    },
                    -1, // No left view
                    FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getIsFavorite() ? R.drawable.ico_fav_active : R.drawable.ico_fav_inactive);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_pager, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;

        final ViewPager pager = (ViewPager) view.findViewById(R.id.list_pager_viewpager);
        // The multi-page adapter is installed at the end of this method right away, while the
        // progress view stays up until the request ends. An empty result switches the pager to one
        // page created with the price override flag and rebuilds the tabs; a non-empty result
        // keeps the sorting pages. An error only hides the progress view.
        if (SettingsManager.getInstance().isShowPrices()) {
            mPagerAdapter = new StationListFragmentAdapter(getChildFragmentManager());
            DataManager.getInstance().getPricesForCurrentStations(new DataManager.PriceDataReadyCallback() {
                @Override
                public void onPriceDataReady(Vector<StationPrice> priceData) {
                    view.findViewById(R.id.list_pager_progress).setVisibility(View.GONE);
                    if (priceData.size() == 0) {
                        mPagerAdapter = new StationListFragmentAdapterNoPrice(getChildFragmentManager(), true);
                        pager.setAdapter(mPagerAdapter);
                        NavigationHelper.setNavigationTabs(view, pager);
                    }
                }

                @Override
                public void onPriceDataError(RuntimeException e) {
                    view.findViewById(R.id.list_pager_progress).setVisibility(View.GONE);
                }
            });
        } else {
            view.findViewById(R.id.list_pager_progress).setVisibility(View.GONE);
            mPagerAdapter = new StationListFragmentAdapterNoPrice(getChildFragmentManager(), false);
        }
        pager.setAdapter(mPagerAdapter);
        NavigationHelper.setNavigationTabs(view, pager);
        // ViewPager clamps an out-of-range index to the last page, so with the single-page adapter
        // any saved ordinal lands on page 0.
        pager.setCurrentItem(SettingsManager.getInstance().getSortingType().ordinal());
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationHelper.updateTabs(mRootView);
    }

    /**
     * Page n is FuelStationListFragment.newInstance(n, false); fragments are cached by position,
     * so repeated getItem calls return the same instance.
     */
    private class StationListFragmentAdapter extends FragmentPagerAdapter {
        private int mCount = SettingsManager.SortingType.values().length;

        private SparseArray<Fragment> mFragments = new SparseArray<>();

        public StationListFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments.get(position) == null) {
                mFragments.append(position, FuelStationListFragment.newInstance(position, false));
            }
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(SettingsManager.SortingType.values()[position % mCount].getLabelResource());
        }
    }

    /**
     * One page whose fragment is fixed to sorting index 1, created once and reused; priceOverride
     * goes to the fragment and also picks the item id.
     */
    private class StationListFragmentAdapterNoPrice extends FragmentPagerAdapter {
        private Fragment mFragment;
        private boolean mPriceOverride;

        public StationListFragmentAdapterNoPrice(FragmentManager fm, boolean priceOverride) {
            super(fm);
            mPriceOverride = priceOverride;
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragment == null) {
                mFragment = FuelStationListFragment.newInstance(1, mPriceOverride);
            }
            return mFragment;
        }

        /**
         * FragmentPagerAdapter tags fragments by this id and reattaches an existing tagged
         * fragment instead of calling getItem; with N sorting types the price pages hold ids 0 to
         * N-1, so N gives this page its own tag.
         */
        @Override
        public long getItemId(int position) {
            // not the ids of the price pages, which the pager may already hold
            return mPriceOverride ? SettingsManager.SortingType.values().length : position;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(SettingsManager.SortingType.values()[1].getLabelResource());
        }
    }
}
