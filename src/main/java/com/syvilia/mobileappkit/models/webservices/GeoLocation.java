/*
 * Gson model of a geocoding result, with latitude, longitude, display name and address, that can
 * also be passed in a Parcel. checkBoundingBoxes filters a list in place, keeping only results
 * inside a fixed latitude and longitude box. writeToParcel and the Parcel constructor must keep
 * the same field order: name, latitude, longitude, then the address as a Serializable.
 */
package com.syvilia.mobileappkit.models.webservices;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;

public class GeoLocation implements Parcelable {

    /**
     * Static, so all instances share it, and it is rebuilt on each call to checkBoundingBoxes.
     */
    private static LatLngBounds BOUNDS;

    @SerializedName("lat")
    private double mLatitude;

    @SerializedName("lon")
    private double mLongitude;

    @SerializedName("display_name")
    private String mName;

    @SerializedName("address")
    private MyAddress mAddress;


    /**
     * Uses the iterator to remove each location whose point falls outside the box from southwest
     * (27.636311, -31.266001) to northeast (81.008797, 39.869301). It returns the same list, so
     * the caller's list is changed. For example, latitude 50, longitude 10 stays, while latitude
     * 40, longitude -74 is dropped because -74 lies west of -31.27.
     */
    public static ArrayList<GeoLocation> checkBoundingBoxes(ArrayList<GeoLocation> locations) {
        BOUNDS = new LatLngBounds(new LatLng(27.636311, -31.266001), new LatLng(81.008797, 39.869301));

        final Iterator<GeoLocation> iter = locations.iterator();

        while (iter.hasNext()) {
            final GeoLocation location = iter.next();
            if (!BOUNDS.contains(new LatLng(location.mLatitude, location.mLongitude))) {
                iter.remove();
            }
        }
        return locations;
    }


    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public MyAddress getAddress() {
        return mAddress;
    }

    public void setAddress(MyAddress address) {
        mAddress = address;
    }


    /**
     * Reads in the order writeToParcel writes; changing one without the other mixes up the fields.
     */
    private GeoLocation(Parcel in) {
        mName = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mAddress = (MyAddress) in.readSerializable();
    }

    public static final Creator<GeoLocation> CREATOR = new Creator<GeoLocation>() {
        @Override
        public GeoLocation createFromParcel(Parcel in) {
            return new GeoLocation(in);
        }

        @Override
        public GeoLocation[] newArray(int size) {
            return new GeoLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeSerializable(mAddress);
    }

}
