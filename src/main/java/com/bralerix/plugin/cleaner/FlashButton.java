/*
 * Draws a bitmap from R.drawable.mg over an AppCompatButton and slides it left to right in a
 * repeating 1450 ms cycle. onSizeChanged sets how far it travels, the animator in startAnimation
 * moves the left offset and invalidates, and onDraw paints the bitmap at that offset after the
 * button itself. setRepeatCount has to come before startAnimation, which reads the count once when
 * it builds the animator.
 */
package com.bralerix.plugin.cleaner;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import com.ikeyboard.theme.cute.galaxy.wings.R;

public class FlashButton extends AppCompatButton {
    private Bitmap flashBgBitmap;
    private Paint mPaint;
    private float left;
    /**
     * Button width plus twice the bitmap width; it stays 0 until a non-empty size arrives, and
     * until then the bitmap does not move.
     */
    private float travelDistance;
    private boolean isAnimRunning;
    private int repeatCount = ValueAnimator.INFINITE;

    public FlashButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        flashBgBitmap = drawableToBitmap(context.getResources().getDrawable(R.drawable.mg));
        // Starts fully off the left edge so nothing shows before the first sweep.
        left = -flashBgBitmap.getWidth();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
    }

    public void startAnimation() {
        isAnimRunning = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // the flash sweeps across during the first 30% of each cycle
                if (animation.getAnimatedFraction() < 0.3f) {
                    // Multiplying by 3 maps fractions 0 to 0.3 onto 0 to 0.9 of travelDistance: a
                    // 300 px button with a 50 px bitmap has travel 400, so left ends near -50 +
                    // 360 = 310, past the right edge, and stays there for the rest of the cycle.
                    left = -flashBgBitmap.getWidth() + travelDistance * animation.getAnimatedFraction() * 3;
                    invalidate();
                }
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Only isAnimRunning, cleared when the button is detached, can stop an infinite
                // loop, and it takes effect at the next repeat, not at once.
                if (!isAnimRunning) {
                    animation.cancel();
                }
            }
        });
        valueAnimator.setRepeatCount(repeatCount);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setDuration(1450).setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    public void setRepeatCount(int count) {
        this.repeatCount = count;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends a repeating sweep at its next repeat once the button leaves the screen.
        isAnimRunning = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w > 0 && h > 0) {
            travelDistance = w + flashBgBitmap.getWidth() * 2;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(flashBgBitmap, left, 0, mPaint);
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Other drawables are rendered at their intrinsic size, in ARGB_8888 when not opaque so
        // transparency survives, otherwise in the smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
