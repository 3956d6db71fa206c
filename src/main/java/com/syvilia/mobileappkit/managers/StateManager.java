package com.syvilia.mobileappkit.managers;

import com.syvilia.mobileappkit.enums.StationType;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.HashMap;

/**
 *
 * StateManager
 *
 * This Manager saves all important state data independent of the lifecycle of activities.
 *
 *
 */
public class StateManager {

	// variables
	private static StateManager ourInstance = null;
	/**
	 * FUEL_STATION is selected until another type is set.
	 */
	private StationType mCurrentStationType = StationType.FUEL_STATION;
	/**
	 * Holds one camera position per station type; get returns null for a type never saved.
	 */
	private HashMap<StationType, CameraPosition> mCameraPositions = new HashMap<StationType, CameraPosition>();
	private boolean mReloadCamera;
	private boolean mFollowMode;

	/**
	 *
	 * @return instance of StateManager specific to this process
	 */
	public static StateManager getInstance() {
		if (ourInstance == null) {
			ourInstance = new StateManager();
		}
		return ourInstance;
	}

	/**
	 * Private constructor
	 */
	private StateManager() {
		// private default constructor
	}

	/**
	 *
	 * @return currently selected station type
	 */
	public StationType getCurrentStationType() {
		return mCurrentStationType;
	}

	/**
	 * saves current station type
	 *
	 * @param currentStationType station type to be saved
	 */
	public void setCurrentStationType(StationType currentStationType) {
		mCurrentStationType = currentStationType;
	}

	/**
	 * Returns CameraPosition for given StationType
	 *
	 * @param stationType StationType
	 * @return saved CameraPosition
	 */
	public CameraPosition getCameraPosition(StationType stationType) {
		return mCameraPositions.get(stationType);
	}

	/**
	 * Saves CameraPosition for given StationType
	 *
	 * @param stationType    StationType
	 * @param cameraPosition CameraPosition
	 */
	public void setCameraPosition(StationType stationType, CameraPosition cameraPosition) {
		mCameraPositions.put(stationType, cameraPosition);
	}

	/**
	 * Checks if camera needs to be reloaded after map was set up
	 *
	 * @return true if it needs to reloaded
	 */
	public boolean isReloadCamera() {
		return mReloadCamera;
	}

	/**
	 * Sets reload camera flag
	 *
	 * @param reloadCamera flag
	 */
	public void setReloadCamera(boolean reloadCamera) {
		mReloadCamera = reloadCamera;
	}

	/**
	 * Checks if follow mode is enabled
	 *
	 * @return true if enabled
	 */
	public boolean isFollowMode() {
		return mFollowMode;
	}

	/**
	 * Sets follow mode
	 *
	 * @param followMode true for enabling
	 */
	public void setFollowMode(boolean followMode) {
		// The listener is notified on every call, even when the value does not change.
		mFollowMode = followMode;
		if (mFollowModeListener != null) {
			mFollowModeListener.onFollowModeChanged(mFollowMode);
		}
	}

	/**
	 * Only a single listener is held; setting a new one replaces the previous one.
	 */
	private FollowModeListener mFollowModeListener;

	/**
	 * Set a listener for follow mode changes
	 *
	 * @param followModeListener listener
	 */
	public void setFollowModeListener(FollowModeListener followModeListener) {
		mFollowModeListener = followModeListener;
	}

	/**
	 * Remove the listener for follow mode changes
	 */
	public void removeFollowModeListener() {
		mFollowModeListener = null;
	}

	/**
	 * destroys the Instance of StateManger
	 */
	public void destroy() {
		// The next getInstance creates a fresh instance with default state. Callers still holding
		// the old instance keep its values.
		ourInstance = null;
	}

	/**
	 * Listener for Follow Mode changes
	 */
	public interface FollowModeListener {

		/**
		 * Called if Follow Mode was changed
		 *
		 * @param followMode enabled
		 */
        void onFollowModeChanged(boolean followMode);
	}
}
