// Stand-in for the loading-spinner library view im.amomo.loading.LoadingIndicatorView: a view that
// draws a turning arc while it is shown (40dp when its size is wrap_content).
package im.amomo.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

public class LoadingIndicatorView extends View {

    private static final int DEFAULT_SIZE_DP = 40;
    private static final int COLOR = 0xFF2196F3;
    /** One turn takes this long. */
    private static final long TURN_MS = 1000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(COLOR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.min(w, h);
        float stroke = Math.max(2f, size / 10f);
        mPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (w - size) / 2f + stroke / 2;
        float top = getPaddingTop() + (h - size) / 2f + stroke / 2;
        mArcBounds.set(left, top, left + size - stroke, top + size - stroke);
        float start = (AnimationUtils.currentAnimationTimeMillis() % TURN_MS) * 360f / TURN_MS;
        canvas.drawArc(mArcBounds, start, 270f, false, mPaint);
        // Keeps turning while drawn; a hidden (GONE / INVISIBLE) view is not drawn, so it stops.
        postInvalidateOnAnimation();
    }
}
