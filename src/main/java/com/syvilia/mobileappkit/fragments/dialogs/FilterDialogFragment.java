/*
 * Base for filter dialogs: subclasses fill the item list with addToContainer, FilterDialogAdapter
 * shows it, and submitting passes the tags of checked items to the listener. The list is created
 * in onCreate and shared with the adapter built in onCreateView. Items must therefore be added
 * after onCreate has run, and notifyAdapter only works once the view exists. Cancel dismisses
 * without calling the listener.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.helpers.ResourceHelper;

import java.util.ArrayList;

public abstract class FilterDialogFragment extends DialogFragment {

    //region Fields

    public static final String TAG = FilterDialogFragment.class.getSimpleName();

    protected static final String ARG_TITLE = "title";

    private OnFilterResultListener mListener;
    private String mTitle;

    private ArrayList<FilterDialogItem> mItems;
    private FilterDialogAdapter mAdapter;

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
        }
        // The list is created here, not at construction, so calling addToContainer before
        // super.onCreate would hit a null list.
        mItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View filterDialog = pInflater.inflate(R.layout.fragment_filter_dialog, pContainer, false);
        final ListView listView = (ListView) filterDialog.findViewById(R.id.filter_dialog_list);
        // The same list is passed, so toggles made in the adapter are seen by processFilter.
        mAdapter = new FilterDialogAdapter(getActivity(), mItems);
        listView.setAdapter(mAdapter);
        TextView titleView = (TextView) filterDialog.findViewById(R.id.filter_dialog_title);
        titleView.setText(mTitle);
        filterDialog.findViewById(R.id.filter_dialog_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // The "all" button unchecks every item and then submits, so the listener receives
                // an empty list.
                for (FilterDialogItem item : mItems) {
                    item.setChecked(false);
                }
                processFilter();
            }
        });
        filterDialog.findViewById(R.id.filter_dialog_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                processFilter();
            }
        });
        filterDialog.findViewById(R.id.filter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                dismiss();
            }
        });
        return filterDialog;
    }

    //endregion

    protected void addToContainer(String pTag, String pLabel, int pIconResource, boolean pChecked) {
        mItems.add(new FilterDialogItem(pTag, pLabel, pIconResource, pChecked));
    }

    protected void addToContainer(String pTag, ResourceHelper.Resources pResourceId, boolean pChecked) {
        // The label string and icon drawable are looked up from the resource pair, which needs the
        // fragment attached for getString.
        addToContainer(pTag, getString(pResourceId.getStringResource()), pResourceId.getDrawableResource(), pChecked);
    }

    /**
     * After modification this method can notify the changes in the adapter
     */
    protected void notifyAdapter() {
        // mAdapter is only set in onCreateView, so calling this earlier would hit null.
        mAdapter.notifyDataSetChanged();
    }

    //region Private-Methods

    private void processFilter() {
        // Tags are collected in list order; the dialog is dismissed whether or not a listener was
        // set.
        ArrayList<String> selectedFilters = new ArrayList<>();
        for (FilterDialogItem item : mItems) {
            if (item.isChecked()) {
                selectedFilters.add(item.getTag());
            }
        }
        if (mListener != null) {
            mListener.onFilterResult(selectedFilters);
        }
        dismiss();
    }

    //endregion

    //region Setter

    public FilterDialogFragment setListener(OnFilterResultListener pListener) {
        // Returns this for chaining.
        mListener = pListener;
        return this;
    }

    //endregion

    //region Interfaces

    public interface OnFilterResultListener {
        void onFilterResult(ArrayList<String> pResult);
    }

    //endregion
}
