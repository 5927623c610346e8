/*
 * A TextView fixed to the Gotham Rounded Light Italic asset font. All three constructors call init
 * after super, so the face is set whether the view comes from XML or code.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class GAGothamRoundedLightItalicTextView extends TextView {
    private final String FONT = "fonts/GothamRounded-LightItalic.ttf";

    public GAGothamRoundedLightItalicTextView(Context context) {
        super(context);
        init(context);
    }

    public GAGothamRoundedLightItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GAGothamRoundedLightItalicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * A new Typeface is created per instance; createFromAsset throws a RuntimeException if the
     * asset path is absent.
     */
    private void init(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT);

        setTypeface(typeface);
    }
}
