/*
 * Binds single-selection items to text rows and marks the selected one by colour rather than with
 * a control; selection state comes from each item and is not changed here.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;

import java.util.ArrayList;

/**
 * SelectionDialogAdapter and its Item can be used for Lists with single selection
 */
public class SelectionDialogAdapter extends BaseAdapter {

    //region Fields

    private Context mContext;
    private ArrayList<SelectionDialogItem> mItems;

    //endregion

    //region Constructor

    public SelectionDialogAdapter(Context pContext, ArrayList<SelectionDialogItem> pItems) {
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
    public SelectionDialogItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // SelectionDialogItem does not override hashCode, so ids follow object identity.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        SelectionDialogItem item = getItem(pPosition);
        if (pConvertView == null) {
            // Rows are reused when the list passes a convert view; every field is set again below,
            // so nothing carries over from the previous item.
            pConvertView = LayoutInflater.from(mContext).inflate(R.layout.item_selection, pParent, false);
        }
        TextView label = (TextView) pConvertView.findViewById(R.id.item_selection_label);
        label.setText(item.getLabel());
        if (item.isSelected()) {
            // Selected items use the accent colour and all others black_grey; both branches set a
            // colour because a recycled label keeps its last one.
            label.setTextColor(mContext.getResources().getColor(R.color.accent));
        } else {
            label.setTextColor(mContext.getResources().getColor(R.color.black_grey));
        }
        return pConvertView;
    }

    //endregion

}
