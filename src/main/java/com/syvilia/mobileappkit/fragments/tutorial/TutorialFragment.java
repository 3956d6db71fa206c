/*
 * Shows one tutorial page as a full-size image. onCreate reads the page index from the fragment's
 * arguments and, once per instance, builds an array of drawable IDs looked up by name from the
 * device language and screen type. onCreateView then loads the drawable for that index into the
 * image view through Picasso, scaled to a height tied to the screen. The index must lie within the
 * array's range of 0 to 6, or onCreateView throws ArrayIndexOutOfBoundsException.
 */
package com.syvilia.mobileappkit.fragments.tutorial;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.syvilia.mobileappkit.R;
import com.syvilia.mobileappkit.helpers.DeviceHelper;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class TutorialFragment extends Fragment {
    private static final String TAG = TutorialFragment.class.getSimpleName();
    /**
     * Bundle key for the page index in saved state; the arguments use the separate key "page".
     */
    private static final String KEY_CONTENT = "TestFragment:page";

    /**
     * Drawable IDs per tutorial page, indexed from 0 and filled by initTutorialScreens.
     */
    private int[] mTutorialIDs;

    private ImageView mImage;
    private int mContent = 0;

    /**
     * Builds a fragment whose arguments carry the page under "page"; the new fragment's onCreate
     * reads it from there.
     */
    public TutorialFragment newInstance(int page) {
        TutorialFragment result = new TutorialFragment();
        mContent = page;

        Bundle args = new Bundle();
        args.putInt("page", page);
        result.setArguments(args);

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getInt(KEY_CONTENT);
        }

        // The argument value is read last, so it decides the page even when saved state held one.
        // getArguments must not be null, which holds for fragments built by newInstance.
        mContent = getArguments().getInt("page", 0);

        if (mTutorialIDs == null) {
            initTutorialScreens();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial, container, false);
        mImage = result.findViewById(R.id.tutorialImage);

        // Non-phone screens crop the image to fill the view instead of keeping the layout's scale
        // type.
        if (!DeviceHelper.isPhone()) {
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // A width of 0 in resize keeps the aspect ratio, so the image is scaled to 90% of the
        // screen height; for example, a screen 1920 px tall gives 1728 px. The memory policy skips
        // both reading from and writing to Picasso's memory cache.
        Picasso.with(getActivity())
                .load(mTutorialIDs[mContent])
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(0, (int) (screenSize.y * 0.9))
                .into(mImage);
        Log.d(TAG, "onCreateView: ");
        return result;
    }

    private void initTutorialScreens() {
        String language = "";
        String tablet = "";

        // Names follow "tutorial_" + optional "tablet_" + page number from 1 + language suffix;
        // for example, index 2 on a German tablet gives "tutorial_tablet_3_de". Every other
        // language uses "_eng".
        if (Locale.getDefault().getLanguage().equals(Locale.GERMAN.getLanguage())) {
            language = "_de";
        } else {
            language = "_eng";
        }

        if (!DeviceHelper.isPhone()) {
            tablet = "tablet_";
        }

        String packageName = getActivity().getPackageName();

        int tutorialsCount = 7; /* count of static tutorial images */

        mTutorialIDs = new int[tutorialsCount];

        for (int i = 0; i < mTutorialIDs.length; i++) {
            Resources resources = getResources();
            // getIdentifier returns 0 when no drawable has that name.
            mTutorialIDs[i] = resources.getIdentifier("tutorial_" + tablet + (i + 1) + language, "drawable", packageName);
        }
    }
}
