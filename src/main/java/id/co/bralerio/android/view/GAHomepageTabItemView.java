package id.co.bralerio.android.view;

import android.content.Context;
import android.util.AttributeSet;

import id.co.bralerio.android.MainActivity;

/**
 * A HomeTabItemView that belongs to MainActivity's bottom tab strip: on a check change it reports
 * to MainActivity, which may return the pager position to move to.
 */
public class GAHomepageTabItemView extends HomeTabItemView {

    private MainActivity mainActivity;

    public GAHomepageTabItemView(Context context) {
        super(context);
    }

    public GAHomepageTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GAHomepageTabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (mainActivity != null) {
            int checkedTabItemPos = mainActivity.onCheckedChanged(this, checked);
            if (checkedTabItemPos > -1) {
                mainActivity.movePagerToTabItemPosition(checkedTabItemPos);
            }
        }
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
