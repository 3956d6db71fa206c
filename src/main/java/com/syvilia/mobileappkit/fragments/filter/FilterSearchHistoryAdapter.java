/*
 * ListView adapter that shows each Search of the given list as one row whose label is the search's
 * name.
 */
package com.syvilia.mobileappkit.fragments.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.Search;
import com.syvilia.mobileappkit.activities.MainActivity;

import java.util.List;

public class FilterSearchHistoryAdapter extends BaseAdapter {

    private MainActivity mContext;
    /**
     * The caller's list is kept by reference, so later changes to it show up once the list view is
     * refreshed.
     */
    private List<Search> mItems;

    public FilterSearchHistoryAdapter(MainActivity context, List<Search> items) {
        mContext = context;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Search getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the Search's hashCode, not from its position in the list.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Search item = getItem(position);
        // A recycled row is reused as is; only the label text is reset below, which is enough
        // because it is the only content set.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_filter_search_history, parent, false);
        }

        TextView label = (TextView) convertView.findViewById(R.id.item_search_history_label);
        label.setText(item.getName());

        return convertView;
    }
}
