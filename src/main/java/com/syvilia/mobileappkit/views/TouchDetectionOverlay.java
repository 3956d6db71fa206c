package com.syvilia.mobileappkit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * This View is used as the background overlay when a Fragment with a MapView is used / shown.
 * It records whether the map was moved, and keeps that state for a short period of time after
 * the finger is lifted, so callers can check it before reacting to swipes or the back button.
 *
 * Each fragment with a MapView should include this as the outer view.
 */
public class TouchDetectionOverlay extends FrameLayout {
    private final static String TAG = TouchDetectionOverlay.class.getSimpleName();
    private boolean mMapIsTouched;

    public TouchDetectionOverlay(Context context) {
        super(context);
    }

    public TouchDetectionOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchDetectionOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // dispatchTouchEvent sees every event before the child map does, so the flag is set even
        // when the map consumes the gesture.
        switch(event.getAction()) {
            // A tap without movement never sets the flag.
            case MotionEvent.ACTION_MOVE:
                mMapIsTouched = true;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                    // keep the touched state for a second after the finger is lifted or the gesture is cancelled
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mMapIsTouched = false;
                        }
                    }, 1000);

                    break;
        }

        // Passing the event on unchanged keeps the map and other children working normally.
        return super.dispatchTouchEvent(event);
    }


    /**
     * True from the first move until about one second after the finger is lifted or the gesture is
     * cancelled.
     */
    public boolean isMapIsTouched() {
        return mMapIsTouched;
    }
}
