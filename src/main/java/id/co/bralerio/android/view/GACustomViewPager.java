package id.co.bralerio.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * MainActivity's page pager: pages change through the bottom tabs only, like GAUnswipableViewPager.
 */
public class GACustomViewPager extends GAUnswipableViewPager {

    public GACustomViewPager(Context context) {
        super(context);
    }

    public GACustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
