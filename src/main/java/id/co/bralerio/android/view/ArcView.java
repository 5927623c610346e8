/*
 * Draws one filled white pie slice whose angles and anchor come from XML attributes. At draw time
 * the start position picks an oval that may reach past the view's edges, so that its center sits
 * at the view's center, at an edge midpoint or at a corner. The slice is clipped to the view, so
 * the same view can show a full circle, a half or a quarter shape. The paint is set up in every
 * constructor before the attributes are read.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import id.co.bralerio.android.R;

public class ArcView extends View {
    /**
     * Values of the shape type attribute.
     */
    private static final int FULL_CIRCLE = 0;
    private static final int HALF_CIRCLE = 1;
    private static final int ARC = 2;
    /**
     * Values of the start position attribute, chosen in getRect.
     */
    private static final int CENTER_POSITION = 0;
    private static final int LEFT_POSITION = 1;
    private static final int RIGHT_POSITION = 2;
    private static final int TOP_POSITION = 3;
    private static final int TOP_LEFT_POSITION = 4;
    private static final int TOP_RIGHT_POSITION = 5;
    private static final int BOTTOM_POSITION = 6;
    private static final int BOTTOM_LEFT_POSITION = 7;
    private static final int BOTTOM_RIGHT_POSITION = 8;
    private Paint mPaint = new Paint();
    private int shapeType;
    private int startPosition;
    /**
     * In degrees: 0 points to the right and positive values turn clockwise, as Canvas.drawArc
     * expects; both default to 0, which draws nothing.
     */
    private int startAngle;
    private int sweepAngle;

    public ArcView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        init(context, null, 0);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        init(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttrs) {
        if (attrs != null) {
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ArcView, defStyleAttrs, 0);
            try {
                // attribute indices: shape type, start position, start angle, sweep angle
                shapeType = a.getInt(0, FULL_CIRCLE);
                startPosition = a.getInt(1, CENTER_POSITION);
                startAngle = a.getInt(2, 0);
                sweepAngle = a.getInt(3, 0);
            } finally {
                a.recycle();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // Example: LEFT_POSITION in a 100 by 80 view gives the oval (-100, 0, 100, 80), centered
        // at (0, 40); startAngle 270 with sweepAngle 180 then fills a right half-disc across the
        // view.
        RectF rect = getRect(startPosition, width, height);
        // Passing true for useCenter joins the arc's ends to the center, so the shape drawn is a
        // wedge rather than a thin arc.
        canvas.drawArc(rect, startAngle, sweepAngle, true, mPaint);
    }

    private RectF getRect(int startPosition, int width, int height) {
        RectF rect = new RectF();
        // A position value not listed here leaves the rect at all zeros, so the draw produces
        // nothing.
        switch (startPosition) {
            case CENTER_POSITION:
                rect.set(0, 0, width, height);
                break;
            case LEFT_POSITION:
                rect.set(-width, 0, width, height);
                break;
            case RIGHT_POSITION:
                rect.set(0, 0, (width * 2), height);
                break;
            case TOP_POSITION:
                rect.set(0, -height, width, height);
                break;
            case TOP_LEFT_POSITION:
                // The oval spans twice the width and height, so its center is at the top-left
                // corner and a quarter of it fills the view.
                rect.set(-width, -height, width, height);
                break;
            case TOP_RIGHT_POSITION:
                rect.set(0, -height, (width * 2), height);
                break;
            case BOTTOM_POSITION:
                // The oval's center lands on the middle of the bottom edge, so only its upper half
                // falls inside the view.
                rect.set(0, 0, width, (height * 2));
                break;
            case BOTTOM_LEFT_POSITION:
                rect.set(-width, 0, width, (height * 2));
                break;
            case BOTTOM_RIGHT_POSITION:
                rect.set(0, 0, (width * 2), (height * 2));
                break;
        }
        return rect;
    }
}
