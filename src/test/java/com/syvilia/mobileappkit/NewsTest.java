package com.syvilia.mobileappkit;

import static com.syvilia.mobileappkit.TestApp.menuEntry;
import static com.syvilia.mobileappkit.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.models.webservices.FeedResult;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simpleframework.xml.core.Persister;

import java.util.Locale;

/** The press feed in NewsFragment, the unread count in the menu, marking as read; the feed's dates. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Test
    public void newsListShowsFeedAndTappingAnEntryMarksItRead() {
        Activity activity = TestApp.launch();
        View news = menuEntry(activity, MenuEntries.Entry.NEWS);
        TextView count = news.findViewById(R.id.item_menu_count);
        // The count appears only once the feed is loaded; all 4 entries start unread.
        TestApp.idleUntil(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("4", count.getText().toString());

        news.performClick();
        TestApp.idle();
        ListView list = activity.findViewById(R.id.news_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("Neue Partnerstationen in Berlin", text(first, R.id.item_news_headline));
        assertEquals("14.05.2024", text(first, R.id.item_news_date));
        // Unread entries have bold headlines.
        assertTrue(isBold(first) && isBold(list.getChildAt(1)));

        list.performItemClick(first, 0, list.getItemIdAtPosition(0));
        // Opening an entry drops the count from 4 to 3. The extra idle lets the list redraw before
        // the typefaces are read.
        TestApp.idleUntil(() -> "3".equals(count.getText().toString()));
        TestApp.idle();
        assertFalse(isBold(list.getChildAt(0)));
        assertTrue(isBold(list.getChildAt(1)));
    }

    @Test
    public void newsScreenShowsErrorWhenFeedCannotBeLoaded() {
        // The server is started before news.url is read, since the URL is taken from that
        // property.
        TestApp.startServer();
        String url = System.getProperty("news.url");
        // A path the server doesn't serve, so the feed fails to load. System properties outlive
        // the test, hence the restore in finally.
        System.setProperty("news.url", url + "/gone");
        try {
            Activity activity = TestApp.launch();
            menuEntry(activity, MenuEntries.Entry.NEWS).performClick();
            TestApp.idle();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.news_error).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.news_list).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.news_progress).getVisibility());
        } finally {
            System.setProperty("news.url", url);
        }
    }

    /** The RSS pubDate (RFC 822, English names whatever the device language) shown as a local date; else empty. */
    @Test
    public void formattedTimeStampReadsRssPubDate() throws Exception {
        Locale locale = Locale.getDefault();
        // A German default locale checks that English month names still parse and that the output
        // is dd.MM.yyyy. The previous locale is restored for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("11.09.2024", firstItem("Wed, 11 Sep 2024 10:00:00 GMT").getFormattedTimeStamp());
            // A date not in RFC 822 form gives an empty string, not an exception.
            assertEquals("", firstItem("2024-09-11").getFormattedTimeStamp());
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static NewsEntry firstItem(String pubDate) throws Exception {
        String rss = "<rss><channel><item><title>T</title><description>D</description><pubDate>" + pubDate
                + "</pubDate></item></channel></rss>";
        return new Persister().read(FeedResult.class, rss).getList().get(0);
    }

    private static boolean isBold(View item) {
        Typeface typeface = ((TextView) item.findViewById(R.id.item_news_headline)).getTypeface();
        // A null typeface counts as not bold.
        return typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0;
    }
}
