/*
 * An AutoCompleteTextView whose input text uses Gotham Rounded Medium from the app's assets. Each
 * of the three constructors calls init after super, so the font applies however the field is
 * created. Suggestion rows come from their adapter's own views, not this one.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class GAGothamRoundedMediumAutoCompleteTextView extends AutoCompleteTextView {
    private final String FONT = "fonts/GothamRounded-Medium.ttf";

    public GAGothamRoundedMediumAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }

    public GAGothamRoundedMediumAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GAGothamRoundedMediumAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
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
