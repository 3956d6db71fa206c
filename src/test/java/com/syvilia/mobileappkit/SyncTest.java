package com.syvilia.mobileappkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.webservices.StationsWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit.RetrofitError;

/**
 * The station sync stores each type's stations, deletes the removed one with its favourite and history and
 * the outdated one with its favourite, and saves the sync times so that the next sync asks only for changes.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Test
    public void syncStoresStationsDeletesRemovedAndOutdatedAndNextSyncAsksForChangesOnly() {
        DaoSession dao = ((DKVApplication) RuntimeEnvironment.getApplication()).getDaoSession();
        // F110 known from an earlier sync, a favourite with history; F109 (outdated) a favourite; F101 a favourite
        Station ed = new Station("F110_0");
        ed.setType(0);
        dao.getStationDao().insert(ed);
        dao.getFavoriteStationDao().insert(new FavoriteStation("F110_0", 0, "ED", new Date()));
        // The favourites of F109 and F101 have no station row yet; the sync decides whether each
        // one stays.
        dao.getFavoriteStationDao().insert(new FavoriteStation("F109_0", 0, "GO", new Date()));
        dao.getFavoriteStationDao().insert(new FavoriteStation("F101_0", 0, "JET", new Date()));
        dao.getFavHistoryDao().insert(new FavHistory(null, FavoriteType.FUEL_STATIONS.getTypeId(), new Date(), "F110_0"));

        // The launch runs the first sync.
        TestApp.launch();
        Station jet = dao.getStationDao().load("F101_0");
        assertEquals("JET Tankstelle Holzmarkt ", jet.getName());
        assertEquals("JET", jet.getBrands());
        // Lists are stored comma-joined, each entry followed by a comma.
        assertEquals("diesel,super,super e10,", jet.getFuels());
        assertEquals("24h service,shop/refreshments,car wash,", jet.getServices());
        assertEquals("motorway nearby station,", dao.getStationDao().load("F105_0").getFuelStationType());
        Station service = dao.getStationDao().load("S303_1");
        assertEquals("Euromaster/Scheibendoktor", service.getBrands());
        assertEquals("tyre repair - cars,", service.getServices());
        assertEquals("car wash,vertical clearance 4 metres,", dao.getStationDao().load("W403_2").getServices());

        // Deleted locally: a full second sync would restore it, so its absence shows that only
        // changes were asked for.
        dao.getStationDao().deleteByKey("W401_2");
        sync();

        assertNull(dao.getStationDao().load("F110_0"));
        assertNull(dao.getFavoriteStationDao().load("F110_0"));
        // The history of the removed F110 goes along with its favourite.
        assertEquals(0, dao.getFavHistoryDao().count());
        assertNull(dao.getStationDao().load("F109_0"));
        assertNull(dao.getFavoriteStationDao().load("F109_0"));
        // The favourite of a station that is kept stays.
        assertNotNull(dao.getFavoriteStationDao().load("F101_0"));
        // the second sync asked only for what changed since the first: W401 (unchanged) did not come again
        assertNull(dao.getStationDao().load("W401_2"));
        // Type 0 is fuel, 1 service, 2 wash.
        for (int type = 0; type < 3; type++) {
            // fuel: F101-F108 and F201, F202 (F109 outdated, F110 removed); service S301-S304; wash W402-W404
            assertEquals(type == 0 ? 10 : type == 1 ? 4 : 3, dao.getStationDao().queryBuilder()
                    .where(StationDao.Properties.Type.eq(type)).count());
        }
    }

    /** The calls for all stations of a type are sent to the server (the replacement server has no such list: 404). */
    @Test
    public void allStationsCallsReachTheServer() {
        TestApp.startServer();
        StationsWebservice service = WebserviceFactory.createService(StationsWebservice.class);
        // Each call must throw; reaching fail() means the call returned without an error.
        for (Runnable call : Arrays.<Runnable>asList(() -> service.getAllFuelServices("u", "p"),
                () -> service.getAllVehicleServices("u", "p"), () -> service.getAllCarwashStations("u", "p"))) {
            try {
                call.run();
                fail();
            } catch (RetrofitError e) {
                // A 404 response shows that the request reached the server.
                assertEquals(404, e.getResponse().getStatus());
            }
        }
    }

    /**
     * Runs DataLoadingService once and waits for its "data_loading" local broadcast.
     */
    private static void sync() {
        final AtomicBoolean synced = new AtomicBoolean();
        // Registered before the service starts so the broadcast cannot be missed; the receiver is
        // never unregistered.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.set(true);
            }
        }, new IntentFilter("data_loading"));
        // Flags 0, start id 1.
        Robolectric.buildService(DataLoadingService.class).create().startCommand(0, 1);
        TestApp.idleUntil(synced::get);
    }
}
