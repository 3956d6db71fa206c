/*
 * Holds one DAO per table, all sharing the session's database and identity scope. The constructor
 * takes the master's config map, clones each table's config, gives the clone the requested
 * identity scope and builds the DAO on it. It then registers each DAO under its entity class so
 * the base class can route generic calls. The getters return those fixed instances.
 */
package com.syvilia.mobileappkit;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies; the map they come from is owned by the master and passed to every
     * session it creates.
     */
    private final DaoConfig favHistoryDaoConfig;
    private final DaoConfig favoriteStationDaoConfig;
    private final DaoConfig stationDaoConfig;
    private final DaoConfig filterDaoConfig;
    private final DaoConfig searchDaoConfig;
    private final DaoConfig newsHistoryDaoConfig;

    /**
     * Built once in the constructor and returned by the getters; never replaced.
     */
    private final FavHistoryDao favHistoryDao;
    private final FavoriteStationDao favoriteStationDao;
    private final StationDao stationDao;
    private final FilterDao filterDao;
    private final SearchDao searchDao;
    private final NewsHistoryDao newsHistoryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope puts the scope on this session's copy, not on the
        // master's shared entry, so sessions with different scope types keep separate caches. A
        // class the master never registered gives null here and a NullPointerException on clone.
        favHistoryDaoConfig = daoConfigMap.get(FavHistoryDao.class).clone();
        favHistoryDaoConfig.initIdentityScope(type);

        favoriteStationDaoConfig = daoConfigMap.get(FavoriteStationDao.class).clone();
        favoriteStationDaoConfig.initIdentityScope(type);

        stationDaoConfig = daoConfigMap.get(StationDao.class).clone();
        stationDaoConfig.initIdentityScope(type);

        filterDaoConfig = daoConfigMap.get(FilterDao.class).clone();
        filterDaoConfig.initIdentityScope(type);

        searchDaoConfig = daoConfigMap.get(SearchDao.class).clone();
        searchDaoConfig.initIdentityScope(type);

        newsHistoryDaoConfig = daoConfigMap.get(NewsHistoryDao.class).clone();
        newsHistoryDaoConfig.initIdentityScope(type);

        favHistoryDao = new FavHistoryDao(favHistoryDaoConfig, this);
        favoriteStationDao = new FavoriteStationDao(favoriteStationDaoConfig, this);
        stationDao = new StationDao(stationDaoConfig, this);
        filterDao = new FilterDao(filterDaoConfig, this);
        searchDao = new SearchDao(searchDaoConfig, this);
        newsHistoryDao = new NewsHistoryDao(newsHistoryDaoConfig, this);

        // Maps each entity class to its DAO, so generic session calls such as insert(entity) reach
        // the right table.
        registerDao(FavHistory.class, favHistoryDao);
        registerDao(FavoriteStation.class, favoriteStationDao);
        registerDao(Station.class, stationDao);
        registerDao(Filter.class, filterDao);
        registerDao(Search.class, searchDao);
        registerDao(NewsHistory.class, newsHistoryDao);
    }

    public FavHistoryDao getFavHistoryDao() {
        return favHistoryDao;
    }

    public FavoriteStationDao getFavoriteStationDao() {
        return favoriteStationDao;
    }

    public StationDao getStationDao() {
        return stationDao;
    }

    public FilterDao getFilterDao() {
        return filterDao;
    }

    public SearchDao getSearchDao() {
        return searchDao;
    }

    public NewsHistoryDao getNewsHistoryDao() {
        return newsHistoryDao;
    }

}
