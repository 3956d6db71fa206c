package com.syvilia.mobileappkit.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvilia.mobileappkit.R;

/**
 * An image button that writes its word, its content description, over its image. An image set by resource brings
 * the string of the same name as its word, or none.
 */
public class WordImageView extends ImageView {

    private static final float TEXT_SIZE_SP = 12;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setColor(getResources().getColor(R.color.black_grey));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        Resources resources = getResources();
        // Looks for a string resource named like the image, in the app package; 0 means there is
        // none. resId must name a real resource, since getResourceEntryName throws otherwise.
        int word = resources.getIdentifier(resources.getResourceEntryName(resId), "string", getContext().getPackageName());
        setContentDescription(word == 0 ? null : resources.getString(word));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (getContentDescription() != null) {
            String word = getContentDescription().toString();
            float width = getWidth() - getPaddingLeft() - getPaddingRight();

            // as large as it fits
            mPaint.setTextSize(TEXT_SIZE_SP * getResources().getDisplayMetrics().scaledDensity);
            // Shrinks but never grows: the word is scaled to at most 90% of the inner width. A
            // 200px word in 100px gets 0.45 of the 12sp size. An empty word measures 0, the
            // quotient is infinite and the size stays.
            mPaint.setTextSize(Math.min(mPaint.getTextSize(), mPaint.getTextSize() * 0.9f * width / mPaint.measureText(word)));

            // Ascent is negative, so this baseline centres the text's box vertically; horizontally
            // it is centred between the paddings.
            canvas.drawText(word, getPaddingLeft() + width / 2, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
        }
    }
}
