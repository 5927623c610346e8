/*
 * A text view in the rounded bold style that draws a red horizontal line across its full width at
 * mid-height, on top of the normal text rendering.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import id.co.bralerio.android.R;

public class GARedStrikethroughTextview extends GAGothamRoundedBoldTextView {

    public GARedStrikethroughTextview(Context context) {
        super(context);
    }

    public GARedStrikethroughTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GARedStrikethroughTextview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(getResources().getColor(R.color.ga_red));
        p.setStyle(Paint.Style.FILL);
        p.setStrikeThruText(true);
        p.setStrokeWidth(3);
        // setFlags replaces the whole flag set, so anti-aliasing is the only flag left on the
        // paint; drawLine does not use the strike-through flag in any case.
        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Text is drawn first so that the line that follows lies over it.
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        // For a 100x40 view the line runs from (0,20) to (100,20), 3 pixels thick.
        canvas.drawLine(0, height/2, width, height/2, p);
    }
}
