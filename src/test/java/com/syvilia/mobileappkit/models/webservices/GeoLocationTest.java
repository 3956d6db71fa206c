/*
 * Tests the geocoder answers that Gson reads into GeoLocation. checkBoundingBoxes keeps only
 * European places and keeps them in their order. The address line is built from a fixed order of
 * address parts, where the more local kind of place stands in when a larger one is absent. The
 * places placed in SelectionDialogLocationsFragment's arguments survive being parcelled, and a
 * reverse answer without an address formats as an empty string.
 */
package com.syvilia.mobileappkit.models.webservices;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvilia.mobileappkit.fragments.filter.SelectionDialogLocationsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The geocoder's answers as the filter uses them: places outside Europe dropped, the address line of a place. */
@RunWith(RobolectricTestRunner.class)
public class GeoLocationTest {

    @Test
    public void checkBoundingBoxesKeepsEuropeanPlacesOnly() {
        // Of six places, those at 44.5 N 71.2 W, 41.7 N 44.8 E and 33.9 S are dropped, while Las
        // Palmas at 28.1 N and Tromsø at 69.6 N are kept.
        ArrayList<GeoLocation> kept = GeoLocation.checkBoundingBoxes(places(
                "{'display_name':'Berlin','lat':'52.517','lon':'13.389'},"
                        + "{'display_name':'Berlin NH','lat':'44.469','lon':'-71.185'},"
                        + "{'display_name':'Las Palmas','lat':'28.124','lon':'-15.430'},"
                        + "{'display_name':'Tbilisi','lat':'41.716','lon':'44.783'},"
                        + "{'display_name':'Cape Town','lat':'-33.925','lon':'18.424'},"
                        + "{'display_name':'Tromsø','lat':'69.649','lon':'18.956'}"));
        ArrayList<String> names = new ArrayList<>();
        for (GeoLocation place : kept) {
            names.add(place.getName());
        }
        assertEquals("[Berlin, Las Palmas, Tromsø]", names.toString());
    }

    @Test
    public void addressJoinsTheKnownPartsInOrder() {
        // When a city is given the town T is left out. Berlin appears twice because city and state
        // are both kept, even though they are equal.
        assertEquals("Holzmarktstr., 12, Berlin, Berlin, Deutschland", address(
                "'road':'Holzmarktstr.','house_number':'12','city':'Berlin','town':'T','state':'Berlin','country':'Deutschland'"));
        // 'pedestrian' takes the road's place, and the town stands in for the missing city while
        // the village V is ignored.
        assertEquals("Alexanderplatz, Werder, Deutschland",
                address("'pedestrian':'Alexanderplatz','town':'Werder','village':'V','country':'Deutschland'"));
        // Without a city or a town the village is used and the hamlet H is ignored.
        assertEquals("Kleinow, Brandenburg", address("'village':'Kleinow','hamlet':'H','state':'Brandenburg'"));
        // The hamlet is used only when nothing larger is given, and suburb and city_district never
        // appear.
        assertEquals("Waldhaus", address("'hamlet':'Waldhaus','suburb':'S','city_district':'D'"));
    }

    /** The places of the choice dialog's arguments come back when the arguments are parcelled, as on a restore. */
    @Test
    public void placesOfTheChoiceDialogSurviveAParcel() {
        Bundle args = SelectionDialogLocationsFragment.newInstance("t", places(
                "{'display_name':'Frankfurt am Main','lat':'50.11','lon':'8.68'},"
                        + "{'display_name':'Frankfurt (Oder)','lat':'52.34','lon':'14.55'}")).getArguments();
        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        // Rewinds the parcel so that reading starts at the bundle that was just written.
        parcel.setDataPosition(0);
        // The GeoLocation class loader lets the bundle rebuild its Parcelable places.
        Bundle back = parcel.readBundle(GeoLocation.class.getClassLoader());
        // "ARR_LOC" is the key under which newInstance stores the places.
        ArrayList<GeoLocation> read = back.getParcelableArrayList("ARR_LOC");
        assertEquals("Frankfurt (Oder)", read.get(1).getName());
        assertEquals(14.55, read.get(1).getLongitude(), 1e-9);
        // Returns the parcel to Android's pool once it has been read.
        parcel.recycle();
    }

    @Test
    public void reverseAnswerWithoutAddressFormatsAsEmpty() {
        ReverseGeoLocation spot = new Gson().fromJson("{'lat':'54.5','lon':'7.1','error':'Unable to geocode'}",
                ReverseGeoLocation.class);
        // With no address the result is "" rather than null.
        assertEquals("", spot.getFormattedAddress());
    }

    private static String address(String fields) {
        // Wraps one place in the array helper and formats its address. The lat and lon values are
        // only filler.
        return places("{'lat':'52','lon':'13','address':{" + fields + "}}").get(0).getAddress().getAddress();
    }

    private static ArrayList<GeoLocation> places(String json) {
        // The anonymous TypeToken subclass keeps the generic type ArrayList<GeoLocation>, which
        // Gson needs to build GeoLocation elements.
        return new Gson().fromJson("[" + json + "]", new TypeToken<ArrayList<GeoLocation>>() { }.getType());
    }
}
