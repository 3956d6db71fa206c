/*
 * Holds the settings for an action bar: a title, plus a click handler and a button resource id for
 * each of the left and right sides. The constructor sets every value and the class only reads them
 * back through getters, so changing any value needs a new instance.
 */
package com.syvilia.mobileappkit.models.actionbar;

import android.view.View;

public class ActionBarConfig {

    private String mTitle;
    private View.OnClickListener mLeftClicker;
    private View.OnClickListener mRightClicker;
    private int mLeftButtonRes;
    private int mRightButtonRes;

    public ActionBarConfig(String title, View.OnClickListener leftClicker,
                           View.OnClickListener rightClicker, int leftButtonRes, int rightButtonRes) {
        mTitle = title;
        mLeftClicker = leftClicker;
        mRightClicker = rightClicker;
        mLeftButtonRes = leftButtonRes;
        mRightButtonRes = rightButtonRes;
    }

    public String getTitle() {
        return mTitle;
    }

    public View.OnClickListener getLeftClicker() {
        return mLeftClicker;
    }

    public View.OnClickListener getRightClicker() {
        return mRightClicker;
    }

    public int getLeftButtonRes() {
        return mLeftButtonRes;
    }

    public int getRightButtonRes() {
        return mRightButtonRes;
    }
}
