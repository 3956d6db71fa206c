/*
 * Fixed list of navigation menu entries. Each entry holds a label string resource and two icon
 * drawables, one for the highlighted state and one for the normal state. MenuFragment builds its
 * rows in the declared order and indexes its row views by ordinal, so reordering the constants
 * reorders the menu.
 */
package com.syvilia.mobileappkit.fragments.menu;

import com.syvilia.mobileappkit.R;

/**
 * The entries of the navigation menu
 */
public class MenuEntries {

    /**
     * The active drawable marks the current entry and the passive one is used for all others;
     * MenuFragment never changes TORCH's icon after its row is created.
     */
    public enum Entry {
        FUEL_STATION(R.string.ab_gas_station, R.drawable.menu_gasstation_active, R.drawable.menu_gasstation_passive),
        SERVICE_STATION(R.string.ab_service_station, R.drawable.menu_servicestation_active, R.drawable.menu_servicestation_passive),
        WASH_STATION(R.string.menu_wash, R.drawable.menu_carwash_active, R.drawable.menu_carwash_passive),
        CHARGE(R.string.menu_charge, R.drawable.menu_charge_active, R.drawable.menu_charge_passive),
        NEWS(R.string.ab_news, R.drawable.menu_news_active, R.drawable.menu_news_passive),
        SERVICE_LINES(R.string.ab_service_lines, R.drawable.menu_servicelines_active, R.drawable.menu_servicelines_passive),
        FAVOURITES(R.string.ab_favourites, R.drawable.menu_favourites_active, R.drawable.menu_favourites_passive),
        TORCH(R.string.menu_torch, R.drawable.menu_torch_active, R.drawable.menu_torch_passive),
        SETTINGS(R.string.ab_settings, R.drawable.menu_settings_active, R.drawable.menu_settings_passive),
        IMPRINT(R.string.ab_imprint, R.drawable.menu_imprint_active, R.drawable.menu_imprint_passive);

        /**
         * Android resource ids, passed to setText and setImageResource as they are.
         */
        private int mLabelResource;
        private int mDrawableIdActive;
        private int mDrawableIdPassive;

        Entry(int labelResource, int drawableIdActive, int drawableIdPassive) {
            mLabelResource = labelResource;
            mDrawableIdActive = drawableIdActive;
            mDrawableIdPassive = drawableIdPassive;
        }

        public int getLabelResource() {
            return mLabelResource;
        }

        public int getDrawableIdActive() {
            return mDrawableIdActive;
        }

        public int getDrawableIdPassive() {
            return mDrawableIdPassive;
        }
    }
}
