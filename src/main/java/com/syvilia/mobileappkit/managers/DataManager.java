/*
 * Keeps one shared instance that answers station, favorite, history, news and filter queries
 * against the application's greenDAO session, and fetches fuel prices from a web service.
 * getStations runs on a background thread. It selects stations of one type inside a bounding box
 * around a point, trims them to a circle, stores that list, notifies radius listeners and, for
 * fuel stations with prices enabled, requests prices for the stored list. Price results land in a
 * shared vector and a ready flag that getPricesForCurrentStations reads, so callers that ask
 * before the request ends are queued and told when it succeeds or finally fails. The search and
 * favorite histories are trimmed to the ten rows with the highest ids.
 */
package com.syvilia.mobileappkit.managers;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.syvilia.mobileappkit.DKVApplication;
import com.syvilia.mobileappkit.DaoSession;
import com.syvilia.mobileappkit.FavHistory;
import com.syvilia.mobileappkit.FavHistoryDao;
import com.syvilia.mobileappkit.FavoriteStation;
import com.syvilia.mobileappkit.FavoriteStationDao;
import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.FilterDao;
import com.syvilia.mobileappkit.NewsHistory;
import com.syvilia.mobileappkit.NewsHistoryDao;
import com.syvilia.mobileappkit.Search;
import com.syvilia.mobileappkit.SearchDao;
import com.syvilia.mobileappkit.Station;
import com.syvilia.mobileappkit.StationDao;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoriteType;
import com.syvilia.mobileappkit.fragments.fuelstationlist.StationPrice;
import com.syvilia.mobileappkit.helpers.DateHelper;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.models.webservices.FuelStationPrice;
import com.syvilia.mobileappkit.webservices.StationsWebservice;
import com.syvilia.mobileappkit.webservices.WebserviceFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.LazyList;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DataManager {
  public static final String TAG = "DataManager";
  /**
   * Removes the first underscore-plus-one-digit it finds, so "12345_1" becomes "12345" before the
   * id is sent to the price service.
   */
  public static final String PATTERN_TYPE_SUFFIX = "_\\d";
  /**
   * Used with String.matches, so the whole id must end in an underscore and one digit: "12345_1"
   * matches, while "12345" and "12345_12" do not.
   */
  public static final String PATTERN_ID_TYPE = ".*?_\\d";

  /**
   * Created eagerly when the class loads, so every caller of getInstance shares the same listener
   * lists, cached prices and radius list.
   */
  private static DataManager ourInstance = new DataManager();

  public static DataManager getInstance() {
    return ourInstance;
  }

  /**
   * getStations iterates over a copy of this vector, so a listener may register or unregister
   * while it is being notified.
   */
  private Vector<RadiusStationsChangedCallback> mOnRadiusStationListChangedCallbacks = new Vector<>();

  /**
   * A listener stays registered until its onNewPriceReady returns true; the price request then
   * removes it through the iterator.
   */
  private final Vector<NewPriceReadyCallback> mNewPriceReadyCallbacks = new Vector<>();

  /**
   * Both methods are posted to the UI thread by the price requests. getPricesForCurrentStations
   * calls onPriceDataReady directly on the caller's thread when prices are already cached.
   */
  public interface PriceDataReadyCallback {
    void onPriceDataReady(Vector<StationPrice> prices);

    void onPriceDataError(RuntimeException error);
  }

  /**
   * This one vector is cleared and refilled by both radius price requests, and the same reference
   * is handed to every listener. Listeners therefore see later refills unless they copy it.
   */
  private Vector<StationPrice> mPricesForStationInRadius = new Vector<>();

  /**
   * Replaced wholesale on each getStations run and returned as is by getStationsInCurrentRadius.
   * reloadPricesForFuelStationsInRadius builds its id list from it.
   */
  private ArrayList<Station> mStationsInCurrentRadius = new ArrayList<>();

  /**
   * onRadiusStationsReady and onAllStationsReady are called on getStations' background thread, not
   * on the UI thread.
   */
  public interface StationsReadyCallback extends PriceDataReadyCallback {
    void onRadiusStationsReady(List<Station> currentRadius);

    void onAllStationsReady(List<Station> all);
  }

  /**
   * Set to false at the start of every getStations run and to true only when a radius price
   * request succeeds. For non-fuel queries it stays false until a later fuel query succeeds.
   */
  private boolean mPricesReady = false;

  /**
   * A copy-on-write list, so getPricesForCurrentStations can add a waiter while a price response
   * iterates the list. Waiters are dropped on success or after the last failed attempt.
   */
  private List<PriceDataReadyCallback> mPriceDataReadyCallbacks = new CopyOnWriteArrayList<>();

  /**
   * Works in three phases on a new thread: a bounding-box query trimmed to the circle, an optional
   * price request, then a lazy query for every other valid station of the type. radius is in
   * meters, since it is passed to SphericalUtil.
   */
  public void getStations(final Activity context, final StationType type, final LatLng center,
      final int radius, final StationsReadyCallback callback) {
    new Thread() {
      @Override
      public void run() {
        // Clearing the flag first makes getPricesForCurrentStations queue callers instead of
        // handing them prices from the previous area.
        mPricesReady = false;
        long beginTime = System.currentTimeMillis();
        Date currentTime = Calendar.getInstance().getTime();
        // Headings 0, 180, 270 and 90 give the points radius meters due north, south, west and
        // east. Their latitude and longitude bound a box that encloses the circle, so the database
        // query can filter with plain comparisons.
        LatLng desNorth = SphericalUtil.computeOffset(center, radius, 0);
        LatLng desSouth = SphericalUtil.computeOffset(center, radius, 180);
        LatLng desWest = SphericalUtil.computeOffset(center, radius, 270);
        LatLng desEast = SphericalUtil.computeOffset(center, radius, 90);

        DaoSession daoSession =
            ((DKVApplication) context.getApplicationContext()).getDaoSession();

        // Null when no brand, service, fuel or fuel-station-type filter is set. Both branches
        // below then run the same query, with or without the extra condition.
        WhereCondition whereCondition = getWhereConditionForCurrentFilter(daoSession, type);
        List<Station> stations = null;
        if (whereCondition != null) {
          QueryBuilder<Station> queryBuilder =
              ((DKVApplication) context.getApplicationContext()).getDaoSession()
                  .getStationDao().queryBuilder();
          stations = queryBuilder.where(StationDao.Properties.Type.eq(type.getStationType()),
              StationDao.Properties.ValidFrom.lt(currentTime),
              StationDao.Properties.Longitude.gt(desWest.longitude),
              StationDao.Properties.Longitude.lt(desEast.longitude),
              StationDao.Properties.Latitude.gt(desSouth.latitude),
              StationDao.Properties.Latitude.lt(desNorth.latitude), whereCondition).list();
        } else {
          stations = ((DKVApplication) context.getApplicationContext()).getDaoSession()
              .getStationDao().queryBuilder()
              .where(StationDao.Properties.Type.eq(type.getStationType()),
                  StationDao.Properties.ValidFrom.lt(currentTime),
                  StationDao.Properties.Longitude.gt(desWest.longitude),
                  StationDao.Properties.Longitude.lt(desEast.longitude),
                  StationDao.Properties.Latitude.gt(desSouth.latitude),
                  StationDao.Properties.Latitude.lt(desNorth.latitude))
              .list();
        }

        long afterQuery = System.currentTimeMillis();
        LogHelper.d(TAG, "query Time : " + (afterQuery - beginTime));
        LogHelper.d(TAG, "query Count : " + stations.size());

        // The box still holds its corners. With a 5000 m radius, a station about 6000 m away on
        // the diagonal lies inside the box (its corner is about 7071 m out) but is dropped here by
        // the great-circle distance test.
        mStationsInCurrentRadius = filterRadius(stations, center, radius);

        // Listeners get the circle-filtered list on the UI thread, while the StationsReadyCallback
        // below receives the unfiltered box result.
        for (final RadiusStationsChangedCallback c : new ArrayList<>(mOnRadiusStationListChangedCallbacks)) {
          if (c != null) {
            context.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                c.onRadiusStationsChanged(mStationsInCurrentRadius);
              }
            });
          }
        }

        if (type == StationType.FUEL_STATION) {
          if (SettingsManager.getInstance().isShowPrices()) {
            // Builds ids wrapped in commas with their type suffix stripped: stations "12_1" and
            // "34_1" give ",12,34,", and an empty radius gives ",".
            StringBuilder stationIds = new StringBuilder();
            stationIds.append(",");
            for (Station s : mStationsInCurrentRadius) {
              stationIds.append(s.getStationId().matches(PATTERN_ID_TYPE)
                  ? s.getStationId().replaceFirst(PATTERN_TYPE_SUFFIX, "")
                  : s.getStationId());
              stationIds.append(",");
            }

            // The call starts at try 0, which also registers this callback as a waiter so it hears
            // the final success or failure.
            getPricesForFuelStationsInRadius(context, stationIds.toString(), callback, 0);
          } else {
            // With prices switched off, the callback still gets onPriceDataReady(null) on the UI
            // thread, so callers must accept a null vector.
            context.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (callback != null) {
                  callback.onPriceDataReady(null);
                }
              }
            });
          }
        }

        if (callback != null) {
          callback.onRadiusStationsReady(stations);
        }

        ArrayList<String> stationList = new ArrayList<>();

        // These ids, which still carry their type suffix, exclude the box stations from the second
        // query. The two lists together then cover every valid station of the type once.
        for (Station station : stations) {
          stationList.add(station.getStationId());
        }
        List<Station> allStations = null;
        if (whereCondition != null) {
          QueryBuilder<Station> queryBuilder =
              ((DKVApplication) context.getApplicationContext()).getDaoSession()
                  .getStationDao().queryBuilder();
          // listLazy loads entities only when they are accessed, so the receiver reads the rows as
          // it walks the list.
          allStations = queryBuilder.where(StationDao.Properties.Type.eq(type.getStationType()),
              StationDao.Properties.ValidFrom.lt(currentTime),
              StationDao.Properties.StationId.notIn(stationList),
              whereCondition).listLazy();
        } else {
          try {

            QueryBuilder<Station> builder =
                ((DKVApplication) context.getApplicationContext()).getDaoSession()
                    .getStationDao().queryBuilder();
            allStations = builder.where(StationDao.Properties.Type.eq(type.getStationType()),
                StationDao.Properties.ValidFrom.lt(currentTime),
                StationDao.Properties.StationId.notIn(stationList)).listLazy();
          } catch (SQLiteException e) {
            // a failed query leaves allStations null
          }
        }
        // allStations may be null here when the query in the else branch threw.
        if (callback != null) {
          callback.onAllStationsReady(allStations);
        }
      }
    }.start();
  }

  /**
   * Runs on the caller's thread. Stations whose ValidTill is at or before now are deleted in one
   * transaction, and then any favorite pointing at one of their ids is removed row by row.
   */
  public void cleanUp(Context context) {
    Date currentTime = Calendar.getInstance().getTime();
    DaoSession daoSession = ((DKVApplication) context.getApplicationContext())
        .getDaoSession();
    LazyList<Station> outdatedStations = daoSession.getStationDao().queryBuilder()
        .where(StationDao.Properties.ValidTill.le(currentTime)).listLazy();
    daoSession.getStationDao().deleteInTx(outdatedStations);
    List<String> ids = new ArrayList<>();
    // Ids are collected after the delete; the entity objects still hold their station ids, so the
    // favorites can be matched.
    for (Station s : outdatedStations) {
      ids.add(s.getStationId());
    }
    FavoriteStationDao dao = daoSession.getFavoriteStationDao();
    for (FavoriteStation favoriteStation : getAllFavoriteStations(context)) {
      if (ids.contains(favoriteStation.getStationId())) {
        dao.delete(favoriteStation);
      }
    }
    LogHelper.d(TAG, "cleaning finished, deleted: " + outdatedStations.size());
  }

  public List<FavoriteStation> getAllFavoriteStations(Context context) {
    DaoSession daoSession = ((DKVApplication) context.getApplicationContext()).getDaoSession();
    return daoSession.getFavoriteStationDao().queryBuilder().list();
  }

  /* Search history */

  public void saveLocationSearch(final Context context, final Search search) {
    // Runs on a new thread inside one transaction, so the duplicate removal, insert and trim are
    // applied together. No callback reports when it finishes.
    new Thread() {
        @Override
        public void run() {
            final DaoSession dao = ((DKVApplication) context.getApplicationContext()).getDaoSession();
            dao.runInTx(new Runnable() {
                @Override
                public void run() {
                    QueryBuilder<Search> queryBuilder =
                            dao.getSearchDao().queryBuilder();
                    List<Search> searches = queryBuilder.orderAsc(SearchDao.Properties.Id).list();
                    for (Search s : searches) {
                        // Matches by name only, across every station type, and removes at most the
                        // first match. Re-searching a name moves it to the newest id.
                        if (s.getName().equals(search.getName())) {
                            dao.delete(s);
                            break;
                        }
                    }
                    dao.getSearchDao().insert(search);
                    // Reuses the builder, which already orders by ascending id, so the oldest rows
                    // come first.
                    searches = queryBuilder.list();

                    // Keeps the ten rows with the highest ids: with 12 rows, overhead is 2 and the
                    // two oldest are deleted; with 10 or fewer, the loop does not run.
                    int overhead = searches.size() - 10;
                    for (int i = 0; i < overhead; i++) {
                        dao.delete(searches.get(i));
                    }
                }
            });
        }
    }.start();
  }

  /**
   * Newest first by id, filtered by the type's ordinal, and returned as a lazy list.
   */
  public List<Search> getLocationSearch(Context context, StationType type) {
    return ((DKVApplication) context.getApplicationContext()).getDaoSession().getSearchDao()
        .queryBuilder().where(SearchDao.Properties.Type.eq(type.ordinal()))
        .orderDesc(SearchDao.Properties.Id).listLazy();
  }

  /* Searches */

  public void deleteFavoriteLocation(final Context context, final long id, StationType stationType) {
    // Resets the default filter for this station type before the row is deleted, so the default
    // never names a removed filter.
    if (id == SettingsManager.getInstance().getDefaultFilter(stationType)) {
      SettingsManager.getInstance().setDefaultFilter(SettingsManager.NO_DEFAULT_FILTER, stationType);
    }

    final DaoSession dao = ((DKVApplication) context.getApplicationContext()).getDaoSession();
    dao.runInTx(new Runnable() {
      @Override
      public void run() {
        Filter location = dao.getFilterDao().queryBuilder()
            .where(FilterDao.Properties.Id.eq(id)).unique();
        // RelatedId is compared as text, hence the string form of id. unique() expects at most one
        // matching history row.
        FavHistory searchInHistory = dao.getFavHistoryDao().queryBuilder()
            .where(FavHistoryDao.Properties.RelatedId.eq("" + id),
                FavHistoryDao.Properties.Type.eq(FavoriteType.SEARCHES.getTypeId()))
            .unique();

        if (location != null) {
          dao.delete(location);
        }
        if (searchInHistory != null) {
          dao.delete(searchInHistory);
        }
      }
    });
  }

  /**
   * Runs on a new thread. insertOrReplace replaces an existing row with the same key instead of
   * adding a second one, and the time is set to now.
   */
  public void markStationAsFavorite(final Context context, final Station station) {
    new Thread() {
        @Override
        public void run() {
            FavoriteStation favoriteStation = new FavoriteStation();
            favoriteStation.setStationId(station.getStationId());
            favoriteStation.setLabel(station.getName());
            favoriteStation.setTime(new Date());
            favoriteStation.setType(station.getType());
            DaoSession daoSession = ((DKVApplication) context.getApplicationContext()).getDaoSession();
            daoSession.getFavoriteStationDao().insertOrReplace(favoriteStation);
        }
    }.start();
  }

  /**
   * Runs synchronously in a transaction on the caller's thread, deleting the favorite and its
   * history entry of the given type when each exists.
   */
  public void deleteFavoriteStation(Context context, final String id, final FavoriteType type) {
    final DaoSession dao = ((DKVApplication) context.getApplicationContext()).getDaoSession();
    dao.runInTx(new Runnable() {
      @Override public void run() {
        FavoriteStation station = dao.getFavoriteStationDao().queryBuilder()
            .where(FavoriteStationDao.Properties.StationId.eq(id)).unique();
        FavHistory searchInHistory = dao.getFavHistoryDao().queryBuilder()
            .where(FavHistoryDao.Properties.RelatedId.eq(id),
                FavHistoryDao.Properties.Type.eq(type.getTypeId())).unique();

        if (station != null) {
          dao.delete(station);
        }
        if (searchInHistory != null) {
          dao.delete(searchInHistory);
        }
      }
    });
  }

  /**
   * Unlike getAllFavoriteStations, this keeps only favorites whose stored type equals the given
   * station type.
   */
  public List<FavoriteStation> getFavoriteStations(Context context, StationType type) {
    return ((DKVApplication) context.getApplicationContext()).getDaoSession()
        .getFavoriteStationDao().queryBuilder()
        .where(FavoriteStationDao.Properties.Type.eq(type.getStationType()))
        .list();
  }

  public List<Filter> getFavoriteFilters(Context context) {
    return ((DKVApplication) context.getApplicationContext()).getDaoSession()
        .getFilterDao().queryBuilder()
        .list();
  }

  /**
   * Compares the full stored station id, including any type suffix, against the favorites.
   */
  public boolean isStationFavored(Context context, Station station) {
    return ((DKVApplication) context.getApplicationContext()).getDaoSession()
        .getFavoriteStationDao().queryBuilder()
        .where(FavoriteStationDao.Properties.StationId.eq(station.getStationId())).count() > 0;
  }

  public Filter getFilterById(Context context, long filterId) {
    return ((DKVApplication) context.getApplicationContext()).getDaoSession()
        .getFilterDao().queryBuilder()
        .where(FilterDao.Properties.Id.eq(filterId)).unique();
  }

  /**
   * Runs on the caller's thread in one transaction, so the caller must not be on a thread where
   * database work is unwanted.
   */
  public void saveFavHistory(final Context context, final FavHistory favHistory) {
    final DaoSession dao = ((DKVApplication) context.getApplicationContext()).getDaoSession();
    dao.runInTx(new Runnable() {
      @Override
      public void run() {
        // Matches on RelatedId alone, so an entry of another type with the same related id is also
        // replaced.
        FavHistory f = dao.getFavHistoryDao().queryBuilder()
            .where(FavHistoryDao.Properties.RelatedId.eq(favHistory.getRelatedId()))
            .unique();
        if (f != null) {
          dao.delete(f);
        }
        dao.getFavHistoryDao().insertOrReplace(favHistory);

        List<FavHistory> history = dao.getFavHistoryDao().queryBuilder()
            .orderAsc(FavHistoryDao.Properties.Id).list();
        // The same ten-row trim as the search history: rows with the lowest ids go first.
        int overhead = history.size() - 10;
        for (int i = 0; i < overhead; i++) {
          dao.delete(history.get(i));
        }
      }
    });
  }

  /**
   * Ordered by Time, newest first, unlike the search history, which orders by id.
   */
  public List<FavHistory> getFavHistory(Context context) {
    return ((DKVApplication) context.getApplicationContext()).getDaoSession().getFavHistoryDao()
        .queryBuilder().orderDesc(FavHistoryDao.Properties.Time).listLazy();
  }

  /**
   * Looks up the exact stored id, so the caller must supply the type suffix.
   */
  private Station getStationById(Context context, String stationId) {
    Station result = ((DKVApplication) context.getApplicationContext()).getDaoSession().getStationDao()
        .queryBuilder().where(StationDao.Properties.StationId.eq(stationId))
        .unique();
    return result;
  }

  public Station getStationById(Context context, String stationId, StationType type) {
    // Adds the suffix when it is missing: "12345" with a type whose station-type value is 1
    // becomes "12345_1", while "12345_1" is used unchanged.
    if (stationId.matches(PATTERN_ID_TYPE)) {
      return getStationById(context, stationId);
    } else {
      return getStationById(context, stationId + "_" + type.getStationType());
    }
  }

  /**
   * Answers at once from the cache when the last radius request succeeded. Otherwise the callback
   * waits for the request that getStations starts; if none is started, it keeps waiting.
   */
  public void getPricesForCurrentStations(PriceDataReadyCallback callback) {
    if (mPricesReady) {
      callback.onPriceDataReady(mPricesForStationInRadius);
    } else {
      mPriceDataReadyCallbacks.add(callback);
    }
  }

  /**
   * The listener is kept until its onNewPriceReady returns true.
   */
  public void addPricesListChanged(NewPriceReadyCallback callback) {
    mNewPriceReadyCallbacks.add(callback);
  }

  /**
   * Returns the live list, not a copy.
   */
  public ArrayList<Station> getStationsInCurrentRadius() {
    return mStationsInCurrentRadius;
  }

  /**
   * The same listener added twice is notified twice, since the vector allows duplicates.
   */
  public void addOnRadiusStationListChanged(RadiusStationsChangedCallback callback) {
    mOnRadiusStationListChangedCallbacks.add(callback);
  }

  public void removeOnRadiusStationListChanged(RadiusStationsChangedCallback callback) {
    mOnRadiusStationListChangedCallbacks.remove(callback);
  }

  /**
   * Brands, fuels and fuel-station types use OR within their list, while services use AND, and the
   * four groups are joined with AND. For example, brands {A,B} and service {X} yield (Brands LIKE
   * %A% OR Brands LIKE %B%) AND Services LIKE %X%.
   */
  private WhereCondition getWhereConditionForCurrentFilter(DaoSession daoSession, StationType type) {
    WhereCondition destinationWhere = null;

    WhereCondition[] subWhereArray = new WhereCondition[4];
    QueryBuilder<Station> queryBuilder = daoSession.getStationDao().queryBuilder();
    subWhereArray[0] = buildOrWhereCondition(
        FilterManager.getInstance().getFilter(type).getBrandFilterList(),
        StationDao.Properties.Brands, queryBuilder);
    subWhereArray[1] = buildAndWhereCondition(
        FilterManager.getInstance().getFilter(type).getServiceFilterList(),
        StationDao.Properties.Services, queryBuilder);
    subWhereArray[2] = buildOrWhereCondition(
        FilterManager.getInstance().getFilter(type).getFuelFilterList(),
        StationDao.Properties.Fuels, queryBuilder);
    subWhereArray[3] = buildOrWhereCondition(
        FilterManager.getInstance().getFilter(type).getFuelStationTypeFilterList(),
        StationDao.Properties.FuelStationType, queryBuilder);

    // Groups whose list is empty are skipped. The result is null only when all four are empty.
    for (int i = 0; i < subWhereArray.length; i++) {
      if (subWhereArray[i] != null) {
        if (destinationWhere == null) {
          destinationWhere = subWhereArray[i];
        } else {
          destinationWhere = queryBuilder.and(destinationWhere, subWhereArray[i]);
        }
      }
    }
    return destinationWhere;
  }

  /**
   * Matches substrings: filter "Aral" also matches a Brands value containing "XAralY". filters
   * must be non-null, and an empty array gives null.
   */
  private WhereCondition buildOrWhereCondition(String[] filters, Property field,
      QueryBuilder<Station> queryBuilder) {
    WhereCondition destinationWhere = null;

    if (filters.length > 0) {
      for (String filter : filters) {
        if (destinationWhere == null) {
          destinationWhere = field.like("%" + filter + "%");
        } else {
          destinationWhere = queryBuilder.or(destinationWhere, field.like("%" + filter + "%"));
        }
      }
    }
    return destinationWhere;
  }

  /**
   * Same as the OR builder, except every entry must appear, so a station must list all selected
   * services.
   */
  private WhereCondition buildAndWhereCondition(String[] filters, Property field,
      QueryBuilder<Station> queryBuilder) {
    WhereCondition destinationWhere = null;

    if (filters.length > 0) {
      for (String filter : filters) {
        if (destinationWhere == null) {
          destinationWhere = field.like("%" + filter + "%");
        } else {
          destinationWhere = queryBuilder.and(destinationWhere, field.like("%" + filter + "%"));
        }
      }
    }
    return destinationWhere;
  }

  /**
   * The test is strict: a station exactly radius meters away is excluded.
   */
  private ArrayList<Station> filterRadius(List<Station> stations, LatLng center, int radius) {
    ArrayList<Station> stationsInRadius = new ArrayList<>();
    for (Station s : stations) {
      if (SphericalUtil.computeDistanceBetween(center,
          new LatLng(s.getLatitude(), s.getLongitude())) < radius) {
        stationsInRadius.add(s);
      }
    }
    return stationsInRadius;
  }

  /**
   * tries counts attempts from 0. Only the first attempt registers the callback, so retries do not
   * add it again.
   */
  private void getPricesForFuelStationsInRadius(final Activity context, final String stations,
      final PriceDataReadyCallback callback, final int tries) {
    StationsWebservice service =
        WebserviceFactory.createService(StationsWebservice.class);

    if (tries == 0) {
      mPriceDataReadyCallbacks.add(callback);
    }
    // stations is the comma-wrapped id list. The price age and currency come from the settings at
    // the time of each attempt.
    service.getPrices(stations, SettingsManager.getInstance().getPriceAge(),
        SettingsManager.getInstance().getCurrency(),
        true,
        "YOUR_API_USER", "YOUR_API_PASSWORD",
        new Callback<ArrayList<FuelStationPrice>>() {
          @Override
          public void success(ArrayList<FuelStationPrice> fuelStationPrices, Response response) {
            String fuelType = SettingsManager.getInstance().getFuelType();
            // Cleared before refilling, so a successful response with no matching prices leaves
            // the cache empty but still marked ready.
            mPricesForStationInRadius.clear();
            Date refDate = new Date();
            for (FuelStationPrice f : fuelStationPrices) {
              // Prices older than the configured age come back with net and gross set to 0.
              FuelStationPrice s = checkFuelStationPrice(refDate, f, SettingsManager.getInstance().getPriceAge());
              if (s.getCategory().toLowerCase().equals(fuelType)) {
                Station station = DataManager.getInstance()
                    .getStationById(context, s.getStationId().trim(), StationType.FUEL_STATION);

                // Prices for ids that have no local fuel station row (after adding the type
                // suffix) are skipped.
                if (station == null) {
                  continue;
                }

                // The shown price is gross or net depending on the display setting, and the
                // matched station is attached for the list view.
                StationPrice sp = new StationPrice(s.getStationId().trim(),
                    SettingsManager.getInstance().getPriceDisplay()
                        == SettingsManager.PriceDisplay.GROSS
                        ? s.getPriceGross() : s.getPriceNet(), 0f, s.getUnit(),
                    s.getCurrency(), station);
                mPricesForStationInRadius.add(sp);
              }
            }
            // Set before notifying, so a waiter added during notification through
            // getPricesForCurrentStations is answered at once from the cache.
            mPricesReady = true;
            for (final PriceDataReadyCallback c : mPriceDataReadyCallbacks) {
              if (c != null) {
                context.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    c.onPriceDataReady(mPricesForStationInRadius);
                  }
                });
              }
            }
            // Each new-price listener runs on the UI thread, and returning true unregisters it
            // through this iterator.
            for (final Iterator<NewPriceReadyCallback> i = mNewPriceReadyCallbacks.iterator();
                i.hasNext(); ) {
              final NewPriceReadyCallback c = i.next();
              if (c != null) {
                context.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    if (c.onNewPriceReady(mPricesForStationInRadius)) {
                      i.remove();
                    }
                  }
                });
              }
            }
            // Waiters are dropped after being scheduled. Later callers use the cache, since
            // mPricesReady is now true.
            mPriceDataReadyCallbacks.clear();
          }

          @Override
          public void failure(final RetrofitError error) {

            // Retry up to two more times before reporting the error
            if (tries < 2) {
              // Trace: try 0 fails, then try 1, then try 2; a failure at try 2 reaches the else
              // branch, giving three requests in all.
              getPricesForFuelStationsInRadius(context, stations, callback, tries + 1);
            } else {
              LogHelper.e(TAG, "Prices error: ", error);

              // Only a server response with status 500 sends new-price listeners an empty vector.
              // Network errors without a response skip them.
              if (error.getResponse() != null && error.getResponse().getStatus() == 500) {
                for (final Iterator<NewPriceReadyCallback> i = mNewPriceReadyCallbacks.iterator();
                    i.hasNext(); ) {
                  final NewPriceReadyCallback c = i.next();
                  if (c != null) {
                    context.runOnUiThread(new Runnable() {
                      @Override
                      public void run() {
                        if (c.onNewPriceReady(new Vector<StationPrice>())) {
                          i.remove();
                        }
                      }
                    });
                  }
                }
              }
              // Waiters receive the error only after the last attempt, and the ready flag stays
              // false.
              for (final PriceDataReadyCallback c : mPriceDataReadyCallbacks) {
                if (c != null) {
                  context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      c.onPriceDataError(error);
                    }
                  });
                }
              }
              mPriceDataReadyCallbacks.clear();
            }

          }
        });
  }

  /**
   * Refetches prices for the stored radius list without retries. It refills the shared vector but
   * leaves the ready flag and waiter queue untouched.
   */
  public void reloadPricesForFuelStationsInRadius(final Activity context, final PriceDataReadyCallback callback) {

    StringBuilder stationIds = new StringBuilder();
    stationIds.append(",");
    for (Station s : mStationsInCurrentRadius) {
      stationIds.append(s.getStationId().matches(PATTERN_ID_TYPE)
              ? s.getStationId().replaceFirst(PATTERN_TYPE_SUFFIX, "") :
              s.getStationId());
      stationIds.append(",");
    }

    StationsWebservice service =
        WebserviceFactory.createService(StationsWebservice.class);
    // Same request parameters as the radius fetch, read from the settings now.
    service.getPrices(stationIds.toString(), SettingsManager.getInstance().getPriceAge(),
        SettingsManager.getInstance().getCurrency(), true,
        "YOUR_API_USER", "YOUR_API_PASSWORD", new Callback<ArrayList<FuelStationPrice>>() {
          @Override
          public void success(ArrayList<FuelStationPrice> fuelStationPrices, Response response) {
            String fuelType = SettingsManager.getInstance().getFuelType();
            mPricesForStationInRadius.clear();
            Date refDate = new Date();
            for (FuelStationPrice f : fuelStationPrices) {
              FuelStationPrice s = checkFuelStationPrice(refDate, f, SettingsManager.getInstance().getPriceAge());
              if (s.getCategory().toLowerCase().equals(fuelType)) {
                Station station = DataManager.getInstance()
                    .getStationById(context, s.getStationId().trim(), StationType.FUEL_STATION);

                if (station == null) {
                  continue;
                }

                StationPrice sp = new StationPrice(s.getStationId().trim(),
                    SettingsManager.getInstance().getPriceDisplay()
                        == SettingsManager.PriceDisplay.GROSS
                        ? s.getPriceGross() : s.getPriceNet(), 0f, s.getUnit(),
                    s.getCurrency(), station);
                mPricesForStationInRadius.add(sp);
              }
            }
            // Only the given callback is told. Radius listeners and queued waiters are not
            // notified by this path.
            if (callback != null) {
              context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  callback.onPriceDataReady(mPricesForStationInRadius);
                }
              });
            }
          }

          @Override
          public void failure(final RetrofitError error) {
            if (callback != null) {
              context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  callback.onPriceDataError(error);
                }
              });
            }
          }
        });
  }

  /**
   * Fetches prices for an arbitrary list of favorites into a fresh vector, so the shared radius
   * cache is not touched. The favorites' ids are suffix-stripped the same way.
   */
  public void loadPricesForStations(final Activity context, List<FavoriteStation> stationIds,
      final PriceDataReadyCallback callback) {
    StringBuilder stationsIdBuilder = new StringBuilder();
    stationsIdBuilder.append(",");
    for (FavoriteStation fs : stationIds) {
      stationsIdBuilder.append(fs.getStationId().matches(PATTERN_ID_TYPE)
              ? fs.getStationId().replaceFirst(PATTERN_TYPE_SUFFIX, "")
              : fs.getStationId());
      stationsIdBuilder.append(",");
    }
    StationsWebservice service =
        WebserviceFactory.createService(StationsWebservice.class);
        service.getPrices(stationsIdBuilder.toString(), SettingsManager.getInstance().getPriceAge(),
            SettingsManager.getInstance().getCurrency(), true,
            "YOUR_API_USER", "YOUR_API_PASSWORD", new Callback<ArrayList<FuelStationPrice>>() {
              @Override
              public void success(ArrayList<FuelStationPrice> fuelStationPrices, Response response) {

                String fuelType = SettingsManager.getInstance().getFuelType();
                // A local vector per response, so concurrent favorite loads never share results.
                final Vector<StationPrice> result = new Vector<>();
                Date refDate = new Date();
                for (FuelStationPrice f : fuelStationPrices) {
                  FuelStationPrice s = checkFuelStationPrice(refDate, f, SettingsManager.getInstance().getPriceAge());
                  if (s.getCategory().toLowerCase().equals(fuelType)) {
                    Station station = DataManager.getInstance()
                        .getStationById(context, s.getStationId().trim(), StationType.FUEL_STATION);

                    if (station == null) {
                      continue;
                    }

                    StationPrice sp = new StationPrice(s.getStationId().trim(),
                        SettingsManager.getInstance().getPriceDisplay()
                            == SettingsManager.PriceDisplay.GROSS
                            ? s.getPriceGross()
                            : s.getPriceNet(), 0f,
                        s.getUnit(), s.getCurrency(), station);
                    result.add(sp);
                  }
                }
                if (callback != null) {
                  context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      callback.onPriceDataReady(result);
                    }
                  });
                }
              }

              @Override
              public void failure(final RetrofitError error) {
                if (callback != null) {
                  context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      callback.onPriceDataError(error);
                    }
                  });
                }
              }
            });
  }

  /**
   * Receives the circle-filtered station list on the UI thread each time getStations runs.
   */
  public interface RadiusStationsChangedCallback {
    void onRadiusStationsChanged(List<Station> currentRadius);
  }

  /**
   * Returning true unregisters the listener after this delivery; returning false keeps it for the
   * next one.
   */
  public interface NewPriceReadyCallback {
    boolean onNewPriceReady(Vector<StationPrice> prices);
  }

  public interface SimpleCallback {
    void finished();
  }

  /**
   * Inserts or replaces a row keyed by the news id on a new thread. The callback runs on that
   * thread, not on the UI thread.
   */
  public void markNewsAsRead(final Context context, final long newsId, final SimpleCallback callback) {
    new Thread() {
        @Override
        public void run() {

            NewsHistory newsHistory = new NewsHistory();
            newsHistory.setId(newsId);
            ((DKVApplication) context.getApplicationContext()).getDaoSession().getNewsHistoryDao()
                    .insertOrReplace(newsHistory);

            if (callback != null) {
                callback.finished();
            }
        }
    }.start();
  }

  /**
   * A news item counts as read when a history row with its id exists.
   */
  public boolean isNewsRead(Context context, long newsId) {
    return ((DKVApplication) context.getApplicationContext()).getDaoSession().getNewsHistoryDao()
        .queryBuilder().where(NewsHistoryDao.Properties.Id.eq(newsId)).count() > 0;
  }

  /**
   * Mutates and returns the same object. Prices with no timestamp are left unchanged.
   */
  private static FuelStationPrice checkFuelStationPrice(Date refDate, FuelStationPrice fuelStationPrice, int maxAge) {
    if (fuelStationPrice.getTimeStamp() != null) {
      Date priceDate = DateHelper.formatApiStringToDate(fuelStationPrice.getTimeStamp());
      int priceAge = DateHelper.getDifferenceInDays(priceDate, refDate);
      // A maxAge of 0 or less disables the check. With maxAge 3, a price 5 days old is zeroed,
      // while one 3 days old is kept.
      if (maxAge > 0 && priceAge > maxAge) {
        fuelStationPrice.setPriceNet(0.0f);
        fuelStationPrice.setPriceGross(0.0f);
      }
    }
    return fuelStationPrice;
  }

  /**
   * Looks up a filter by exact name; unique() expects at most one row with that name.
   */
  public Filter getFilter(Context context, String name) {
    return ((DKVApplication) context.getApplicationContext()).getDaoSession()
        .getFilterDao().queryBuilder()
        .where(FilterDao.Properties.Name.eq(name)).unique();
  }
}
