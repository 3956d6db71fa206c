package com.syvilia.mobileappkit.helpers;

import java.text.DecimalFormat;

/**
 * Both formats use the default locale's decimal separator, a comma under German, and
 * DecimalFormat's half-even rounding.
 */
public class FormatHelper {

    /**
     * @param distance distance in kilometres
     * @return the distance with one decimal, e.g. "12,3"
     */
    public static String formatDistance(double distance) {
        return new DecimalFormat("0.0").format(distance);
    }

    /**
     * @param price price in euro (or local currency)
     * @return the price with three decimals, e.g. "1,459"
     */
    public static String formatPrice(float price) {
        return new DecimalFormat("0.000").format(price);
    }
}
