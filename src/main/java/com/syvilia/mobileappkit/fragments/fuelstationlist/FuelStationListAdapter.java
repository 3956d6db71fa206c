/*
 * Binds fuel-station price entries to list rows, showing a price or logo, the unit, name and
 * address, and the distance from the filter location. The sorting type given at construction
 * decides whether distance or price is drawn in the accent color. Station details are loaded on
 * demand through DataManager and kept on the price entry.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;
import com.syvilia.mobileappkit.views.PriceView;

import java.util.ArrayList;

/**
 * Fuel station list with prices
 */
public class FuelStationListAdapter extends BaseAdapter
{
	private MainActivity				mContext;
	/**
	 * Held by reference; the owning fragment refills this list and calls notifyDataSetChanged.
	 */
	private ArrayList<StationPrice>		mItems;
	private SettingsManager.SortingType	mType;

	public FuelStationListAdapter(MainActivity mainActivity, ArrayList<StationPrice> items, SettingsManager.SortingType type)
	{
		mContext = mainActivity;
		mItems = items;
		mType = type;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public StationPrice getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the entry's hashCode rather than its position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		StationPrice item = getItem(position);
		// Rows are recycled, so the visibilities and colors below are set explicitly on every
		// bind.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_fuel_station, parent, false);
		}

		// A missing station is looked up by id as a fuel station and stored on the entry, so later
		// binds of the same entry skip the lookup.
		if (item.getStation() == null)
		{
			item.setStation(DataManager.getInstance().getStationById(mContext, item.getStationId(), StationType.FUEL_STATION));
		}

		// Set price; 0 and 99999 mean no known price
		PriceView priceView = ((PriceView) convertView.findViewById(R.id.item_station_list_price));
		// With no price, the price block is hidden and the logo is shown in its place; otherwise
		// the reverse.
		if (item.getPrice() == 0 || item.getPrice() == StationPrice.NO_PRICE)
		{
			convertView.findViewById(R.id.item_station_list_price_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.item_station_list_logo).setVisibility(View.VISIBLE);
		}
		else
		{
			priceView.setPrice(item.getPrice());
			convertView.findViewById(R.id.item_station_list_price_layout).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.item_station_list_logo).setVisibility(View.GONE);
		}

		// Set unit
		TextView unitView = ((TextView) convertView.findViewById(R.id.item_station_list_unit));
		unitView.setText(item.getCurrency() + "/" + item.getUnit());

		// Set title
		((TextView) convertView.findViewById(R.id.item_station_list_title)).setText(item.getStation().getName() + "\n" + item.getStation().getStreet() + ", "
				+ item.getStation().getCity());

		// Set distance
		float distance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.getTypeById(item.getStation().getType())).getLatLng(), item.getStation());
		// Distance is measured from the location of the filter for the station's own type,
		// resolved from its type id; zero or less is shown as dashes.
		TextView distanceLabel = ((TextView) convertView.findViewById(R.id.item_station_list_distance));
		if (distance > 0)
		{
			distanceLabel.setText(FormatHelper.formatDistance(distance) + " " + mContext.getString(R.string.radius_unit));
		}
		else
		{
			distanceLabel.setText("-- " + mContext.getString(R.string.radius_unit));
		}
		
		// The field the list is sorted by gets the accent color, and the other gets dark grey.
		switch (mType)
		{
			case DISTANCE:
				distanceLabel.setTextColor(mContext.getResources().getColor(R.color.accent));
				priceView.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
				unitView.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
				break;
			case PRICE:
				distanceLabel.setTextColor(mContext.getResources().getColor(R.color.dark_grey));
				priceView.setTextColor(mContext.getResources().getColor(R.color.accent));
				unitView.setTextColor(mContext.getResources().getColor(R.color.accent));
				break;
		}

		return convertView;
	}
}
