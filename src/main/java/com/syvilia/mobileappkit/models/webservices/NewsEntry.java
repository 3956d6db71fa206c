/*
 * One RSS item, filled by Simple XML from title, description and pubDate, that can also be passed
 * in a Parcel. The Parcel constructor reads the four strings in the same order writeToParcel
 * writes them. mNewsID is not mapped from XML and is set only through setNewsID or from a Parcel.
 */
package com.syvilia.mobileappkit.models.webservices;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "channel", strict = false)
public class NewsEntry implements Parcelable {

    @Element(name = "title")
    private String mHeadline;

    @Element(name = "description")
    private String mText;

    @Element(name = "pubDate")
    private String mTimeStampString;

    private String mNewsID;

    public String getHeadline() {
        return mHeadline;
    }

    public void setHeadline(String headline) {
        mHeadline = headline;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * Parses pubDate in RSS form (day name, day, month name, year, time, zone) with the US locale,
     * then formats it as day.month.year with the device's default locale. A string that does not
     * parse prints the stack trace and yields ""; a null pubDate is not caught here.
     */
    public String getFormattedTimeStamp() {
        SimpleDateFormat incomingFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        try {
            Date parsedDate = incomingFormat.parse(mTimeStampString);
            SimpleDateFormat outcomingFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            return outcomingFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Derived from the headline's hash, so two entries with the same title get the same id, and a
     * null headline throws NullPointerException.
     */
    public int getId() {
        return mHeadline.hashCode();
    }

    public String getNewsID() {
        return mNewsID;
    }

    public void setNewsID(String newsID) {
        mNewsID = newsID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mHeadline);
        dest.writeString(mText);
        dest.writeString(mTimeStampString);
        dest.writeString(mNewsID);
    }

    /**
     * Simple XML needs a no-argument constructor to create instances before it fills the fields.
     */
    public NewsEntry(){

    }

    protected NewsEntry(Parcel in) {
        this.mHeadline = in.readString();
        this.mText = in.readString();
        this.mTimeStampString = in.readString();
        this.mNewsID = in.readString();
    }

    public static final Parcelable.Creator<NewsEntry> CREATOR = new Parcelable.Creator<NewsEntry>() {
        @Override
        public NewsEntry createFromParcel(Parcel source) {
            return new NewsEntry(source);
        }

        @Override
        public NewsEntry[] newArray(int size) {
            return new NewsEntry[size];
        }
    };
}
