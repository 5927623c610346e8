/*
 * A CheckedTextView whose label uses Gotham Rounded Medium from the app's assets. Each constructor
 * calls init after super, so the check mark keeps its normal behaviour and only the typeface
 * changes.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

public class GAGothamRoundedMediumCheckedTextView extends CheckedTextView {
    private final String FONT = "fonts/GothamRounded-Medium.ttf";

    public GAGothamRoundedMediumCheckedTextView(Context context) {
        super(context);
        init(context);
    }

    public GAGothamRoundedMediumCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GAGothamRoundedMediumCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * A fresh Typeface per instance; createFromAsset throws a RuntimeException if the asset is
     * missing.
     */
    private void init(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT);

        setTypeface(typeface);
    }
}
