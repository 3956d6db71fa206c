/*
 * News screen that shows the feed from NewsManager as a list, a progress view or an error view,
 * depending on the state NewsManager reports. It listens only between onResume and onPause.
 * Tapping an entry asks NewsManager to mark it as read. The following unread-count callback
 * redraws the list, and NewsAdapter looks up each entry's read state in DataManager again, so the
 * headline of a read entry is no longer bold.
 */
package com.syvilia.mobileappkit.fragments.news;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.fragments.BaseFragment;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;

import java.util.List;

/**
 * The news feed as a list; tapping an entry marks it as read
 */
public class NewsFragment extends BaseFragment implements NewsManager.NewsCallback {

    private ListView mListView;
    private View mProgress;
    private View mErrorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is set by BaseFragment.onAttach, which runs before onCreate.
        mActivity.setActionBar(getString(R.string.ab_news));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        mListView = (ListView) view.findViewById(R.id.news_list);
        mProgress = view.findViewById(R.id.news_progress);
        mErrorView = view.findViewById(R.id.news_error);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter set in onNewsStateChanged, so it is a NewsEntry.
                NewsEntry entry = (NewsEntry) parent.getItemAtPosition(position);
                NewsManager.getInstance().markNewsAsRead(mActivity, entry.getId());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeCallback in onPause, so the views are never updated while the fragment
        // is not resumed.
        NewsManager.getInstance().addCallback(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        NewsManager.getInstance().removeCallback(this);
    }

    @Override
    public void onNewsStateChanged(int state, List<NewsEntry> news) {
        // All three views are hidden first and then exactly one is shown: STATE_COMPLETE shows the
        // list, STATE_FAILED the error, and any other state the progress view.
        mProgress.setVisibility(View.GONE);
        mErrorView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);
        switch (state) {
            case NewsManager.STATE_COMPLETE:
                // Each complete state replaces the adapter with a new one built on the given list.
                mListView.setAdapter(new NewsAdapter(mActivity, news));
                mListView.setVisibility(View.VISIBLE);
                break;
            case NewsManager.STATE_FAILED:
                mErrorView.setVisibility(View.VISIBLE);
                break;
            default:
                mProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onUnreadNewsCountChanged(int count) {
        // called once a news is stored as read, possibly from a background thread
        mListView.post(new Runnable() {
            @Override
            public void run() {
                // The adapter stays null until the first STATE_COMPLETE, so there is nothing to
                // redraw before then.
                if (mListView.getAdapter() != null) {
                    ((NewsAdapter) mListView.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Passes 0 as the layout resource because getView inflates item_news itself.
     */
    private static class NewsAdapter extends ArrayAdapter<NewsEntry> {

        NewsAdapter(Context context, List<NewsEntry> news) {
            super(context, 0, news);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_news, parent, false);
            }
            NewsEntry entry = getItem(position);
            // Read state is looked up on every bind rather than cached, so notifyDataSetChanged is
            // enough to show a newly read entry.
            boolean read = DataManager.getInstance().isNewsRead(getContext(), entry.getId());
            TextView headline = (TextView) convertView.findViewById(R.id.item_news_headline);
            headline.setText(entry.getHeadline());
            // The typeface is set in both branches because rows are recycled; otherwise a reused
            // row could keep the bold style of an unread entry.
            headline.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
            ((TextView) convertView.findViewById(R.id.item_news_date)).setText(entry.getFormattedTimeStamp());
            ((TextView) convertView.findViewById(R.id.item_news_text)).setText(entry.getText());
            return convertView;
        }
    }
}
