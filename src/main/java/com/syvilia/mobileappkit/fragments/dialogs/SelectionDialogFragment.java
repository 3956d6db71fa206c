package com.syvilia.mobileappkit.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.syvilia.mobileappkit.R;

import java.util.ArrayList;

/**
 * SelectionDialogFragment can be used as a dialog fragment with an interaction listener that returns
 * an SelectionDialogItem that has the chosen item
 */
public abstract class SelectionDialogFragment extends DialogFragment {

    //region Fields

    public static final String TAG = SelectionDialogFragment.class.getSimpleName();

    protected static final String ARG_TITLE = "title";

    private OnSelectionResultListener mListener;
    private String mTitle;

    private ArrayList<SelectionDialogItem> mItems;
    private SelectionDialogAdapter mAdapter;

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(final Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
        if (getArguments() != null) {
            mTitle = getArguments().getString(ARG_TITLE);
        }
        // Items can only be added after this runs.
        mItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        View selectionDialog = pInflater.inflate(R.layout.fragment_selection_dialog, pContainer, false);
        // Reuses the filter_dialog_list and filter_dialog_title ids, so fragment_selection_dialog
        // must define them.
        final ListView listView = (ListView) selectionDialog.findViewById(R.id.filter_dialog_list);
        mAdapter = new SelectionDialogAdapter(getActivity(), mItems);
        listView.setAdapter(mAdapter);
        // There is no submit button: a tap reports the item and closes the dialog. The tap does
        // not update the items' selected flags.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectionDialogItem item = mAdapter.getItem(position);
                if (item != null) {
                    processSelection(item);
                    dismiss();
                }
            }
        });

        TextView titleView = (TextView) selectionDialog.findViewById(R.id.filter_dialog_title);
        titleView.setText(mTitle);

        selectionDialog.findViewById(R.id.filter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                dismiss();
            }
        });
        return selectionDialog;
    }

    //endregion

    /**
     * Adds an item to the list of selectable items
     * @param pLabel The label of the item
     * @param pValue If the item has an inherent integer value attached, can be checked after the selection
     * @param pStringValue If the item has an inherent String value attached, can be checked after the selection
     * @param pSelected If the item should appear selected or not
     */
    protected void addToContainer(String pLabel, int pValue, String pStringValue, boolean pSelected) {
        mItems.add(new SelectionDialogItem(pLabel, pValue, pStringValue, pSelected));
    }

    /**
     * Adds an item to the list of selectable items with only an integer value
     * @param pLabel The label of the item
     * @param pValue If the item has an inherent integer value attached, can be checked after the selection
     * @param pSelected If the item should appear selected or not
     */
    protected void addToContainer(String pLabel, int pValue, boolean pSelected) {
        // The string value is "" when only an int is given.
        addToContainer(pLabel, pValue,"", pSelected);
    }

    /**
     * Adds an item to the list of selectable items with only a string  value
     * @param pLabel The label of the item
     * @param pStringValue If the item has an inherent string value attached, can be checked after the selection
     * @param pSelected If the item should appear selected or not
     */
    protected void addToContainer(String pLabel, String pStringValue, boolean pSelected) {
        // The int value is 0 when only a string is given, so a value of 0 does not show which
        // overload was used.
        addToContainer(pLabel, 0, pStringValue, pSelected);
    }

    /**
     * Without a listener the selection is dropped, but the dialog still closes.
     */
    private void processSelection(SelectionDialogItem pItem) {
        if (mListener != null) {
            mListener.onSelectionResult(pItem);
        }
    }

    /**
     * After modification this method can notify the changes in the adapter
     */
    protected void notifyAdapter() {
        // Only valid after onCreateView, which creates mAdapter.
        mAdapter.notifyDataSetChanged();
    }

    //region Setter

    public SelectionDialogFragment setListener(OnSelectionResultListener pListener) {
        mListener = pListener;
        return this;
    }

    //endregion

    //region Interfaces

    public interface OnSelectionResultListener {
        void onSelectionResult(SelectionDialogItem pResult);
    }

    //endregion
}
