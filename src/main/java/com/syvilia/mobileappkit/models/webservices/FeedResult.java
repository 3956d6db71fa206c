/*
 * Simple XML mapping of an RSS document: the root holds one channel whose inline item elements
 * become NewsEntry objects, which getList exposes.
 */
package com.syvilia.mobileappkit.models.webservices;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "rss", strict = false)
public class FeedResult {

    @Element(name = "channel")
    private Channel mChannel;

    public ArrayList<NewsEntry> getList() {
        // Throws NullPointerException if mChannel is null, as on an instance not filled by
        // parsing.
        return mChannel.getList();
    }

    @Root(name = "channel", strict = false)
    public static class Channel {

        @ElementList(entry = "item", inline = true)
        private ArrayList<NewsEntry> list;

        public ArrayList<NewsEntry> getList() {
            return list;
        }
    }

}
