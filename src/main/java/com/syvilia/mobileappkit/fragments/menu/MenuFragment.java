/*
 * Builds one row per MenuEntries.Entry, forwards row clicks to the hosting activity through
 * IMenuNavigation, and highlights the current entry. mCurrentEntry outlives the views, so the
 * highlight is reapplied when the view is rebuilt, and firstClick can set it before any rows
 * exist. While the view exists, the fragment is registered with NewsManager, and the unread count
 * it reports is shown on the NEWS row.
 */
package com.syvilia.mobileappkit.fragments.menu;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.models.webservices.NewsEntry;

import java.util.List;

/**
 * The navigation menu inside the sliding pane
 */
public class MenuFragment extends Fragment implements NewsManager.NewsCallback {

    private IMenuNavigation mNavigation;
    private MenuEntries.Entry mCurrentEntry;
    /**
     * One slot per entry, indexed by ordinal; slots stay null until onCreateView fills them.
     */
    private View[] mEntryViews = new View[MenuEntries.Entry.values().length];
    private TextView mNewsCountView;

    public interface IMenuNavigation {
        void onNavigationClick(MenuEntries.Entry entry, View view);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement IMenuNavigation, or this cast throws on attach.
        mNavigation = (IMenuNavigation) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        LinearLayout entriesLayout = (LinearLayout) view.findViewById(R.id.menu_entries);

        for (final MenuEntries.Entry entry : MenuEntries.Entry.values()) {
            View entryView = inflater.inflate(R.layout.item_menu, entriesLayout, false);
            final ImageView icon = (ImageView) entryView.findViewById(R.id.item_menu_icon);
            icon.setImageResource(entry.getDrawableIdPassive());
            ((TextView) entryView.findViewById(R.id.item_menu_label)).setText(entry.getLabelResource());
            entryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // torch and charge only act, they open no screen
                    if (entry != MenuEntries.Entry.TORCH && entry != MenuEntries.Entry.CHARGE) {
                        setCurrentEntry(entry);
                    }
                    // Every click reaches the host, including TORCH and CHARGE, which do not
                    // change the highlight.
                    mNavigation.onNavigationClick(entry, icon);
                }
            });
            // Only the NEWS row's count view is kept; onUnreadNewsCountChanged writes to it.
            if (entry == MenuEntries.Entry.NEWS) {
                mNewsCountView = (TextView) entryView.findViewById(R.id.item_menu_count);
            }
            mEntryViews[entry.ordinal()] = entryView;
            entriesLayout.addView(entryView);
        }
        // Rows are inflated with passive icons, so after the view is recreated the remembered
        // entry is highlighted again.
        if (mCurrentEntry != null) {
            setCurrentEntry(mCurrentEntry);
        }

        // The callback is registered before the check starts, so the count the check reports can
        // reach this fragment.
        NewsManager.getInstance().addCallback(this);
        NewsManager.getInstance().checkForUnreadNews(getActivity());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NewsManager.getInstance().removeCallback(this);
    }

    /**
     * Marks the fuel stations entry as the current one, as the app starts with it.
     */
    public void firstClick() {
        // Only the highlight changes; onNavigationClick is not called.
        setCurrentEntry(MenuEntries.Entry.FUEL_STATION);
    }

    /**
     * Example: with current = NEWS, the NEWS row gets its active icon and the accent label colour,
     * and every other row except TORCH gets its passive icon and black_grey. Before onCreateView
     * all slots are null, so only mCurrentEntry is stored.
     */
    private void setCurrentEntry(MenuEntries.Entry current) {
        mCurrentEntry = current;
        for (MenuEntries.Entry entry : MenuEntries.Entry.values()) {
            View entryView = mEntryViews[entry.ordinal()];
            // the torch icon shows the state of the torch
            if (entryView == null || entry == MenuEntries.Entry.TORCH) {
                continue;
            }
            ((ImageView) entryView.findViewById(R.id.item_menu_icon)).setImageResource(
                    entry == current ? entry.getDrawableIdActive() : entry.getDrawableIdPassive());
            ((TextView) entryView.findViewById(R.id.item_menu_label)).setTextColor(
                    getResources().getColor(entry == current ? R.color.accent : R.color.black_grey));
        }
    }

    /**
     * Not used here; the menu shows only the unread count.
     */
    @Override
    public void onNewsStateChanged(int state, List<NewsEntry> news) {
    }

    @Override
    public void onUnreadNewsCountChanged(final int count) {
        // may be called from a background thread
        mNewsCountView.post(new Runnable() {
            @Override
            public void run() {
                mNewsCountView.setText(String.valueOf(count));
                mNewsCountView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
