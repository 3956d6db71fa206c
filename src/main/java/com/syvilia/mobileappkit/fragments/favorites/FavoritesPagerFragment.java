/*
 * Hosts a ViewPager of FavoritesListFragment pages, one for each FavoritesSortingType value, all
 * for the FavoriteType read from the arguments in onCreate. onViewCreated attaches the pager
 * adapter and sets an action bar whose edit button puts the visible page into edit mode. That
 * button also installs a finishing action bar that switches edit mode off again. The adapter
 * caches page fragments by position, so the button reaches the instance the pager actually shows.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.managers.SettingsManager;

public class FavoritesPagerFragment extends BaseFragment{

    private FavoriteType mType;
    private static final String ARG_TYPE = "FAVORITE_TYPE";
    /**
     * Passed to every page fragment, which forwards favorite changes to it.
     */
    private IFavoriteChanged mFavoriteListener;
    private SwipeRefreshLayout mSwipeLayout;
    private View mRootView;

    public FavoritesPagerFragment() {
    }

    public static FavoritesPagerFragment newInstance(FavoriteType favoriteType, IFavoriteChanged favoriteListener) {
        FavoritesPagerFragment fragment = new FavoritesPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, favoriteType.toString());
        fragment.setArguments(args);
        fragment.setFavoriteListener(favoriteListener);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mType stays null without arguments, and onViewCreated then calls a method on it, so
            // instances should come from newInstance.
            mType = FavoriteType.valueOf(getArguments().getString(ARG_TYPE));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_pager_pull_to_refresh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        ViewPager listPager = (ViewPager)view.findViewById(R.id.list_pager_viewpager);

        final FavoritesFragmentAdapter f_adapter = new FavoritesFragmentAdapter(getChildFragmentManager());

        listPager.setAdapter(f_adapter);

        // The title comes from the favorite type's string resource; the click handler opens edit
        // mode for the current page.
        mActivity.setActionBar(getString(mType.getStringId()), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The page is looked up at click time, so it matches whatever page is visible
                // then; getItem returns the cached instance for that position.
                final FavoritesListFragment fragment =
                        (FavoritesListFragment) f_adapter.getItem(listPager.getCurrentItem());

                fragment.setEditMode(true);

                // The finishing callback closes over the same page, so edit mode ends on the page
                // where it started even if the user swipes.
                mActivity.setFinishingActionBar(new MainActivity.FinishOnClickListener() {
                    @Override
                    public boolean onFinishClick(View v) {
                        fragment.setEditMode(false);
                        return true;
                    }
                });
            }
        }, -1, R.drawable.ico_edit);

        // The progress indicator is hidden as soon as the pager has been set up.
        view.findViewById(R.id.list_pager_progress).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setFavoriteListener(IFavoriteChanged favoriteListener) {
        mFavoriteListener = favoriteListener;
    }

    private class FavoritesFragmentAdapter extends FragmentPagerAdapter {

        /**
         * One page per sorting type; the position becomes PAGE_POSITION, where 0 sorts by name and
         * the rest sort newest first.
         */
        private int mCount = SettingsManager.FavoritesSortingType.values().length;
        private SparseArray<Fragment> mFragments = new SparseArray<>();

        public FavoritesFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates each page once per position and reuses it afterwards.
            if (mFragments.get(position) == null) {
                mFragments.append(position, (FavoritesListFragment.newInstance(position, mType, mFavoriteListener)));
            }

            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment that FragmentManager already holds instead of
            // calling getItem. Storing that result keeps the cache pointing at the attached
            // instance.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within the sorting-type array.
            return getString(SettingsManager.FavoritesSortingType.values()[position % mCount].getLabelResource());
        }
    }
}
