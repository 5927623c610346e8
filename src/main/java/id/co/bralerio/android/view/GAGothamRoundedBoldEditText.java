/*
 * An EditText whose typed and hint text use Gotham Rounded Bold from the app's assets. Every
 * constructor calls init after super, so the font applies however the field is created.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class GAGothamRoundedBoldEditText extends EditText {

    private final String FONT = "fonts/GothamRounded-Bold.ttf";

    public GAGothamRoundedBoldEditText(Context context) {
        super(context);
        init(context);
    }

    public GAGothamRoundedBoldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GAGothamRoundedBoldEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Each instance loads its own Typeface; a missing asset makes createFromAsset throw a
     * RuntimeException.
     */
    private void init(Context context) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        setTypeface(typeface);
    }

}
