/*
 * A TextureView that, once given a width-to-height ratio, measures itself to the largest size of
 * that ratio that fits inside the space its parent offers.
 */
package com.fenrotix.mitigation.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutofitTexttureView2 extends TextureView
{
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutofitTexttureView2(Context context)
    {
        this(context, null);
    }

    public AutofitTexttureView2(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutofitTexttureView2(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
 
    public void setAspectRatio(int width, int height)
    {
        // Negative sizes throw; 0 for either side switches the ratio off, and onMeasure then fills
        // the whole measure spec.
        if (width < 0 || height < 0)
        {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if(mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Fits by width when matching the full height would need more width than given, else
            // fits by height; integer division truncates. Example: spec 1080x1920 and ratio 3:4
            // gives 1920*3/4 = 1440 > 1080, so the view measures 1080x1440.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }


}
