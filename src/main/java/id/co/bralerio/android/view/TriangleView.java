/*
 * Fills a right triangle with anti-aliased paint. The corners are the top-left, the bottom-left
 * and the middle of the bottom edge, so a 100 by 40 view draws (0,0), (0,40) and (50,40). The
 * colour starts from a resource and can be replaced with setTriangleColor.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import id.co.bralerio.android.R;

public class TriangleView extends View {

    private Paint mPaint;

    public TriangleView(Context context) {
        super(context);
        // Each constructor builds the same paint. Anti-aliasing smooths the slanted edge.
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.ga_blue));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.ga_blue));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        mPaint.setColor(ContextCompat.getColor(context, R.color.ga_blue));
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
    }

    public void setTriangleColor(int color){
        mPaint.setColor(color);
        // invalidate schedules onDraw so the new colour appears.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        Path topPath = new Path();
        // The path is left open, and the default fill style of a new Paint fills it as if it were
        // closed.
        topPath.moveTo(0, 0);
        topPath.lineTo(0, h);
        // Integer division rounds down, so a width of 101 puts the corner at x 50.
        topPath.lineTo((w / 2), h);
        canvas.drawPath(topPath, mPaint);
    }
}
