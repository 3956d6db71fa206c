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
    final PagerSlidingTabStrip tabsi = (PagerSlidingTabStrip) rootView.findViewById(R.id.list_pager_tabs);
    tabsi.setVisibility(View.VISIBLE);
    tabsi.setViewPager(pager);
    tabsi.post(new Runnable() {
      @Override
      public void run() {
        tabsi.setOnPageChangeListener(listener);
      }
    });
    mNavTabActive = true;
  }

  public static void updateTabs(View rootView) {
    if (mNavTabActive) {
      final PagerSlidingTabStrip tabsi = (PagerSlidingTabStrip) rootView.findViewById(R.id.list_pager_tabs);
      tabsi.post(new Runnable() {
        @Override
        public void run() {
          tabsi.notifyDataSetChanged();
        }
      });
    }
  }

  public static void unsetNavigationTabs(View rootView) {
    final PagerSlidingTabStrip tabsi = (PagerSlidingTabStrip) rootView.findViewById(R.id.list_pager_tabs);
    tabsi.setOnPageChangeListener(null);
    tabsi.setVisibility(View.GONE);
    mNavTabActive = false;
  }
}
