/*
 * Binds filter items to rows with an icon, a label and a checkbox; tapping anywhere on a row flips
 * both the checkbox and the item's stored state. The list is held by reference, so the owning
 * dialog reads the same items when it collects results.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;

import java.util.ArrayList;

public class FilterDialogAdapter extends BaseAdapter {

    //region Fields

    private Context mContext;
    private ArrayList<FilterDialogItem> mItems;

    /**
     * Shared by all adapter instances and filled once from one drawable's minimum width, so every
     * icon gets that same width.
     */
    private static int width = -1;

    //endregion

    //region Constructor

    public FilterDialogAdapter(Context pContext, ArrayList<FilterDialogItem> pItems) {
        mContext = pContext;
        mItems = pItems;
    }

    //endregion

    //region Public-Methods

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public FilterDialogItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FilterDialogItem does not override hashCode, so the id follows object identity, not
        // position.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        final FilterDialogItem item = getItem(pPosition);
        if (pConvertView == null) {
            pConvertView = LayoutInflater.from(mContext).inflate(R.layout.item_filter, pParent, false);
        }
        ImageView icon = (ImageView) pConvertView.findViewById(R.id.item_filter_image);
        icon.setImageResource(item.getIconResource());
        if (width == -1) {
            width = mContext.getResources().getDrawable(R.drawable.brandlogo_jet).getMinimumWidth();
        }
        LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) icon.getLayoutParams();
        // Layout params values are in pixels, so this margin is 16 px at any screen density.
        layoutparams.rightMargin = 16;
        layoutparams.width = width;
        icon.setLayoutParams(layoutparams);
        TextView label = (TextView) pConvertView.findViewById(R.id.item_filter_label);
        label.setText(item.getLabel());
        final CheckBox checkbox = (CheckBox) pConvertView.findViewById(R.id.item_filter_checkbox);
        // A recycled row may still carry a checked-change listener; removing it before setChecked
        // keeps the programmatic update from firing it.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(item.isChecked());
        // The click listener is replaced on every bind, so a recycled row always toggles the item
        // it currently shows.
        pConvertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                boolean newState = !checkbox.isChecked();
                checkbox.setChecked(newState);
                item.setChecked(newState);
            }
        });
        return pConvertView;
    }

    //endregion

}
