// Stand-in for CircleIndicator (me.relex:circleindicator), which is not served here: one dot per
// page of a ViewPager, the current page's dot drawn white and the others grey.
package me.relex.circleindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class CircleIndicator extends LinearLayout {

    private ViewPager viewPager;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    /**
     * Only LinearLayout reads attrs, so the library's own size and drawable attributes are
     * ignored.
     */
    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        // The library draws no dots for a pager without an adapter, where this stub throws.
        if (viewPager.getAdapter() == null) {
            throw new IllegalArgumentException("the ViewPager has no adapter");
        }
        this.viewPager = viewPager;
        removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(dot, params);
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showSelected(position);
            }
        });
        showSelected(viewPager.getCurrentItem());
    }

    private void showSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(i == position ? Color.WHITE : Color.GRAY);
            getChildAt(i).setBackground(circle);
        }
    }
}
