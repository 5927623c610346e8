/*
 * A Button that draws its label in the Gotham Rounded Bold font from the app's assets. Each of its
 * three constructors calls init right after super, so XML-inflated and code-created buttons look
 * the same.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class GAGothamRoundedBoldButton extends Button {
    private final String FONT = "fonts/GothamRounded-Bold.ttf";

    public GAGothamRoundedBoldButton(Context context) {
        super(context);
        init(context);
    }

    public GAGothamRoundedBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GAGothamRoundedBoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Builds a new Typeface on every construction; createFromAsset throws a RuntimeException if
     * the asset is missing.
     */
    private void init(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        setTypeface(typeface);
    }
}
