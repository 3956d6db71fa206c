/*
 * Supplies one pager page for each FuelStationPrice in list order. Each page shows the fuel name
 * with currency and unit, the current and average price (gross or net, following the settings),
 * and a source and timestamp line. The page is coloured with the accent colour when its category
 * matches the user's fuel type. The list is kept as passed in, and the fragment swaps in a whole
 * new adapter rather than changing this list.
 */
package com.syvilia.mobileappkit.fragments.stationdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.views.PriceView;

import java.util.ArrayList;

public class StationDetailPricesAdapter extends PagerAdapter {

    private Context mContext;
    private ArrayList<FuelStationPrice> mItems;

    public static final String TAG = "StationDetailPricesAdapter";

    public StationDetailPricesAdapter(Context context, ArrayList<FuelStationPrice> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        FuelStationPrice price = mItems.get(position);
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pager_prices, container, false);

        TextView fuelView = (TextView) view.findViewById(R.id.item_pager_prices_fuel);

        // If the category is not in fuelTypes, the fuel label keeps its inflated text.
        ResourceHelper.Resources r = ResourceHelper.fuelTypes.get(price.getCategory());

        if (r != null) {
            String value = mContext.getString(r.getStringResource())+ " (" + price.getCurrency() + "/" + price.getUnit() + ")";
            fuelView.setText(value);
        }

        float priceValue, priceAverage;
        // Any display setting other than GROSS falls back to the net values.
        if (SettingsManager.getInstance().getPriceDisplay() == SettingsManager.PriceDisplay.GROSS) {
            priceValue = price.getPriceGross();
            priceAverage = price.getPriceGrossAvg();
        } else {
            priceValue = price.getPriceNet();
            priceAverage = price.getPriceNetAvg();
        }

        PriceView currentView = (PriceView) view.findViewById(R.id.item_pager_prices_price);
        currentView.setPrice(priceValue);

        PriceView averageView = (PriceView) view.findViewById(R.id.item_pager_prices_average);
        // An average of zero or less is passed to PriceView as -1 rather than as the raw value.
        averageView.setPrice(priceAverage > 0 ? priceAverage : -1);

        TextView latest = (TextView) view.findViewById(R.id.item_pager_prices_latest);

        // Builds text such as "<price label> (<source>) <on label>" followed by a newline and the
        // timestamp. The source and the date part each appear only when non-empty.
        StringBuilder dateString = new StringBuilder();

        dateString.append(mContext.getString(R.string.station_detail_price_price));

        if (price.getPriceSource() != null && !price.getPriceSource().equals("")) {
            dateString.append(" (").append(price.getPriceSource()).append(")");
        }

        if (price.getTimeStamp() != null && !price.getTimeStamp().isEmpty()) {
            dateString.append(" ").append(mContext.getString(R.string.station_detail_price_on)).append("\n").append(price.getTimeStamp());
        }

        latest.setText(dateString.toString());

        // Uses the same lowercased category comparison as the fragment's choice of starting page,
        // so the highlighted page is the one the pager opens on.
        if (SettingsManager.getInstance().getFuelType().equals(price.getCategory().toLowerCase())) {
            int color = mContext.getResources().getColor(R.color.accent);
            fuelView.setTextColor(color);
            currentView.setTextColor(color);
            latest.setTextColor(color);
        }

        // The inflated view itself is the page key: isViewFromObject compares by identity, and
        // destroyItem removes this same view.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
