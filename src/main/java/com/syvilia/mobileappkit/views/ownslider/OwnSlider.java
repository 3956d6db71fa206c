package com.syvilia.mobileappkit.views.ownslider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

/**
 * Sliding pane whose menu can be locked against being swiped open.
 */
public class OwnSlider extends SlidingPaneLayout {

    private boolean mLocked;

    public OwnSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param locked true to ignore swipes, e.g. while a fragment is stacked
     */
    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, the pane neither intercepts nor handles touches, so it never starts a drag
        // and events go on to its children. Both overrides are needed for that.
        if (mLocked) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLocked) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
