/*
 * Holds one selectable entry: its label, an optional int and string value read back after the
 * choice, and whether it shows as selected.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

public class SelectionDialogItem {

    private String mLabel;
    /**
     * The addToContainer overloads fill whichever value is not given with 0 or an empty string.
     */
    private int mValue;
    private String mStringValue;
    private boolean mSelected;

    public SelectionDialogItem(String pLabel, int pValue, String pStringValue, boolean pSelected) {
       mLabel = pLabel;
        mValue = pValue;
        mStringValue = pStringValue;
        mSelected = pSelected;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String pLabel) {
        mLabel = pLabel;
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int pValue) {
        mValue = pValue;
    }

    public String getStringValue() {
        return mStringValue;
    }

    public void setStringValue(String pStringValue) {
        mStringValue = pStringValue;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean pSelected) {
        mSelected = pSelected;
    }
}
