/*
 * Shows fuel stations in a list in one of two modes. Price mode is used when settings allow prices
 * and the argument does not override that; otherwise plain stations are shown. In price mode, page
 * 0 sorts by price and other pages sort by distance. DataManager callbacks and a pull-to-refresh
 * reload fill a shared price list through fillList, which sorts, copies and notifies the adapter.
 * In station mode, a radius callback sorts the stations by distance and refills the list. Tapping
 * a row opens the station's details.
 */
package com.syvilia.mobileappkit.fragments.fuelstationlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.activities.TabletActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.fragments.stationdetail.StationDetailFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FragmentHelper;
import com.syvilia.mobileappkit.helpers.GeoHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class FuelStationListFragment extends BaseFragment
{
	/**
	 * The page index; 0 means price order, and any other value means distance order.
	 */
	private static final String	PAGE_POSITION		= "PAGE_POSITION";
	private static final String	ARG_PRICE_OVERRIDE	= "ARG_PRICE_OVERRIDE";

	private SwipeRefreshLayout	mSwipeLayout;

	/**
	 * When true, the price layout is skipped even if settings enable prices.
	 */
	private boolean mPriceOverride;

	public FuelStationListFragment()
	{
	}

	public static FuelStationListFragment newInstance(int position, boolean priceOverride)
	{
		FuelStationListFragment fragment = new FuelStationListFragment();

		Bundle args = new Bundle();
		args.putInt(PAGE_POSITION, position);
		args.putBoolean(ARG_PRICE_OVERRIDE, priceOverride);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_list_pull_to_refresh, container, false);
		final ListView listView;

		// Backing list for the price adapter; fillList replaces its contents in place so the
		// adapter sees the changes.
		final ArrayList<StationPrice> priceItems = new ArrayList<StationPrice>();
		
		mPriceOverride = getArguments().getBoolean(ARG_PRICE_OVERRIDE);

		BaseAdapter adapter;
		if (SettingsManager.getInstance().isShowPrices() && !mPriceOverride)
		{
			if (getArguments().getInt(PAGE_POSITION) == 0)
			{
				adapter = new FuelStationListAdapter(mActivity, priceItems, SettingsManager.SortingType.PRICE);
			}
			else
			{
				adapter = new FuelStationListAdapter(mActivity, priceItems, SettingsManager.SortingType.DISTANCE);
			}

			// The listener refills and returns false while the fragment UI is active, and returns
			// true once it is not.
			DataManager.getInstance().addPricesListChanged(new DataManager.NewPriceReadyCallback()
			{
				@Override
				public boolean onNewPriceReady(Vector<StationPrice> data)
				{
					if (FragmentHelper.isFragmentUiActive(FuelStationListFragment.this))
					{
						fillList(data, priceItems, adapter);
						return false;
					}
					else
					{
						return true;
					}

				}
			});
		}
		else
		{
			// The adapter holds this list object, so the callback below clears and refills it
			// instead of replacing it.
			final ArrayList<Station> stationList = DataManager.getInstance().getStationsInCurrentRadius();
			adapter = new FuelStationListNoPriceAdapter(mActivity, stationList);

			DataManager.getInstance().addOnRadiusStationListChanged(new DataManager.RadiusStationsChangedCallback()
			{
				@Override
				public void onRadiusStationsChanged(List<Station> stations)
				{
					if (FragmentHelper.isFragmentUiActive(FuelStationListFragment.this))
					{
						// Stations are ordered by distance from the fuel-station filter location,
						// nearest first.
						Collections.sort(stations, new Comparator<Station>()
						{
							@Override
							public int compare(Station lhs, Station rhs)
							{
								return Float.compare(
										GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), lhs),
										GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), rhs));
							}
						});

						stationList.clear();
						for (Station station : stations)
						{
							stationList.add(station);
						}
						adapter.notifyDataSetChanged();
					}
					else
					{
						// Once the fragment UI is no longer active, the callback unregisters
						// itself.
						DataManager.getInstance().removeOnRadiusStationListChanged(this);
					}
				}
			});
		}

		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		// Pull-to-refresh is wired up only in price mode; otherwise the swipe gesture is turned
		// off.
		if (SettingsManager.getInstance().isShowPrices() && !mPriceOverride)
		{
			mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public void onRefresh()
				{
					// A refresh reloads prices for fuel stations in the radius and stops the
					// spinner on both success and error.
					DataManager.getInstance().reloadPricesForFuelStationsInRadius(mActivity, new DataManager.PriceDataReadyCallback()
					{
						@Override
						public void onPriceDataReady(Vector<StationPrice> stationPrices)
						{
							priceItems.clear();
							fillList(stationPrices, priceItems, adapter);
							mSwipeLayout.setRefreshing(false);
						}

						@Override
						public void onPriceDataError(RuntimeException ex)
						{
							mSwipeLayout.setRefreshing(false);
						}
					});
				}
			});
			mSwipeLayout.setColorSchemeResources(R.color.accent);
		}
		else
		{
			mSwipeLayout.setEnabled(false);
		}

		if (SettingsManager.getInstance().isShowPrices())
		{
			// Initial load of prices for the current stations; errors are ignored and the list
			// keeps its contents.
			DataManager.getInstance().getPricesForCurrentStations((new DataManager.PriceDataReadyCallback()
			{
				@Override
				public void onPriceDataReady(Vector<StationPrice> data)
				{
					fillList(data, priceItems, adapter);
				}

				@Override
				public void onPriceDataError(RuntimeException ex)
				{
				}
			}));
		}

		listView = (ListView) view.findViewById(R.id.list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String stationId;
				// The item type follows the same mode test used to pick the adapter: StationPrice
				// in price mode, Station otherwise.
				if (SettingsManager.getInstance().isShowPrices() && !mPriceOverride)
				{
					stationId = ((StationPrice) listView.getAdapter().getItem(position)).getStationId();
				}
				else
				{
					stationId = ((Station) listView.getAdapter().getItem(position)).getStationId();
				}

				// Phones push the detail screen into the main content; other devices cast the
				// activity to TabletActivity and show the details in the right pane.
				if (DeviceHelper.isPhone())
				{
					mActivity.addFragmentToContent(StationDetailFragment.newInstance(stationId, StationType.FUEL_STATION));
				}
				else
				{
					((TabletActivity) mActivity).addFragmentToRightContentOnce(StationDetailFragment.newInstance(stationId, StationType.FUEL_STATION));
				}
			}
		});

		return view;
	}

	/**
	 * Sorts data in place and rebuilds items from it. Does nothing while the fragment UI is
	 * inactive, so late callbacks leave the list untouched.
	 */
	private void fillList(Vector<StationPrice> data, final ArrayList<StationPrice> items, BaseAdapter adapter)
	{
		if (FragmentHelper.isFragmentUiActive(this))
		{
			Collections.sort(data, new Comparator<StationPrice>()
			{
				@Override
				public int compare(StationPrice lhs, StationPrice rhs)
				{
					// Page 0 orders by ascending price, so prices 1.50, 1.39, 1.45 become 1.39,
					// 1.45, 1.50. Other pages order by distance from the fuel-station filter
					// location.
					if (getArguments().getInt(PAGE_POSITION) == 0)
					{
						return Float.compare(lhs.getPrice(), rhs.getPrice());
					}
					else
					{
						return Float.compare(GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), lhs.getStation()),
								GeoHelper.calculateDistance(FilterManager.getInstance().getFilter(StationType.FUEL_STATION).getLatLng(), rhs.getStation()));

					}
				}
			});

			items.clear();
			for (StationPrice item : data)
			{
				// Each entry is copied into a new StationPrice built from its id, price, unit and
				// currency, so the adapter's list holds its own objects.
				items.add(new StationPrice(item.getStationId(), item.getPrice(), item.getUnit(), item.getCurrency(), 1));
			}
			adapter.notifyDataSetChanged();
		}
	}
}
