/*
 * Restyles the query text inside a platform SearchView: it finds the inner text field by its
 * framework id name, then sets a typeface loaded from the app's assets and the app's blue color.
 * This runs once in each constructor.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SearchView;
import android.widget.TextView;

import id.co.bralerio.android.R;

public class GACustomSearchView extends SearchView {
    /**
     * A path relative to the app's assets folder, as Typeface.createFromAsset expects.
     */
    private final String FONT = "fonts/GothamRounded-MediumItalic.ttf";

    public GACustomSearchView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public GACustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        SearchView searchView = this;
        // The fully qualified "package:type/name" form lets getIdentifier take null type and
        // package; it returns 0 if no such id exists.
        int searchTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchText = (TextView) searchView.findViewById(searchTextId);
        // The typeface is read from assets again for each view that is built.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        searchText.setTypeface(typeface);
        searchText.setTextColor(getResources().getColor(R.color.ga_blue));
    }
}
