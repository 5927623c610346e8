package id.co.bralerio.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The sign-in screen's slide pager (AuthActivity advances it on a timer).
 */
public class ProductKnowledgeViewPager extends GASliderViewPager {

    public ProductKnowledgeViewPager(Context context) {
        super(context);
    }

    public ProductKnowledgeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
