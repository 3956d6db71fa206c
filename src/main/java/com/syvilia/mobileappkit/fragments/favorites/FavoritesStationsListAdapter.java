/*
 * Binds the user's favorite stations to list rows. For each FavoriteStation it looks up the full
 * Station through DataManager by id and type, then fills the item_favorite layout with the
 * station's name, its address, and either a distance (fuel stations) or the saved date (other
 * types). One icon view is shared between two modes: in edit mode it is a delete button, and
 * otherwise it shows the brand logo, or it is hidden when a price is shown. setEditMode and
 * setPrices change that state and call notifyDataSetChanged so every visible row is bound again.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvilia.mobileappkit.FavoriteStation;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.helpers.DateHelper;
import com.syvilia.mobileappkit.helpers.FlavorHelper;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.views.PriceView;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FavoritesStationsListAdapter extends BaseAdapter implements IFavoritesEditMode {

    private MainActivity mContext;

    /**
     * The constructor's list is stored without copying, so delete clicks remove entries from the
     * caller's list and getItems returns that same list.
     */
    private List<FavoriteStation> mItems;

    /**
     * Read on every bind; changed only through setEditMode.
     */
    private boolean mEditMode;
    /**
     * Stays null until setPrices is first called. While it is null, every non-edit row hides the
     * price layout and shows the brand icon.
     */
    private HashMap<String, StationPrice> mPriceMap;

    private static int width = -1;


    public FavoritesStationsListAdapter(MainActivity context, List<FavoriteStation> items) {
        mContext = context;

        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FavoriteStation getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Name, address, brands and distance all come from this looked-up Station. The favorite
        // itself supplies only the id, the type id and the saved time.
        final Station item = DataManager.getInstance().getStationById(mContext, getItem(position).getStationId(), StationType.getTypeById(getItem(position).getType()));

        // A recycled row keeps whatever the previous bind set. That is why each branch below sets
        // visibility and the click listener explicitly.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite, parent, false);

        ImageView editImageView = (((ImageView) convertView.findViewById(R.id.item_favorite_icon)));

        if (mEditMode) {
            // add item in edit mode

            editImageView.setVisibility(View.VISIBLE);
            editImageView.setImageResource(R.drawable.ico_delete);

            editImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    FavoriteType favoriteType;

                    // Maps the station's type to the favorites category that deleteFavoriteStation
                    // expects.
                    switch (StationType.getTypeById(item.getType())) {
                        case SERVICE_STATION:
                            favoriteType = FavoriteType.SERVICE_STATIONS;
                            break;
                        case WASH_STATION:
                            favoriteType = FavoriteType.WASH_STATIONS;
                            break;
                        case FUEL_STATION:
                        // Fuel stations and any unmatched type share the fuel favorites category.
                        default:
                            favoriteType = FavoriteType.FUEL_STATIONS;
                            break;
                    }
                    DataManager.getInstance().deleteFavoriteStation(mContext, item.getStationId(), favoriteType);
                    // Removing the entry from the adapter's list, then refreshing, drops the row
                    // from the screen as well as from storage.
                    mItems.remove(position);

                    notifyDataSetChanged();
                }
            });
        } else {
            // add brand image in non edit mode

            TypedArray brandIconArray = mContext.getResources().obtainTypedArray(R.array.array_novofleet_brandlogos);
            // A negative result means no logo matched, so a transparent colour is used instead.
            // For example, -1 gives R.color.transparent.
            int brandIconPosition = FlavorHelper.getBrandLogo(mContext, item.getBrands());
            int iconId;
            if (brandIconPosition >= 0) {
                // If the array slot holds no resource, the transparent colour is returned as the
                // default.
                iconId = brandIconArray.getResourceId(brandIconPosition, R.color.transparent);
            } else {
                iconId = R.color.transparent;
            }
            editImageView.setImageResource(iconId);

            // The TypedArray is recycled once the id has been read, because Android requires
            // TypedArrays to be released after use.
            brandIconArray.recycle();
            // Clears a delete listener that a recycled view may still carry from edit mode.
            editImageView.setOnClickListener(null);

            // add price if available
            PriceView priceTextView = (PriceView) convertView.findViewById(R.id.item_favorite_price);
            final View priceLayout = convertView.findViewById(R.id.item_favorite_price_layout);

            if (mPriceMap != null) {
                StationPrice stationPrice;

                // When a price exists, it replaces the brand icon. Otherwise the icon stays
                // visible and the price layout is hidden.
                if (mPriceMap.containsKey(item.getStationId())) {
                    stationPrice = mPriceMap.get(item.getStationId());

                    priceTextView.setPrice(stationPrice.getPrice());
                    TextView priceUnit = (TextView) convertView.findViewById(R.id.item_favorite_price_unit);
                    // The unit label is built as currency, a slash, then the unit.
                    priceUnit.setText(stationPrice.getCurrency() + "/" + stationPrice.getUnit());

                    if (!mEditMode)
                        editImageView.setVisibility(View.GONE);
                    editImageView.setVisibility(View.GONE);

                    priceLayout.setVisibility(View.VISIBLE);
                    priceTextView.setTextColor(mContext.getResources().getColor(R.color.accent));
                } else {
                    editImageView.setVisibility(View.VISIBLE);
                    priceLayout.setVisibility(View.GONE);
                }

            } else {
                editImageView.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
            }

        }

        ((TextView) convertView.findViewById(R.id.item_favorite_label)).setText(item.getName());

        String addressText = item.getStreet() + "\n" + item.getCity();

        ((TextView) convertView.findViewById(R.id.item_favorite_address)).setText(addressText);

        String dateOrDistanceText;
        // Fuel stations show the distance from the fuel filter's location, followed by the radius
        // unit string. Service and wash stations show the favorite's saved time instead.
        if (StationType.getTypeById(item.getType()) == StationType.FUEL_STATION) {
            dateOrDistanceText = FormatHelper.formatDistance(GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), item)) + " " + mContext.getString(R.string.radius_unit);
        } else {
            dateOrDistanceText = DateHelper.formatDateForFavoritesList(getItem(position).getTime());
        }
        ((TextView) convertView.findViewById(R.id.item_favorite_date)).setText(dateOrDistanceText);

        return convertView;
    }

    @Override
    public void setEditMode(boolean active) {
        mEditMode = active;
        notifyDataSetChanged();
    }

    @Override
    public boolean getEditMode() {
        return mEditMode;
    }

    /**
     * Builds a new map on each call, so earlier prices are discarded. Entries equal to NO_PRICE
     * are left out. Finally it refreshes the rows.
     */
    public void setPrices(Vector<StationPrice> prices) {
        mPriceMap = new HashMap<>();
        for (StationPrice price : prices) {
            // skip placeholder prices
            if (price.getPrice() == StationPrice.NO_PRICE) {
                continue;
            }
            // The key joins the station id, an underscore and the fuel type's getStationType
            // value. A later price with the same key replaces an earlier one.
            mPriceMap.put(price.getStationId() + "_" + StationType.FUEL_STATION.getStationType(), price);
        }
        notifyDataSetChanged();
    }

    /**
     * The live list, including any deletions made in edit mode.
     */
    public List<FavoriteStation> getItems() {
        return mItems;
    }

}
