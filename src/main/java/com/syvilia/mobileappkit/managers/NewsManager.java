package com.syvilia.mobileappkit.managers;

import android.content.Context;

import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.models.webservices.FeedResult;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;
import com.syvilia.mobileappkit.webservices.AppWebservice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.SimpleXMLConverter;

/**
 * 
 * News Manager
 * 
 * The News Manager is used for loading the news asynchronously. Other components can register with the NewsManager to
 * get the current state and the available news.
 * 
 * 
 */
public class NewsManager {

	// global variables
	private static final String TAG = NewsManager.class.getSimpleName();
	private static NewsManager sInstance;
	/**
	 * Starts idle, and mNews stays null until the first successful load.
	 */
	private int mState = STATE_IDLE;
	private long mLoadedTimestamp = 0;
	private ArrayList<NewsEntry> mNews;
	/**
	 * Copy-on-write lets a callback add or remove callbacks while a notification loop is
	 * iterating.
	 */
	private CopyOnWriteArrayList<NewsCallback> mCallbacks = new CopyOnWriteArrayList<NewsCallback>();
	public static final int STATE_IDLE = -1;
	public static final int STATE_LOADING = 0;
	public static final int STATE_FAILED = 1;
	public static final int STATE_COMPLETE = 2;

	/**
	 * 
	 * @return Instance specific to this process
	 */
	public static NewsManager getInstance() {
		if (sInstance == null) {
			sInstance = new NewsManager();
		}
		return sInstance;
	}

	private NewsManager() {
		// private default constructor
	}

	/**
	 * Starts loading the news unless they are already loading or have been loaded.
	 */
	public void updateNewsIfNotAlreadyLoaded(Context context) {
		// if news are not already loading do the following
		if (mState == STATE_LOADING) {
			// Avoids starting a second request while one is running.
			return;
		}

		// load only if none
		if (mNews == null || mNews.isEmpty()) {
			updateNews(context);
		}
	}

	/**
	 * Loads the News asynchronously and notifies registered callbacks.
	 */
	public void updateNews(final Context context) {
		setState(STATE_LOADING);
		LogHelper.d(TAG, "starting to load news ");
		// Records when the request started, not when it finished.
		mLoadedTimestamp = System.currentTimeMillis();
		getNewsRSS(context);

	}

    public void getNewsRSS(final Context context) {
        // The endpoint can be overridden with the system property "news.url". Responses are parsed
        // as XML.
        RestAdapter restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("news.url", "https://news.example")).setConverter(new SimpleXMLConverter()).build();
        AppWebservice appWebservice = restAdapter.create(AppWebservice.class);
        appWebservice.getNews(new Callback<FeedResult>() {

            @Override
            public void success(FeedResult feedResults, Response response) {
                // State is set before counting, so callbacks receive the new list before the
                // unread count.
                mNews = new ArrayList<NewsEntry>(feedResults.getList());
                setState(STATE_COMPLETE);
                checkForUnreadNews(context);
                LogHelper.d(TAG, "received " + mNews.size() + " news entries");
            }

            @Override
            public void failure(RetrofitError error) {
                LogHelper.e(TAG, "error while receiving news entries", error);
                setState(STATE_FAILED);
            }

        });
    }

	public void checkForUnreadNews(Context context) {
		if (mNews == null) {
			return;
		}
		int unreadNews = 0;
		for (NewsEntry entry : mNews) {
			if (!DataManager.getInstance().isNewsRead(context, entry.getId())) {
				unreadNews++;
			}
		}

		// One throwing callback stops the remaining ones from being notified. The error is logged,
		// not rethrown.
		try {
			for (NewsCallback callback : mCallbacks) {
				callback.onUnreadNewsCountChanged(unreadNews);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "news callback failed", e);
		}
	}

	private void setState(int state) {
		mState = state;
		try {
			for (NewsCallback callback : mCallbacks) {
				callback.onNewsStateChanged(state, mNews);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, "news callback failed", e);
		}
	}

	/**
	 * registers a callback with a NewsManager
	 * 
	 * @param callback
	 *            object instance of callback
	 */
	public void addCallback(NewsCallback callback) {
		mCallbacks.add(callback);
		// A new callback immediately receives the current state, with a list that may be null.
		callback.onNewsStateChanged(mState, mNews);
	}

	/**
	 * removes a callback which is registered on this NewsManager
	 * 
	 * @param callback
	 *            Object instance of callback
	 */
	public void removeCallback(NewsCallback callback) {
		mCallbacks.remove(callback);
	}

	public interface NewsCallback {

		/**
		 * called when state of news download has changed
		 * 
		 * @param state
		 *            new state
		 * @param news
		 *            List of all news entries
		 */
        void onNewsStateChanged(int state, List<NewsEntry> news);

		/**
		 * This callback is called when the number of unread news has been counted
		 * 
		 * @param count
		 *            number of unread news
		 */
        void onUnreadNewsCountChanged(int count);
	}

	/**
	 * Marks a news as read.
     *
	 * @param context the calling context
	 * @param id
	 *            the id of the news
	 */
    public void markNewsAsRead(final Context context, int id) {
        DataManager.getInstance().markNewsAsRead(context, id, new DataManager.SimpleCallback() {
            @Override
            public void finished() {
                // Recounts only after DataManager reports that the read flag is stored.
                checkForUnreadNews(context);
            }
        });
    }

}
