/*
 * Mutable state of one filter row: the tag reported back to the listener, the label and drawable
 * resource shown by the adapter, and a checked flag the adapter flips when the row is tapped.
 */
package com.syvilia.mobileappkit.fragments.dialogs;

public class FilterDialogItem {

    private String mTag;
    private String mLabel;
    private int mIconResource;
    private boolean mChecked;

    public FilterDialogItem(String pTag, String pLabel, int pIcon, boolean pChecked) {
        mTag = pTag;
        mLabel = pLabel;
        mIconResource = pIcon;
        mChecked = pChecked;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String pTag) {
        mTag = pTag;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String pLabel) {
        mLabel = pLabel;
    }

    public int getIconResource() {
        return mIconResource;
    }

    public void setIconResource(int pIconResource) {
        mIconResource = pIconResource;
    }

    public boolean isChecked() {
        return mChecked;
    }

    /**
     * Called from the adapter's row click; it refreshes no view by itself.
     */
    public void setChecked(boolean pChecked) {
        mChecked = pChecked;
    }
}
