/*
 * Downloads incremental station updates from a web service in a background task, writes them into
 * the local greenDAO database, then broadcasts completion and stops the service. Each start
 * request launches a DataLoadingTask unless one is still running. The task fetches fuel and
 * vehicle-service changes since the last stored timestamp and collects fuel price categories in
 * batches. It then upserts changed stations and deletes removed ones inside transactions, and
 * repeats this for wash stations. Per-type update times live in private SharedPreferences and
 * advance only after that type is written, so a network failure leaves unfinished types'
 * timestamps unchanged.
 */
package com.syvilia.mobileappkit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.helpers.ResourceHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.models.webservices.Station;
import com.syvilia.mobileappkit.models.webservices.UpdatedStations;
import com.syvilia.mobileappkit.webservices.StationsWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit.RetrofitError;

public class DataLoadingService extends Service {


    private static final String TAG = "DataLoadingService";
    /**
     * Maps a trimmed station id to the fuel price categories returned for it. It is filled during
     * the price download and read by persistStation to build each fuel station's fuels string, so
     * it must be complete before the fuel transaction runs. It is cleared at the start of every
     * run, and a category returned twice for a station is stored twice.
     */
    private HashMap<String, ArrayList<String>> mStationFuelMap = new HashMap<>();


    public DataLoadingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start requests and reports
        // back through a local broadcast.
        return null;
    }

    /**
     * The current loading run, kept across start requests so that only one download is in flight
     * at a time.
     */
    private DataLoadingTask mTask;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand: ");
        // A new task starts only when none exists or the previous one has finished, so start
        // requests that arrive while a task is pending or running are ignored rather than queued.
        if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
            mTask = new DataLoadingTask();
            // Runs on the shared thread pool instead of the default serial executor, so it does
            // not wait behind other AsyncTasks.
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mTask != null) {
            // A task cancelled this way does not get onPostExecute, so no completion broadcast is
            // sent when the service is destroyed mid-run.
            mTask.cancel(true);
            mTask = null;
        }
        super.onDestroy();
    }

    private class DataLoadingTask extends AsyncTask<Void, Void, Void> {

        /**
         * Preference keys that hold the last server update time for each station category; each is
         * passed back as the lower bound of the next incremental request.
         */
        private static final String LAST_FUEL_SERVICES_UPDATE = "LAST_FUEL_SERVICES_UPDATE";
        private static final String LAST_VEHICLE_SERVICES_UPDATE = "LAST_VEHICLE_SERVICE_UPDATE";
        private static final String LAST_CARWASH_STATIONS_UPDATE = "LAST_CARWASH_STATIONS_UPDATE";

        private final SharedPreferences preferences;


        public DataLoadingTask() {
            // Update timestamps are kept in the private SharedPreferences file named after the
            // package.
            preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        }


        /**
         * Fuel and vehicle-service updates are fetched first, and a failure in either aborts the
         * run before anything is written. The service and wash steps follow, and each saves its
         * timestamp after its own write. Every early return still reaches onPostExecute, so the
         * finished broadcast is sent even when the download failed.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            LogHelper.d(TAG, "start AsyncTask");
            // Prices from an earlier run must not leak into this run's fuels strings.
            mStationFuelMap.clear();
            StationsWebservice webservice = WebserviceFactory.createService(StationsWebservice.class);

            UpdatedStations updatedStations;
            List<Station> fuelStations;

            UpdatedStations updatedWashStations;
            List<Station> washStations;
            UpdatedStations updatedServiceStations;
            List<Station> serviceStations;
            try {
                updatedStations = webservice.getUpdatedFuelServices(getTimeStamp(LAST_FUEL_SERVICES_UPDATE), "YOUR_APP_ID", "YOUR_APP_SECRET");
                fuelStations = updatedStations.getUpdatedStations();

                updatedServiceStations = webservice.getUpdatedVehicleServices(getTimeStamp(LAST_VEHICLE_SERVICES_UPDATE), "YOUR_APP_ID", "YOUR_APP_SECRET");
                serviceStations = updatedServiceStations.getUpdatedStations();
            } catch (RetrofitError error) {
                error.printStackTrace();
                return null;
            }
            // Reference time for the validity filter below; stations whose validTill is earlier
            // get no price lookup.
            long currentTime = Calendar.getInstance().getTimeInMillis();

            DaoSession session = ((DKVApplication) getApplicationContext()).getDaoSession();

            // The price download and the write run only when something changed, but the fuel
            // timestamp is saved either way, using the server's update time.
            if (!fuelStations.isEmpty() || !updatedStations.getDeletedStationIds().isEmpty()) {
                int size = fuelStations.size();
                StringBuilder builder = new StringBuilder();
                // The id list sent to getPrices is comma-delimited with a leading and a trailing
                // comma, e.g. ",A,B,"; the builder is reset to "," after each batch.
                builder.append(",");
                LogHelper.i(TAG, "start downloading fuels");
                while (size > 0) {
                    LogHelper.i(TAG, "get FuelPrices");
                    // prices are requested in batches of up to 1500 still valid stations
                    int i = 0;
                    // The list is walked from the end, and i counts every entry examined, valid or
                    // not, so a batch can hold fewer than 1500 ids. With 1600 stations the first
                    // batch scans indices 1599 down to 100 and the second scans 99 down to 0. The
                    // second then hits size == -1, which ends both loops.
                    while (i < 1500) {
                        size--;
                        if (size == -1) {
                            break;
                        } else if (fuelStations.get(size).getValidTill() >= currentTime) {
                            builder.append(fuelStations.get(size).getStationId().trim());
                            builder.append(",");
                        }
                        i++;
                    }
                    LogHelper.i(TAG, size + " FuelPrices remaining");

                    ArrayList<FuelStationPrice> fuelList;
                    try {
                        // A failed batch aborts the whole run before the fuel transaction, so
                        // prices already collected are discarded and neither fuel nor service data
                        // is written.
                        fuelList = webservice.getPrices(builder.toString(), 0, "SLW", false, "YOUR_APP_ID", "YOUR_APP_SECRET");
                    } catch (RetrofitError error) {
                        error.printStackTrace();
                        return null;
                    }


                    for (FuelStationPrice fuelStationPrice : fuelList) {
                        // Ids are trimmed here and in persistStation so that both sides of the
                        // lookup match.
                        if (!mStationFuelMap.containsKey(fuelStationPrice.getStationId().trim())) {
                            mStationFuelMap.put(fuelStationPrice.getStationId().trim(), new ArrayList<String>());
                        }

                        mStationFuelMap.get(fuelStationPrice.getStationId().trim()).add(fuelStationPrice.getCategory().trim());
                    }

                    builder = new StringBuilder();
                    builder.append(",");
                }

                // Fuel stations are written only after every batch has been fetched, because
                // persistStation reads the complete price map.
                performDataTransaction(fuelStations, updatedStations.getDeletedStationIds(), session, StationType.FUEL_STATION.getStationType());
                LogHelper.d(TAG, "persisting fuel finished");
            }
            preferences.edit().putLong(LAST_FUEL_SERVICES_UPDATE, updatedStations.getUpdatedTime()).apply();

            if (!serviceStations.isEmpty() || !updatedServiceStations.getDeletedStationIds().isEmpty()) {
                performDataTransaction(serviceStations, updatedServiceStations.getDeletedStationIds(), session, StationType.SERVICE_STATION.getStationType());
                LogHelper.d(TAG, "persisting services finished");
            }
            preferences.edit().putLong(LAST_VEHICLE_SERVICES_UPDATE, updatedServiceStations.getUpdatedTime()).apply();

            // Wash stations are fetched only after fuel and service data are committed. A failure
            // here returns without undoing those saved timestamps, so only the wash window is
            // requested again next time.
            try {
                updatedWashStations = webservice.getUpdatedCarwashStations(getTimeStamp(LAST_CARWASH_STATIONS_UPDATE), "YOUR_APP_ID", "YOUR_APP_SECRET");
                washStations = updatedWashStations.getUpdatedStations();
            } catch (RetrofitError error) {
                error.printStackTrace();
                return null;
            }

            if (!washStations.isEmpty() || !updatedWashStations.getDeletedStationIds().isEmpty()) {
                LogHelper.i(TAG, "start persisting Wash-Stations");
                // Same persist-then-delete transaction as performDataTransaction, without its
                // ResourceHelper initialization step.
                session.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        persistStation(washStations, session, StationType.WASH_STATION.getStationType());
                        deleteStations(updatedWashStations.getDeletedStationIds(), session, StationType.WASH_STATION.getStationType());
                    }
                });
                LogHelper.i(TAG, "stop persisting Wash-Stations");
            }
            preferences.edit().putLong(LAST_CARWASH_STATIONS_UPDATE, updatedWashStations.getUpdatedTime()).apply();

            LogHelper.d(TAG, "loaded " + fuelStations.size() + " fuels and " + serviceStations.size() + " services and " + washStations.size() + " wash stations");
            // Reached only by a run that completes all three categories; every early return skips
            // this clean-up.
            DataManager.getInstance().cleanUp(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Receivers listen for the "data_loading" action with a "finished" extra, which is
            // true whether or not the run succeeded.
            Intent intent = new Intent("data_loading");
            intent.putExtra("finished", true);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            // The service stops itself when the run ends, and onDestroy then finds a finished
            // task.
            stopSelf();
        }

        private void performDataTransaction(final List<Station> data, final List<String> deletedStations, final DaoSession dao, final int type) {
            // persistStation reads the ResourceHelper feature and type maps, so they are
            // initialized before the transaction when needed.
            if (ResourceHelper.isInitializationNecessary()) {
                ResourceHelper.init(getApplicationContext());
            }
            // Upserts and deletions for one category commit or roll back together.
            dao.runInTx(new Runnable() {
                @Override
                public void run() {
                    persistStation(data, dao, type);
                    deleteStations(deletedStations, dao, type);
                }
            });
        }

        private void persistStation(List<Station> stations, DaoSession dao, int type) {
            for (Station webStation : stations) {

                // The local key joins the trimmed remote id and the type, e.g. id " 42 " with type
                // 3 gives "42_3". This lets the same remote id exist once per station category.
                com.syvilia.mobileappkit.Station station = new com.syvilia.mobileappkit.Station(webStation.getStationId().trim() + "_" + type);

                StringBuilder nameBuilder = new StringBuilder();
                // Non-empty name parts are joined with spaces, and a space follows each of the
                // first three parts. So "A", null, "C", "" yields "A C " with a trailing space.
                if (webStation.getName1() != null && !webStation.getName1().isEmpty()) {
                    nameBuilder.append(webStation.getName1());
                    nameBuilder.append(" ");

                }
                if (webStation.getName2() != null && !webStation.getName2().isEmpty()) {
                    nameBuilder.append(webStation.getName2());
                    nameBuilder.append(" ");
                }
                if (webStation.getName3() != null && !webStation.getName3().isEmpty()) {
                    nameBuilder.append(webStation.getName3());
                    nameBuilder.append(" ");
                }
                if (webStation.getName4() != null && !webStation.getName4().isEmpty()) {
                    nameBuilder.append(webStation.getName4());
                }
                station.setLatitude(webStation.getLatitude());
                station.setLongitude(webStation.getLongitude());
                station.setName(nameBuilder.toString());
                station.setType(type);
                station.setValidFrom(new Date(webStation.getValidFrom()));
                station.setValidTill(new Date(webStation.getValidTill()));
                // Missing text fields are stored as empty strings, never as null.
                station.setCity(webStation.getCity() != null ? webStation.getCity().trim() : "");
                station.setCountry(webStation.getCountry() != null ? webStation.getCountry().trim() : "");
                station.setFax(webStation.getFax() != null ? webStation.getFax().trim() : "");
                station.setPhone(webStation.getPhone() != null ? webStation.getPhone().trim() : "");
                station.setStreet(webStation.getStreet() != null ? webStation.getStreet().trim() : "");
                station.setZipCode(webStation.getZipCode() != null ? webStation.getZipCode().trim() : "");


                // Only fuel stations get a fuels string, built from the price map as
                // comma-terminated categories such as "X,Y,". A station with no returned prices
                // leaves fuels unset.
                if (type == StationType.FUEL_STATION.getStationType()) {
                    if (mStationFuelMap.get(webStation.getStationId().trim()) != null) {
                        StringBuilder fuelBuilder = new StringBuilder();
                        for (String s : mStationFuelMap.get(webStation.getStationId().trim())) {
                            fuelBuilder.append(s).append(",");
                        }
                        station.setFuels(fuelBuilder.toString());
                    }
                    // A missing brand becomes "MISC" for fuel stations and the localized
                    // service-station default for every other type.
                    station.setBrands(webStation.getBrand() != null ? webStation.getBrand().trim() : "MISC");

                } else {
                    station.setBrands(webStation.getBrand() != null ? webStation.getBrand().trim() : getString(R.string.service_station_default));
                }

                StringBuilder stringBuilder = new StringBuilder();
                StringBuilder fuelBuilder = new StringBuilder();
                Set<String> items;
                // Service stations are matched against the service features; every other type,
                // wash stations included, is matched against the fuel-station features.
                if (type == StationType.SERVICE_STATION.getStationType()) {
                    items = ResourceHelper.serviceStationFeatures.keySet();
                } else {
                    items = ResourceHelper.fuelStationFeatures.keySet();
                }
                if (webStation.getFeatures() != null) {
                    for (String s : webStation.getFeatures()) {
                        // Matching ignores case. A known feature goes to services; otherwise a
                        // name found among the fuel station types goes to fuelStationType;
                        // anything else is dropped. The stored text keeps the feature's own
                        // casing, trimmed.
                        if (isInArray(s.trim(), items)) {
                            stringBuilder.append(s.trim());
                            stringBuilder.append(",");
                        } else if (isInArray(s.trim(), ResourceHelper.fuelStationTypes.keySet())) {
                            fuelBuilder.append(s.trim());
                            fuelBuilder.append(",");
                        }
                    }

                    station.setServices(stringBuilder.toString());
                    station.setFuelStationType(fuelBuilder.toString());
                } else {
                    station.setServices("");
                    station.setFuelStationType("");
                }


                // Insert or replace by key, so a station that comes back in a later update
                // overwrites its earlier row.
                dao.insertOrReplace(station);


            }
        }


        private void deleteStations(List<String> deletedStations, DaoSession dao, int type) {
            // Keys are rebuilt in the same id_type form that persistStation writes, so they
            // address the rows it stored.
            List<String> ids = new ArrayList<>();
            for (String deletedStation : deletedStations) {
                ids.add(deletedStation + "_" + type);
            }
            int fromIndex = 0;
            int toIndex;
            List<String> subListDelete;

            while (ids.size() > fromIndex) {
                // Works in chunks of at most 512 keys, which bounds the IN parameters per query.
                // For example, 1100 ids give the ranges 0-512, 512-1024 and 1024-1100.
                toIndex = Math.min(fromIndex + 512, ids.size());
                subListDelete = ids.subList(fromIndex, toIndex);

                FavoriteType favType = FavoriteType.stationTypeToFavoriteType(StationType.getTypeById(type));

                // History entries are removed only when both the related id and the favorite type
                // derived from this station type match. Favorites are matched on station id alone,
                // and the station rows are deleted last.
                List<FavHistory> favHistoryItems = dao.getFavHistoryDao().queryBuilder()
                        .where(FavHistoryDao.Properties.RelatedId.in(subListDelete), FavHistoryDao.Properties.Type.eq(favType.getTypeId()))
                        .list();
                dao.getFavHistoryDao().deleteInTx(favHistoryItems);

                List<FavoriteStation> favStationItems = dao.getFavoriteStationDao().queryBuilder()
                        .where(FavoriteStationDao.Properties.StationId.in(subListDelete))
                        .list();
                dao.getFavoriteStationDao().deleteInTx(favStationItems);

                dao.getStationDao().deleteByKeyInTx(subListDelete);
                fromIndex = fromIndex + 512;
            }

        }

        /**
         * Case-insensitive linear membership test that lowercases both sides on every comparison,
         * costing one pass over the set per feature.
         */
        private boolean isInArray(String string, Set<String> strings) {
            for (String s : strings) {
                if (s.toLowerCase().equals(string.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }

        private boolean isInArray(String string, String[] strings) {
            for (String s : strings) {
                if (s.toLowerCase().equals(string.toLowerCase())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the server-supplied update time stored under the key. When nothing is stored it
         * falls back to a fixed start date in epoch seconds, parsed in the device's default time
         * zone, or to a fixed constant if parsing fails.
         */
        private long getTimeStamp(String preferenceKey) {
            long time = preferences.getLong(preferenceKey, 0);
            if (time == 0) {
                SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss", Locale.US);
                try {
                    Date date = format.parse("26/10/17 00:00:00");
                    time = date.getTime() / 1000;
                } catch (ParseException e) {
                    time = 978307200;
                }
            }
            return time;
        }
    }
}
