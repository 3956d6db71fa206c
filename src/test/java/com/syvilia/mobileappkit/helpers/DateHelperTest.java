/*
 * Tests DateHelper's handling of the "dd/MM/yy HH:mm:ss" timestamps: they are parsed and formatted
 * in local time on a 24-hour clock, and any other form falls back to the current time. It also
 * checks that getDifferenceInDays counts elapsed 24-hour periods, cut towards zero.
 */
package com.syvilia.mobileappkit.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Date;
import java.util.GregorianCalendar;

/** The price timestamps of the stations API and the price age in days that DataManager and the detail compare. */
public class DateHelperTest {

    @Test
    public void apiDateIsParsedAsLocalTimeAndUnreadableOneCountsAsNow() {
        // GregorianCalendar months start at zero, so 4 is May.
        assertEquals(new GregorianCalendar(2024, 4, 14, 17, 45, 30).getTime(),
                DateHelper.formatApiStringToDate("14/05/24 17:45:30"));
        long now = System.currentTimeMillis();
        long fallback = DateHelper.formatApiStringToDate("2024-05-14").getTime();
        // The fallback must be no earlier than a moment taken just before the call, and at most 5
        // seconds after it.
        assertTrue(fallback >= now && fallback - now < 5000);
    }

    @Test
    public void apiDateAfterNoonKeepsItsHalfDay() {
        // Hour 17 must stay 17 and not turn into 05.
        assertEquals("14/05/24 17:45:30", DateHelper.formatDateForApi(new GregorianCalendar(2024, 4, 14, 17, 45, 30).getTime()));
        // 12:30 must parse as just after noon, not just after midnight.
        assertEquals(new GregorianCalendar(2024, 4, 14, 12, 30, 0).getTime(),
                DateHelper.formatApiStringToDate("14/05/24 12:30:00"));
    }

    /** Whole 24-hour periods, cut towards zero: a calendar midnight in between does not count. */
    @Test
    public void differenceInDaysCountsElapsedWholeDays() {
        // Only 2 hours pass across the midnight, so the result is 0.
        assertEquals(0, days("14/05/24 23:00:00", "15/05/24 01:00:00"));
        assertEquals(0, days("14/05/24 08:00:00", "15/05/24 07:59:59"));
        assertEquals(1, days("14/05/24 08:00:00", "15/05/24 08:00:00"));
        assertEquals(1, days("14/05/24 08:00:00", "16/05/24 07:00:00"));
        // 14 days and 3 hours count as 14.
        assertEquals(14, days("01/05/24 06:00:00", "15/05/24 09:00:00"));
        // 47 hours backwards gives -1, not -2, because the count is cut towards zero.
        assertEquals(-1, days("16/05/24 07:00:00", "14/05/24 08:00:00"));
    }

    private static int days(String from, String to) {
        Date start = DateHelper.formatApiStringToDate(from);
        return DateHelper.getDifferenceInDays(start, DateHelper.formatApiStringToDate(to));
    }
}
