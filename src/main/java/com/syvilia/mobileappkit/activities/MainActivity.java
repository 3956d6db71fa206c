/*
 * Runs the main screen: a sliding side menu (OwnSlider) beside a content area whose fragments
 * change with menu selections, plus a custom action bar. Menu clicks reach onNavigationClick,
 * which either replaces the root content through pushFragmentToContent or toggles the camera flash
 * once camera permission is granted. addFragmentToContent layers detail fragments on the back
 * stack, sets mBackStacking so the toggle acts as back, and locks the slider; clearBackstack and
 * onBackPressed undo this. Each setActionBar call saves the shown bar state on a stack so back
 * presses can restore it.
 */
package com.syvilia.mobileappkit.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.enums.StationType;
import com.syvilia.mobileappkit.fragments.favorites.FavoritesFragment;
import com.syvilia.mobileappkit.fragments.imprint.ImprintFragment;
import com.syvilia.mobileappkit.fragments.map.MapFragment;
import com.syvilia.mobileappkit.fragments.menu.MenuEntries;
import com.syvilia.mobileappkit.fragments.menu.MenuFragment;
import com.syvilia.mobileappkit.fragments.news.NewsFragment;
import com.syvilia.mobileappkit.fragments.serviceline.ServiceLineFragment;
import com.syvilia.mobileappkit.fragments.settings.SettingsFragment;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.syvilia.mobileappkit.helpers.FlavorHelper;
import com.syvilia.mobileappkit.helpers.LogHelper;
import com.syvilia.mobileappkit.managers.FilterManager;
import com.syvilia.mobileappkit.managers.NewsManager;
import com.syvilia.mobileappkit.managers.StateManager;
import com.syvilia.mobileappkit.models.actionbar.ActionBarConfig;
import com.syvilia.mobileappkit.views.ownslider.OwnSlider;
import com.google.android.gms.maps.MapsInitializer;

import java.util.Stack;

/**
 * Receives the slider's panel callbacks to move and reveal UI, and the menu fragment's navigation
 * callback; when the instance is a TabletActivity it also manages a click area that closes the
 * open menu.
 */
public class MainActivity extends AppCompatActivity implements OwnSlider.PanelSlideListener,
        MenuFragment.IMenuNavigation {

    /*
     * "firstrun" is a key for accessing shared preferences, which indicates, whether
     * application runs for first time of not.
     */

    private static final int REQUEST_CAMERA_PERMISSION = 55;

    public static final String EXTRA_UPDATE_DATA_FINISHED = "finished";
    public static final String EXTRA_DATA_LOADING_FILTER = "data_loading";

    /**
     * Eases the toggle button's shift in onPanelSlide, so the movement starts and ends slowly as
     * the slide offset goes from 0 to 1.
     */
    protected AccelerateDecelerateInterpolator mInterpolator = new AccelerateDecelerateInterpolator();
    /**
     * Root fragment last shown by pushFragmentToContent, used to skip re-pushing the same
     * instance; fragments added with addFragmentToContent do not change it.
     */
    protected Fragment mCurrentFragment;
    /**
     * Saved action bar states: each full setActionBar call pushes the state shown before the
     * change, and onBackPressed pops one to restore it; emptied whenever a new root fragment is
     * pushed.
     */
    protected Stack<ActionBarConfig> mActionBarConfigs = new Stack<>();
    /**
     * -1 means no image resource, and in that case restoreTitleBarConfig and setActionBar leave
     * the button's current image in place.
     */
    protected int mCurrentLeftRes = -1;
    protected int mCurrentRightRes = -1;
    /**
     * Current click handlers of the left and right buttons, saved into the next pushed config so a
     * later restore can put them back.
     */
    protected View.OnClickListener mCurrentLeftClicker = null;
    protected View.OnClickListener mCurrentRightClicker = null;
    protected LinearLayout mActionBarLayout;
    protected ImageView mRightButton;
    protected ImageView mLeftButton;
    protected ImageView mActionBarToggle;
    /**
     * Whether turnOnTorch ran last; decides whether the next torch action turns the flash off or
     * on.
     */
    protected boolean mIsTorchOn;
    /**
     * Opened lazily by initCamera and kept open until onDestroy releases it.
     */
    protected Camera mCamera;
    protected Camera.Parameters mParameters;
    /**
     * True while a fragment added by addFragmentToContent is stacked; makes the action bar toggle
     * call onBackPressed instead of opening the menu.
     */
    protected boolean mBackStacking;
    /**
     * Entry of the previous navigation click; repeating the same entry skips the switch in
     * onNavigationClick, except for CHARGE.
     */
    MenuEntries.Entry mLastMenuEntry;
    /**
     * One-shot override for the back button, consumed and cleared by the next onBackPressed.
     */
    protected OnBackPressedListener mOnBackPressedListener = null;
    protected OwnSlider mSlidingPaneLayout;
    /**
     * Tablet-only view that closes the menu when tapped; visible only while the panel is open.
     */
    private View mClickArea;

    /**
     * Each map fragment is created on first selection and then reused, so it is not rebuilt when
     * the user switches back to it; the getters below expose them.
     */
    protected MapFragment mFuelStationFragment;
    protected MapFragment mServiceStationFragment;
    protected MapFragment mWashStationFragment;

    /**
     * View that started the torch action, kept while the camera permission request is pending so
     * onRequestPermissionsResult can resume with it.
     */
    private ImageView torchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DeviceHelper.init(this);

        setContentView(R.layout.activity_main);

        // Stored in the private preferences file named after the package.
        if (getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("firstrun", true)) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("firstrun", false).apply();
        }
        initActionBar();
        initOwnSlider();

        // FilterManager's own check decides whether init runs, so creating the activity again does
        // not repeat the setup.
        if (FilterManager.isInitializationNecessary()) {
            FilterManager.init(this);
        }

        // Shows the fuel station map as starting content; mLastMenuEntry is still null here, so
        // the switch runs and the menu is closed.
        onNavigationClick(MenuEntries.Entry.FUEL_STATION, null);

        initGoogleMaps();

    }

    private void initOwnSlider() {
        mSlidingPaneLayout = (OwnSlider) findViewById(R.id.activity_sliding_pane_layout);
        mSlidingPaneLayout.setPanelSlideListener(this);

        // The menu fragment is declared in the layout; if it cannot be found only a debug log is
        // written.
        MenuFragment f = ((MenuFragment) getSupportFragmentManager().findFragmentById(R.id.activity_navigation_drawer_menu_fragment));
        if (f != null) {
            f.firstClick();
        } else {
            LogHelper.d("MainActivity", "f == null");
        }

        // Only tablets have the close area; it starts hidden and onPanelOpened and onPanelClosed
        // show and hide it.
        if (this instanceof TabletActivity) {
            mClickArea = findViewById(R.id.close_menu_click_area);
            mClickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSlidingMenu();
                }
            });
            mClickArea.setVisibility(View.GONE);
        }
    }

    private void initActionBar() {
        // Any failure while building the custom bar is swallowed, which can leave mActionBarLayout
        // null; setActionBar checks for that and retries this method.
        try {
            if (getSupportActionBar() != null) {
                ActionBar actionBar = getSupportActionBar();
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setHomeButtonEnabled(true);

                View view = buildActionBarView();
                actionBar.setCustomView(view);
                actionBar.setDisplayShowCustomEnabled(true);
                // The custom view sits inside the support Toolbar; clearing the Toolbar's content
                // insets and padding lets the custom layout span its full width.
                Toolbar parent = (Toolbar) view.getParent();
                parent.setContentInsetsAbsolute(0, 0);
                parent.setPadding(0, 0, 0, 0);

                mBackStacking = false;
            }
        } catch (Throwable ignored) {
        }
    }

    private void initGoogleMaps() {
        MapsInitializer.initialize(this);
    }

    private View buildActionBarView() {
        final View v;

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; setCustomView then supplies the layout parameters.
        v = inflater.inflate(R.layout.actionbar_custom_layout, null);
        mActionBarLayout = (LinearLayout) v.findViewById(R.id.action_bar_layout);
        mRightButton = (ImageView) mActionBarLayout.findViewById(R.id.action_bar_list_button);
        mLeftButton = (ImageView) mActionBarLayout.findViewById(R.id.action_bar_star_button);

        // Toggle menu / back button
        LinearLayout menuBack = (LinearLayout) v.findViewById(R.id.ll_toggle_btns);
        // One handler serves two roles: back while a detail fragment is stacked, menu open/close
        // otherwise.
        menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBackStacking) {
                    onBackPressed();
                } else {
                    toggleMenu();
                }
            }
        });

        mActionBarToggle = (ImageView) v.findViewById(R.id.actionbar_drawer_toggle);
        mActionBarToggle.setImageResource(R.drawable.ico_menu);

        return v;
    }

    /**
     * The back icon gets a left padding of default_margin, while the menu icon gets none.
     */
    public void toggleMenuIcon(boolean toBack) {
        if (toBack) {
            mActionBarToggle.setImageResource(R.drawable.ico_back);
            mActionBarToggle.setPadding(getResources().getDimensionPixelSize(R.dimen.default_margin), 0, 0, 0);
        } else {
            mActionBarToggle.setImageResource(R.drawable.ico_menu);
            mActionBarToggle.setPadding(0, 0, 0, 0);
        }
    }

    private void toggleMenu() {
        if (mSlidingPaneLayout.isOpen()) {
            closeSlidingMenu();
        } else {
            openSlidingMenu();
        }
    }

    private void openSlidingMenu() {
        mSlidingPaneLayout.openPane();
    }

    protected void closeSlidingMenu() {
        mSlidingPaneLayout.closePane();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        if (mActionBarToggle != null) {
            mActionBarToggle.setTranslationX(getResources().getDimensionPixelSize(R.dimen.menu_toggle_slide_distance)
                    * mInterpolator.getInterpolation(slideOffset));
        }
    }

    @Override
    public void onPanelOpened(View panel) {
        if (this instanceof TabletActivity) {
            mClickArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPanelClosed(View panel) {
        if (this instanceof TabletActivity) {
            mClickArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNavigationClick(MenuEntries.Entry item, View view) {
        if (item != mLastMenuEntry || item == MenuEntries.Entry.CHARGE) {
            switch (item) {
            case FUEL_STATION:
                if (mFuelStationFragment == null) {
                    mFuelStationFragment = MapFragment.newInstance(StationType.FUEL_STATION);
                }
                pushFragmentToContent(mFuelStationFragment);
                break;
            case WASH_STATION:
                if (mWashStationFragment == null) {
                    mWashStationFragment = MapFragment.newInstance(StationType.WASH_STATION);
                }
                pushFragmentToContent(mWashStationFragment);
                break;
            case CHARGE:
                FlavorHelper.startCharge(this);
                break;
            case SERVICE_STATION:
                if (mServiceStationFragment == null) {
                    mServiceStationFragment = MapFragment.newInstance(StationType.SERVICE_STATION);
                }
                pushFragmentToContent(mServiceStationFragment);
                break;
            case NEWS:
                pushFragmentToContent(new NewsFragment());
                break;
            case SERVICE_LINES:
                pushFragmentToContent(new ServiceLineFragment());
                break;
            case FAVOURITES:
                pushFragmentToContent(new FavoritesFragment());
                break;
            case SETTINGS:
                pushFragmentToContent(new SettingsFragment());
                break;
            case IMPRINT:
                pushFragmentToContent(new ImprintFragment());
                break;
            }
        }

        // TORCH and CHARGE leave the menu open, and TORCH toggles the flash; every other entry
        // closes the menu, even when it repeats the last one.
        if (item == MenuEntries.Entry.TORCH || item == MenuEntries.Entry.CHARGE) {
            if (item == MenuEntries.Entry.TORCH) {
                handleTorch(view);
            }
        } else {
            closeSlidingMenu();
        }
        // Because the torch handling is outside the switch, a repeated TORCH click still reaches
        // handleTorch.
        mLastMenuEntry = item;
    }

    /**
     * Callback for the result from requesting permissions. This method is invoked for every call on {@link #requestPermissions(String[], int)}.
     * <p>
     * <strong>Note:</strong> It is possible that the permissions request interaction with the user is interrupted. In this case you will receive the empty permissions
     * and results arrays which should be treated as a cancellation.
     * </p>
     *
     * @param requestCode  The request code passed in {@link #requestPermissions(String[], int)}.
     * @param permissions  The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either {@link PackageManager#PERMISSION_GRANTED} or
     *                     {@link PackageManager#PERMISSION_DENIED}. Never null.
     * @see #requestPermissions(String[], int)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the camera request is handled: on grant the saved torch view is toggled, and on
        // denial or an empty result the saved view is dropped.
        switch (requestCode) {
        case REQUEST_CAMERA_PERMISSION: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleTorch(torchImageView);
            } else {
                torchImageView = null;
            }
        }
        }
    }

    public MenuEntries.Entry getLastMenuEntry() {
        return mLastMenuEntry;
    }

    /**
     * Saves the clicked view, asks for camera permission if it is missing (resumed in
     * onRequestPermissionsResult), and otherwise flips the torch icon and the flash.
     */
    protected void handleTorch(View v) {
        if (v instanceof ImageView) {
            torchImageView = (ImageView) v;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            // With no saved view neither the icon nor the flash is switched, for example when a
            // non-ImageView is passed and nothing was saved earlier.
            if (torchImageView == null) {
                return;
            }
            // The tag holds the drawable id last set here; if it matches the active id the icon
            // becomes passive, and a missing or other tag makes it active.
            if (torchImageView.getTag() != null
                    && Integer.valueOf(torchImageView.getTag().toString()) == MenuEntries.Entry.TORCH.getDrawableIdActive()) {
                torchImageView.setImageResource(MenuEntries.Entry.TORCH.getDrawableIdPassive());
                torchImageView.setTag(MenuEntries.Entry.TORCH.getDrawableIdPassive());
            } else {
                torchImageView.setImageResource(MenuEntries.Entry.TORCH.getDrawableIdActive());
                torchImageView.setTag(MenuEntries.Entry.TORCH.getDrawableIdActive());
            }
            // Cleared so a later call does not act on an old view.
            torchImageView = null;

            // On devices without a camera flash only the icon changes.
            if (isTorchAvailable()) {
                if (mIsTorchOn) {
                    turnOffTorch();
                } else {
                    turnOnTorch();
                }
            }
        }
    }

    private boolean isTorchAvailable() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void turnOnTorch() {

        initCamera();

        Camera.Parameters cameraParameters = mCamera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(cameraParameters);

        // The preview needs a target before it can start; an offscreen SurfaceTexture fills that
        // role without any visible view, and a failure to attach it is ignored.
        SurfaceTexture mPreviewTexture = new SurfaceTexture(0);
        try {
            mCamera.setPreviewTexture(mPreviewTexture);
        } catch (Exception e) {
        }
        mCamera.startPreview();
        mIsTorchOn = true;
    }

    private void turnOffTorch() {

        initCamera();

        Camera.Parameters cameraParameters = mCamera.getParameters();
        cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(cameraParameters);
        mCamera.stopPreview();
        mIsTorchOn = false;
    }

    private void initCamera() {
        if (mCamera == null) {
            // Camera.open() opens the first back-facing camera; the handle stays open between
            // torch toggles.
            mCamera = Camera.open();
        }
    }

    /**
     * Replaces the root content with the given fragment after popping every stacked detail
     * fragment, resets the toggle to the menu icon and discards the saved action bar states.
     */
    public void pushFragmentToContent(Fragment fragment) {

        // Same instance already shown: returns early, so the shown fragment is not committed
        // again.
        if (mCurrentFragment == fragment) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        clearBackstack(fm);

        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.activity_standard_content, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        toggleMenuIcon(false);
        // Allows the swap even after the activity state has been saved; the change is then not
        // part of the saved state.
        transaction.commitAllowingStateLoss();
        mCurrentFragment = fragment;
        mActionBarConfigs.clear();

    }

    /**
     * Adds the fragment over the current content with a back stack entry, so back removes it;
     * while it is stacked the toggle shows back and the slider is locked.
     */
    public void addFragmentToContent(Fragment fragment) {
        mBackStacking = true;

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.activity_standard_content, fragment);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        toggleMenuIcon(true);
        mSlidingPaneLayout.setLocked(true);
        transaction.commitAllowingStateLoss();

    }

    protected void clearBackstack(FragmentManager fm) {
        // Popping inclusively to the first entry's id removes every entry in one call; with three
        // stacked details, all three are cleared.
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(0);
            fm.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        mBackStacking = false;
        mSlidingPaneLayout.setLocked(false);
    }

    @Override
    public void onBackPressed() {
        final Context context = this;

        // Order of handling: a registered one-shot listener first, then the exit confirmation when
        // nothing is stacked, then the normal back behaviour.
        if (mOnBackPressedListener != null) {
            mOnBackPressedListener.execOnBackPress();
            mOnBackPressedListener = null;

        } else if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // At the root, back asks before leaving: No only cancels the dialog, Yes finishes the
            // activity.
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(R.string.exit_dialog_message)
                    .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();

        } else {
            super.onBackPressed();
        }

        // Checked after handling: once nothing is stacked, the toggle icon, back flag and slider
        // lock return to their root state.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            toggleMenuIcon(false);
            mBackStacking = false;
            mSlidingPaneLayout.setLocked(false);
        }

        // Restores the bar saved by the latest setActionBar call, but only while more than one
        // config is stacked, so the bottom entry is never popped.
        if (mActionBarConfigs.size() > 1) {
            restoreTitleBarConfig(mActionBarConfigs.pop());
        }

    }

    /**
     * Applies a saved config: title text, button visibility and listeners from the clickers,
     * images only when not -1; it then records the config as current and hides the finishing bar.
     */
    private void restoreTitleBarConfig(ActionBarConfig config) {

        TextView title = (TextView) mActionBarLayout.findViewById(R.id.tv_action_bar_title);
        title.setText(config.getTitle());

        if (config.getTitle() != null) {
            title.setText(config.getTitle());
        }
        if (config.getLeftClicker() != null) {
            mLeftButton.setVisibility(View.VISIBLE);
            mLeftButton.setOnClickListener(config.getLeftClicker());
        } else {
            mLeftButton.setVisibility(View.GONE);
        }
        if (config.getRightClicker() != null) {
            mRightButton.setVisibility(View.VISIBLE);
            mRightButton.setOnClickListener(config.getRightClicker());
        } else {
            mRightButton.setVisibility(View.GONE);
        }
        if (config.getLeftButtonRes() != -1) {
            mLeftButton.setImageResource(config.getLeftButtonRes());
        }
        if (config.getRightButtonRes() != -1) {
            mRightButton.setImageResource(config.getRightButtonRes());
        }

        mCurrentLeftRes = config.getLeftButtonRes();
        mCurrentRightRes = config.getRightButtonRes();
        mCurrentLeftClicker = config.getLeftClicker();
        mCurrentRightClicker = config.getRightClicker();

        findViewById(R.id.action_bar_layout_finishing).setVisibility(View.GONE);

    }

    /**
     * Pushes an empty config without touching the visible bar; if back later restores it, the
     * title is cleared and both buttons are hidden.
     */
    public void setActionBar() {

        ActionBarConfig config = new ActionBarConfig(null, null, null, -1, -1);

        mActionBarConfigs.push(config);

    }

    public void setActionBar(String title) {

        setActionBar(title, null, null, -1, -1);

    }

    public void setActionBar(String title, View.OnClickListener leftClicker, View.OnClickListener rightClicker) {

        setActionBar(title, leftClicker, rightClicker, -1, -1);

    }

    /**
     * Saves the currently shown state on the stack, then shows the new one: a null title keeps the
     * current text, a null clicker hides its button, and -1 keeps the current image.
     */
    public void setActionBar(String title, View.OnClickListener leftClicker, View.OnClickListener rightClicker,
            int leftButtonRes, int rightButtonRes) {

        // Retries the bar setup; if the layout is still missing, nothing is pushed or shown.
        if (mActionBarLayout == null) {
            initActionBar();
        }

        if (mActionBarLayout != null) {
            TextView titleView = (TextView) mActionBarLayout.findViewById(R.id.tv_action_bar_title);

            // The title is read from the view, so the text actually on screen is what gets saved.
            ActionBarConfig config = new ActionBarConfig(titleView.getText().toString(), mCurrentLeftClicker,
                    mCurrentRightClicker, mCurrentLeftRes, mCurrentRightRes);
            mActionBarConfigs.push(config);

            mCurrentLeftRes = leftButtonRes;
            mCurrentRightRes = rightButtonRes;
            mCurrentLeftClicker = leftClicker;
            mCurrentRightClicker = rightClicker;

            if (title != null) {
                titleView.setText(title);
            }
            if (rightClicker != null) {
                mRightButton.setVisibility(View.VISIBLE);
                mRightButton.setOnClickListener(rightClicker);
            } else {
                mRightButton.setVisibility(View.GONE);
            }

            if (leftClicker != null) {
                mLeftButton.setVisibility(View.VISIBLE);
                mLeftButton.setOnClickListener(leftClicker);
            } else {
                mLeftButton.setVisibility(View.GONE);
            }

            if (leftButtonRes != -1) {
                mLeftButton.setImageResource(leftButtonRes);
            }
            if (rightButtonRes != -1) {
                mRightButton.setImageResource(rightButtonRes);
            }

        }
    }

    /**
     * Shows the overlay bar with one finish button; the listener's return value decides whether
     * the overlay hides, and the keyboard is closed in both cases.
     */
    public void setFinishingActionBar(final FinishOnClickListener clicker) {

        findViewById(R.id.action_bar_layout_finishing).setVisibility(View.VISIBLE);
        findViewById(R.id.action_bar_layout_finishing_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clicker.onFinishClick(v)) {
                    findViewById(R.id.action_bar_layout_finishing).setVisibility(View.GONE);
                }
                closeKeyboard();
            }
        });

    }

    public void dismissFinishingActionBar() {
        findViewById(R.id.action_bar_layout_finishing).setVisibility(View.GONE);
    }

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {

        this.mOnBackPressedListener = onBackPressedListener;

    }

    /**
     * -1 is ignored, matching the no-image marker; otherwise the image is set and remembered so
     * the next pushed config saves it.
     */
    public void setLeftButtonImageRes(int leftButtonRes) {

        if (leftButtonRes != -1) {
            mLeftButton.setImageResource(leftButtonRes);
            mCurrentLeftRes = leftButtonRes;

        }

    }

    public void setRightButtonImageRes(int rightButtonRes) {

        if (rightButtonRes != -1) {
            mRightButton.setImageResource(rightButtonRes);
            mCurrentRightRes = rightButtonRes;

        }

    }

    public boolean isBackStacking() {

        return mBackStacking;

    }

    public interface OnBackPressedListener {
        void execOnBackPress();
    }

    public interface FinishOnClickListener {
        boolean onFinishClick(View v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // News are refreshed every time the activity returns to the foreground.
        NewsManager.getInstance().updateNews(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StateManager.getInstance().destroy();
        // Releases the camera held for the torch when the activity is destroyed.
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    private void closeKeyboard() {
        // When no view has focus, getCurrentFocus returns null; the resulting exception is caught,
        // so nothing happens.
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (NullPointerException e) {
        }
    }

    public MapFragment getFuelStationFragment() {
        return mFuelStationFragment;
    }

    public MapFragment getServiceStationFragment() {
        return mServiceStationFragment;
    }

    public MapFragment getWashStationFragment() {
        return mWashStationFragment;
    }
}
