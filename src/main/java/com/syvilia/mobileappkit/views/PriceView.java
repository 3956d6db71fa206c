/*
 * Splits a formatted price across two text views so that its last character can be styled apart
 * from the rest, with both views in the same digital typeface. The constructor inflates the layout
 * once, and setPrice and setTextColor then act on the two child views it finds there.
 */
package com.syvilia.mobileappkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.helpers.FormatHelper;
import com.syvilia.mobileappkit.helpers.ResourceHelper;

/**
 * Shows a price with its last digit in a separate text view.
 */
public class PriceView extends LinearLayout {

    private TextView mPriceView;
    private TextView mDigitView;

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflating attaches the layout's children to this view, so it must run before the
        // findViewById calls below.
        inflate(context, R.layout.view_price, this);

        mPriceView = (TextView) findViewById(R.id.view_price_price);
        mDigitView = (TextView) findViewById(R.id.view_price_digit);

        mPriceView.setTypeface(ResourceHelper.mDigitalFont);
        mDigitView.setTypeface(ResourceHelper.mDigitalFont);
    }

    public void setPrice(float price) {
        String priceString = FormatHelper.formatPrice(price);

        // A negative price shows a dash placeholder and empties the digit view.
        if (price < 0) {
            mPriceView.setText("---");
            mDigitView.setText("");
        }
        else {
            // If formatPrice returns "1.239", the main view shows "1.23" and the digit view shows
            // "9", so the string needs at least one character.
            mPriceView.setText(priceString.substring(0, priceString.length() - 1));
            mDigitView.setText(priceString.substring(priceString.length() - 1));
        }
    }

    public void setTextColor(int color) {
        mPriceView.setTextColor(color);
        mDigitView.setTextColor(color);
    }
}
