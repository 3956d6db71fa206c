/*
 * Converts dates to and from the fixed text patterns used for the API, news, the favourites list
 * and the station detail screen. All of them use the device's default locale and time zone.
 */
package com.syvilia.mobileappkit.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {
    public static String formatDateForApi(Date date) {
        // A new formatter is built on every call, so no SimpleDateFormat state is shared between
        // callers or threads.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        return sdf.format(date);
    }

    public static String formatDateForNews(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        return sdf.format(date);
    }

    public static String formatForNews(String unformattedTimeStamp) {
        return null;
    }

    public static String formatDateForFavoritesList(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy\nHH:mm");
        return sdf.format(date);
    }

    public static String formatDateForStationDetail(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
        return sdf.format(date);
    }

    public static int getDifferenceInDays(Date from, Date to) {
        // Whole days by integer division, truncated toward zero: 36 hours gives 1, and -36 hours
        // gives -1.
        long difference = (to.getTime() - from.getTime()) / (1000 * 60 * 60 * 24);
        return (int) difference;
    }

    public static Date formatApiStringToDate(String apiDate) {
        java.text.SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        Date date = null;
        // A string that fails to parse yields the current time instead of null.
        try {
            date = format.parse(apiDate);
        } catch (ParseException e) {
            e.printStackTrace();
            date = new Date();
        }

        return date;
    }
}
