package id.co.bralerio.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A pager of slides (images) shown with a CircleIndicator.
 */
public class GASliderViewPager extends ViewPager {

    public GASliderViewPager(Context context) {
        super(context);
    }

    public GASliderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
