/*
 * Shows, refreshes and hides the tab strip found under R.id.list_pager_tabs in a given root view,
 * binding it to a ViewPager. One static flag records whether tabs were set, so updateTabs acts
 * only between a setNavigationTabs call and the next unsetNavigationTabs call. That flag is shared
 * by every root view rather than kept per view.
 */
package com.syvilia.mobileappkit.helpers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.syvilia.mobileappkit.R;

public class NavigationHelper {

  private static boolean mNavTabActive;

  public static void setNavigationTabs(View rootView, ViewPager pager) {
    setNavigationTabs(rootView, pager, null);
  }

  public static void setNavigationTabs(View rootView,
                                       ViewPager pager,
                                       final ViewPager.OnPageChangeListener listener) {
    final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.list_pager_tabs);
    tabs.setVisibility(View.VISIBLE);
    tabs.setViewPager(pager);
    // The listener is attached on a later pass of the view's message queue, after setViewPager has
    // taken effect.
    tabs.post(new Runnable() {
      @Override
      public void run() {
        tabs.setOnPageChangeListener(listener);
      }
    });
    mNavTabActive = true;
  }

  public static void updateTabs(View rootView) {
    if (mNavTabActive) {
      final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.list_pager_tabs);
      tabs.post(new Runnable() {
        @Override
        public void run() {
          tabs.notifyDataSetChanged();
        }
      });
    }
  }

  public static void unsetNavigationTabs(View rootView) {
    final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.list_pager_tabs);
    tabs.setOnPageChangeListener(null);
    tabs.setVisibility(View.GONE);
    mNavTabActive = false;
  }
}
