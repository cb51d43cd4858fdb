// Stand-in for the maker's widget library class com.common.widgets.RatioImageView: an ImageView
// whose height follows its width. The ratio (height / width) comes from the layout attribute
// app:ratio.
package com.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ikeyboard.theme.cute.galaxy.wings.R;

public class RatioImageView extends ImageView {

    private float mRatio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        mRatio = a.getFloat(R.styleable.RatioImageView_ratio, 0f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, resolveSize(Math.round(width * mRatio), heightMeasureSpec));
    }
}
