/*
 * Drives a two-pane tablet layout with a main content panel and a right panel, both filled by
 * fragment transactions in response to navigation menu clicks. Station entries put a map in the
 * right panel and a list in the main panel, while the other entries replace the main panel and
 * mostly remove the right one. pushFragmentToContent installs a new root in the main panel. The
 * add methods stack fragments with back-stack entries and lock the sliding pane. The tags "RIGHT"
 * and "ONCE" let clearRightContent and addFragmentToRightContentOnce find earlier fragments.
 */
package com.syvilia.mobileappkit.activities;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoritesFragment;
import com.syvilia.mobileappkit.fragments.fuelstationlist.FuelStationListPagerFragment;
import com.syvilia.mobileappkit.fragments.imprint.ImprintFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.news.NewsFragment;
import com.syvilia.mobileappkit.fragments.serviceline.ServiceLineFragment;
import com.syvilia.mobileappkit.fragments.servicestationlist.ServiceStationListFragment;
import com.syvilia.mobileappkit.fragments.settings.SettingsFragment;
import com.syvilia.mobileappkit.fragments.washstationlist.WashStationListFragment;

public class TabletActivity extends MainActivity {

    @Override
    public void onNavigationClick(MenuEntries.Entry pEntry, View pItem) {
        switch (pEntry) {
            case FUEL_STATION:
                // Each station type builds its map fragment only on first use and keeps it in an
                // inherited field, so later clicks reuse that map instance while the list fragment
                // is always new.
                if (mFuelStationFragment == null) {
                    mFuelStationFragment = MapFragment.newInstance(StationType.FUEL_STATION);
                }
                pushFragmentToRightContent(mFuelStationFragment);
                // The list goes through the one-argument overload, which makes the right container
                // visible again after Settings had hidden it.
                pushFragmentToContent(new FuelStationListPagerFragment());
                break;
            case SERVICE_STATION:
                if (mServiceStationFragment == null) {
                    mServiceStationFragment = MapFragment.newInstance(StationType.SERVICE_STATION);
                }
                pushFragmentToRightContent(mServiceStationFragment);
                pushFragmentToContent(new ServiceStationListFragment());
                break;
            case WASH_STATION:
                if (mWashStationFragment == null) {
                    mWashStationFragment = MapFragment.newInstance(StationType.WASH_STATION);
                }
                pushFragmentToRightContent(mWashStationFragment);
                pushFragmentToContent(new WashStationListFragment());
                break;
            case NEWS:
                pushFragmentToContent(new NewsFragment());
                // clearRightContent only removes the fragment tagged "RIGHT", the one placed by
                // pushFragmentToRightContent; fragments added with the add methods stay.
                clearRightContent();
                break;
            case SERVICE_LINES:
                pushFragmentToContent(new ServiceLineFragment());
                clearRightContent();
                break;
            case FAVOURITES:
                pushFragmentToContent(new FavoritesFragment());
                clearRightContent();
                break;
            case TORCH:
                // handleTorch receives the tapped menu view; this case changes neither panel.
                handleTorch(pItem);
                break;
            case SETTINGS:
                // Passing true hides the whole right container, not just its fragment; any later
                // call through the one-argument overload shows it again.
                pushFragmentToContent(new SettingsFragment(), true);
                clearRightContent();
                break;
            case IMPRINT:
                // There is no clearRightContent here, so whatever sits in the right panel, such as
                // a station map, stays next to the imprint.
                pushFragmentToContent(new ImprintFragment());
                break;
            default:
                break;
        }
        // Toggling the torch leaves the sliding menu open; every other entry, including ones that
        // fall to default, closes it.
        if (pEntry != MenuEntries.Entry.TORCH) {
            closeSlidingMenu();
        }
    }

    /**
     * Pushes a fragment into the content panel, replacing any existing and remove the whole backstack
     *
     * @param pFragment the new fragment
     */
    @Override
    public void pushFragmentToContent(Fragment pFragment) {
        pushFragmentToContent(pFragment, false);
    }

    /**
     * {@link #pushFragmentToContent(Fragment)} with optionally hiding the right container
     *
     * @param pFragment  a new fragment
     * @param pClearMenu true to hide the right container
     */
    public void pushFragmentToContent(Fragment pFragment, boolean pClearMenu) {
        // Only the very same instance is skipped, so a new instance of the same class, which every
        // menu case creates, is always pushed.
        if (mCurrentFragment == pFragment) {
            //Fragment already active
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // clearBackstack runs before the transaction begins; toggleMenuIcon(false) below pairs
        // with the true that every add method sets.
        clearBackstack(fragmentManager);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_standard_content, pFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        toggleMenuIcon(false);
        //Hide the right container on some fragments
        if (pClearMenu) {
            findViewById(R.id.activity_right_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_right_container).setVisibility(View.VISIBLE);
        }
        // The commit is allowed after the activity saved its state instead of throwing, but the
        // change may then be lost on restore; since commits run asynchronously, mCurrentFragment
        // may name a fragment not yet attached.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = pFragment;

        // Stored action bar configurations are discarded whenever a new root fragment is
        // installed.
        mActionBarConfigs.clear();
    }

    /**
     * Adds a fragment into the content panel with standard backstack behavior
     *
     * @param pFragment the new fragment
     */
    @Override
    public void addFragmentToContent(final Fragment pFragment) {
        mBackStacking = true;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.activity_standard_content, pFragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        toggleMenuIcon(true);
        mSlidingPaneLayout.setLocked(true);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pushes a fragment into the right content panel
     *
     * @param pFragment the new fragment
     */
    public void pushFragmentToRightContent(Fragment pFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.activity_right_content, pFragment, "RIGHT");
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds a fragment into the right content panel with standard backstack behavior
     *
     * @param pFragment the new fragment
     */
    public void addFragmentToRightContent(Fragment pFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // This fragment is added without a tag, so clearRightContent cannot find it; it leaves
        // through the back stack.
        transaction.add(R.id.activity_right_content, pFragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        toggleMenuIcon(true);
        mBackStacking = true;
        mSlidingPaneLayout.setLocked(true);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Adds a fragment temporarily into the right content panel, replacing a previously added one
     *
     * @param pFragment the new fragment
     */
    public void addFragmentToRightContentOnce(final Fragment pFragment) {
        // If a "ONCE" fragment is already present, back handling is triggered first so the new one
        // takes its place instead of piling on top.
        if (getSupportFragmentManager().findFragmentByTag("ONCE") != null) {
            onBackPressed();
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.activity_right_content, pFragment, "ONCE");
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        toggleMenuIcon(true);
        mBackStacking = true;
        mSlidingPaneLayout.setLocked(true);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Completely clears the right content panel
     */
    public void clearRightContent() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment right = fragmentManager.findFragmentByTag("RIGHT");
        if (right == null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(right);
        transaction.commitAllowingStateLoss();
    }

}
