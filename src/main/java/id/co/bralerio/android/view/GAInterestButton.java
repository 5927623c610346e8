/*
 * Draws a Button that keeps its own checked flag and, while unchecked, outlines itself with a 2 dp
 * stroke in the colour given to setBorderColor. Each change of the flag or the colour calls
 * invalidate, and onDraw reads the flag, so the outline appears and disappears with the state.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

/**
 * A checkable interest chip. Its colours are set by the adapter; unchecked it also draws a border
 * in the border colour.
 */
public class GAInterestButton extends Button implements Checkable {

    private boolean checked;
    private final Paint borderPaint = new Paint();

    public GAInterestButton(Context context) {
        this(context, null);
    }

    public GAInterestButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2 dp in pixels: at density 1.5 the stroke is 3 px wide.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background and text are drawn first, so the border lies on top of them.
        super.onDraw(canvas);
        if (!checked) {
            // A stroke is centred on its path, so insetting by half its width keeps it inside the
            // view: with a 3 px stroke the rectangle starts at 1.5 and the line covers 0 to 3 on
            // the left.
            float inset = borderPaint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
        }
    }
}
