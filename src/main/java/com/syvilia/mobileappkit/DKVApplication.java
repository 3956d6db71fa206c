package com.syvilia.mobileappkit;

import android.app.Application;

/**
 * The application: opens the station database once and hands out its session.
 */
public class DKVApplication extends Application {

    private static final String DATABASE_NAME = "stations-db";

    private DaoSession mDaoSession;

    @Override
    public void onCreate() {
        super.onCreate();
        // DevOpenHelper drops and recreates every table when the stored schema version differs, so
        // saved favorites, filters and searches are lost.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DATABASE_NAME, null);
        mDaoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }
}
