package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A TabLayout that applies a bold Gotham Rounded typeface to every tab title.
 */
public class GACustomTabLayout extends TabLayout {
    private final String FONT = "fonts/GothamRounded-Bold.ttf";
    private Context context;
    private Typeface typeface;

    public GACustomTabLayout(Context context) {
        super(context);
        this.context = context;
    }

    public GACustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public GACustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void addTab(@NonNull Tab tab) {
        super.addTab(tab);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs after the base layout on every layout pass, so tabs added at any time pick up the
        // font. The typeface is loaded from assets once and reused, so setting it again on a later
        // pass changes nothing and asks for no new layout.
        super.onLayout(changed, l, t, r, b);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        }
        // Assumes the first child is the tab strip and each tab is a ViewGroup. A different
        // hierarchy makes these casts throw ClassCastException.
        ViewGroup tabStrip = (ViewGroup) this.getChildAt(0);
        int tabCount = tabStrip.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            int tabChildCount = tabView.getChildCount();
            for (int j = 0; j < tabChildCount; j++) {
                View tabViewChild = tabView.getChildAt(j);
                if (tabViewChild instanceof AppCompatTextView) {
                    ((TextView) tabViewChild).setTypeface(typeface, Typeface.BOLD);
                }
            }
        }
    }
}
