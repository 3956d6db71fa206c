/*
 * Binds plain Station objects to the same row layout as the price list. Each row always shows the
 * logo instead of a price, plus the name, address and distance from the fuel-station filter
 * location. The list is held by reference and refilled by its owner.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.ArrayList;

/**
 * Fuel station list without prices
 */
public class FuelStationListNoPriceAdapter extends BaseAdapter
{
	private MainActivity		mContext;
	private ArrayList<Station>	mItems;

	public FuelStationListNoPriceAdapter(MainActivity mainActivity, ArrayList<Station> items)
	{
		mContext = mainActivity;
		mItems = items;
	}

	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Station getItem(int position)
	{
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is the station's hashCode, not its position.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Station item = getItem(position);
		if (convertView == null)
		{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_fuel_station, parent, false);
		}

		// Set on every bind so the row never shows a price block, whatever the layout or recycled
		// row had.
		convertView.findViewById(R.id.item_station_list_price_layout).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_station_list_logo).setVisibility(View.VISIBLE);

		// Set title
		((TextView) convertView.findViewById(R.id.item_station_list_title)).setText(item.getName() + "\n" + item.getStreet() + ", " + item.getCity());

		// Set distance
		float distance = GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), item);
		// Zero or less is shown as dashes followed by the unit instead of a number; either way,
		// the distance text is then colored with the accent color.
		if (distance > 0)
		{
			((TextView) convertView.findViewById(R.id.item_station_list_distance)).setText(FormatHelper.formatDistance(distance) + " "
					+ mContext.getString(R.string.radius_unit));
		}
		else
		{
			((TextView) convertView.findViewById(R.id.item_station_list_distance)).setText("-- " + mContext.getString(R.string.radius_unit));
		}
		((TextView) convertView.findViewById(R.id.item_station_list_distance)).setTextColor(mContext.getResources().getColor(R.color.accent));

		return convertView;
	}
}
