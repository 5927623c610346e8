/*
 * A TextView drawn in the Gotham Rounded Book asset font. Each constructor calls init after super,
 * so XML-inflated and code-built views share the face.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GAGothamRoundedBookTextView extends TextView {
    private final String FONT = "fonts/GothamRounded-Book.ttf";

    public GAGothamRoundedBookTextView(Context context) {
        super(context);
        init(context);
    }

    public GAGothamRoundedBookTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GAGothamRoundedBookTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Each view creates its own Typeface; createFromAsset throws a RuntimeException when the asset
     * is missing.
     */
    private void init(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT);

        setTypeface(typeface);
    }
}
