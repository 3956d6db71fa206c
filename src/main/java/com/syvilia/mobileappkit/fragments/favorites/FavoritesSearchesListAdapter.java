/*
 * Adapter for favorite saved searches. Each Filter row shows its name and the date it was added;
 * in edit mode the row instead shows an editable name field and a delete icon. Typed names are
 * collected in mChangedItems and applied only when edit mode is switched off, after validation.
 * Deletion takes effect at once in storage and in the shared item list. A text watcher is tracked
 * per EditText, so a recycled row drops the watcher of the item it showed before.
 */
package com.syvilia.mobileappkit.fragments.favorites;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvilia.mobileappkit.Filter;
import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.activities.MainActivity;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.helpers.DateHelper;
import com.syvilia.mobileappkit.managers.DataManager;
import com.syvilia.mobileappkit.managers.FilterManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesSearchesListAdapter extends BaseAdapter implements IFavoritesEditMode, FilterManager.OnFilterChangedListener {

    private List<Filter> mItems;
    private MainActivity mContext;
    private boolean mEditMode;
    /**
     * Maps a filter id to the Editable being typed into; it is read with toString only when edits
     * are committed.
     */
    private Map<Long, CharSequence> mChangedItems;
    /**
     * Lets addListeners and getView remove the watcher attached by an earlier binding of the same
     * recycled field.
     */
    private Map<EditText, TextWatcher> mTextWatchers;
    public FavoritesSearchesListAdapter(MainActivity context, List<Filter> items) {
        mContext = context;
        mItems = items;
        mChangedItems = new HashMap<>();
        mTextWatchers = new HashMap<>();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Filter getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is derived from the Filter's hashCode rather than from its stored id.
        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Filter item = getItem(position);

        View v = convertView;

        if (v == null) {

            LayoutInflater vi = LayoutInflater.from(mContext);
            v = vi.inflate(R.layout.item_favorite, parent, false);

        }

        final TextView label = (TextView) v.findViewById(R.id.item_favorite_label);
        final EditText label_edit = (EditText)v.findViewById(R.id.item_favorite_label_edit);
        final LinearLayout labelLayout = (LinearLayout)v.findViewById(R.id.item_favorite_label_layout);
        final ImageView icon = (ImageView) v.findViewById(R.id.item_favorite_icon);

        if (mEditMode) {

            label.setVisibility(View.GONE);
            label_edit.setVisibility(View.VISIBLE);
            label_edit.setEnabled(true);

            icon.setImageResource(R.drawable.ico_delete);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The favorite is deleted from storage first and then from mItems. In
                    // FavoritesListFragment this is the same list object as mFilters.
                    DataManager.getInstance().deleteFavoriteLocation(mContext, item.getId(), StationType.getTypeById(item.getType()));

                    mItems.remove(item);
                    // This notification reaches the fragment's observer, which leaves the page
                    // once the last row is gone.
                    notifyDataSetChanged();

                    //Pokud bylo odebráno zároveň vybrané vyhledávání z obrazovky s filtry k mapě, je nutné je resetovat (i vymazat údaje v souvisejícím Filter objektu)
                    if(item.getId().equals(FilterManager.getInstance().getFilter(StationType.getTypeById(item.getType())).getId())) {
                        FilterManager.getInstance().reset(mContext);
                    }
                }
            });

            labelLayout.setClickable(true);
            // Tapping the label area focuses the field, shows the keyboard and moves the cursor to
            // the end of the text.
            labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mEditMode) {
                        label_edit.requestFocus();

                        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                                .showSoftInput(label_edit, InputMethodManager.SHOW_IMPLICIT);

                        label_edit.setSelection(label_edit.getText().length());
                        label_edit.setCursorVisible(true);
                    }
                }
            });

            // Listeners are attached before the setText call below. That call fires the new
            // watcher with the unchanged name, which equals filterName and so records nothing.
            addListeners(item.getName(), item.getId(), label_edit, position);

        } else {
            StationType stationType = StationType.getTypeById(item.getType());

            // The icon is highlighted when this filter is the one currently applied for its
            // station type.
            if (item.getId().equals(FilterManager.getInstance().getFilter(stationType).getId())) {
                icon.setImageResource(R.drawable.ico_search_red);
            } else {
                icon.setImageResource(R.drawable.ico_search_dark_b);
            }

            labelLayout.setClickable(false);
            icon.setOnClickListener(null);
            label_edit.setEnabled(false);

            label_edit.setVisibility(View.GONE);
            // The watcher is detached so the setText calls below do not record changes outside
            // edit mode.
            label_edit.removeTextChangedListener(mTextWatchers.get(label_edit));

            label.setVisibility(View.VISIBLE);
        }

        label_edit.setText(item.getName());
        label.setText(item.getName());


        final TextView date = (TextView) v.findViewById(R.id.item_favorite_date);
        date.setText(DateHelper.formatDateForFavoritesList(item.getAddedToFavoritesDate()));

        return v;
    }

    /**
     * Sets up keyboard closing, back-press handling and change tracking for one name field,
     * replacing any watcher the field held before.
     */
    private void addListeners(final String filterName, final long filterID, final EditText field_name, final int position) {

        field_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any editor action closes the keyboard and is consumed.
                closeKeyboard(field_name);
                return true;
            }
        });

        field_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // While the field has focus, the activity's back press closes the keyboard;
                    // losing focus removes that hook again.
                    mContext.setOnBackPressedListener(new MainActivity.OnBackPressedListener() {
                        @Override
                        public void execOnBackPress() {
                            closeKeyboard(field_name);
                        }
                    });
                } else {
                    mContext.setOnBackPressedListener(null);
                }
            }
        });

        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only text that differs from the original name is recorded. If the user types
                // back to the original, the entry remains, but its Editable then equals the name
                // and the commit skips it.
                if (!filterName.equals(s.toString())) {
                        mChangedItems.put(filterID, s);
                }
            }
        };
        field_name.removeTextChangedListener(mTextWatchers.get(field_name));
        mTextWatchers.put(field_name, textWatcher);
        field_name.addTextChangedListener(textWatcher);


    }

    private void closeKeyboard(EditText field_name) {
        // Clearing focus also fires the focus listener, which removes the back-press hook.
        field_name.clearFocus();
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(field_name.getWindowToken(), 0);
    }

    /**
     * When edit mode is switched off, each recorded name is saved unless it is unchanged, empty,
     * or already used by another filter; the last two cases show a dialog. The map is then
     * cleared, so a rejected name is dropped. For example, renaming to an empty string shows the
     * missing-name dialog and the old name stays.
     */
    @Override
    public void setEditMode(boolean isEditMode) {
        mEditMode = isEditMode;
        if (!isEditMode && mChangedItems.size() > 0) {
            FilterManager filterManager = FilterManager.getInstance();
            for (Filter item : mItems) {
                if (mChangedItems.containsKey(item.getId())) {
                    String newLabel = mChangedItems.get(item.getId()).toString();
                    if (newLabel.equals(item.getName())) {
                        continue;
                    } else if (newLabel.length() == 0) {
                        filterManager.showNameIsMissingDialog(mContext);
                        continue;
                    } else if (DataManager.getInstance().getFilter(mContext, newLabel) != null &&
                            !DataManager.getInstance().getFilter(mContext, newLabel).getId().equals(item.getId())) {
                        filterManager.showNameAlreadyExistsDialog(mContext);
                        continue;
                    }

                    item.setName(newLabel);
                    filterManager.updateFilter(mContext, item);
                }
            }
            mChangedItems.clear();
        }
        // Notified in every case, so the rows redraw in the new mode.
        notifyDataSetChanged();
    }

    @Override
    public boolean getEditMode() {
        return mEditMode;
    }

    @Override
    public void onFilterChanged() {
        // Replaces the list reference with a freshly loaded list, which from then on is no longer
        // the list the fragment holds.
        mItems = DataManager.getInstance().getFavoriteFilters(mContext);
        notifyDataSetChanged();
    }

}
