/*
 * A TextView drawn in Gotham Rounded Bold loaded from assets. It is used for names, merchant and
 * price in the event item. Every constructor sets the font through init after super.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GAGothamRoundedBoldTextView extends TextView {
    private final String FONT = "fonts/GothamRounded-Bold.ttf";

    public GAGothamRoundedBoldTextView(Context context) {
        super(context);
        init(context);
    }

    public GAGothamRoundedBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GAGothamRoundedBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    /**
     * Loads the Typeface anew for each view; a missing asset makes createFromAsset throw a
     * RuntimeException.
     */
    private void init(Context context){
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        setTypeface(typeface);
    }

}
