package com.syvilia.mobileappkit.views.ownslider;

import android.animation.TypeEvaluator;

public class OwnArgbEvaluator implements TypeEvaluator {
    /** Evaluate between start color to stop color channel-wise
     * @param fraction to interpolate (0.0 - 1.0)
     * @param startColor (ARGB)
     * @param stopColor  (ARGB)
     * @return The interpolated color (ARGB)
     */
    @Override
    public Object evaluate(float fraction, Object startColor, Object stopColor) {
        // Both values must be Integer ARGB colors, or the casts fail.
        int startColorInt = (Integer)startColor;
        int startA = (startColorInt >> 24) & 0xff;
        int startR = (startColorInt >> 16) & 0xff;
        int startG = (startColorInt >>  8) & 0xff;
        int startB =  startColorInt & 0xff;

        int stopColorInt = (Integer)stopColor;
        int stopA = (stopColorInt >> 24) & 0xff;
        int stopR = (stopColorInt >> 16) & 0xff;
        int stopG = (stopColorInt >>  8) & 0xff;
        int stopB =  stopColorInt & 0xff;

        // Each channel is start + (int)(fraction * (stop - start)), truncated toward zero, e.g.
        // red 0x10 to 0x30 at 0.5 gives 0x20. Channels are not clamped, so fraction must stay
        // within 0..1.
        return ((startA + (int)(fraction * (stopA - startA))) << 24) |
                ((startR + (int)(fraction * (stopR - startR))) << 16) |
                ((startG + (int)(fraction * (stopG - startG))) << 8) |
                ((startB + (int)(fraction * (stopB - startB))));
    }
}
