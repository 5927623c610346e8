/*
 * A checkable tab label for the home screen. Checking it switches the text between a grey and a
 * white colour and adds state_checked to the drawable state, so the selector background can react.
 * Its position, label and starting checked state come from XML attributes. After setFragment, each
 * change is reported to the HomeFragment, and when the fragment returns a position of 0 or more
 * the pager is moved there. Clicking only checks a tab and never unchecks it.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import id.co.bralerio.android.R;
import id.co.bralerio.android.home.HomeFragment;

public class HomeTabItemView extends FrameLayout implements Checkable {

    private GAGothamRoundedMediumTextView textView;
    private boolean checked;
    private static final int[] CheckedStateSet = {android.R.attr.state_checked};
    private int normalColor;
    private int checkedColor;
    /**
     * -1 means no position was given in XML.
     */
    private int tabItemPosition = -1;
    private HomeFragment fragment;

    public HomeTabItemView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public HomeTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HomeTabItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        // This runs onCreateDrawableState again so the background selector picks up the new
        // checked value.
        refreshDrawableState();
        if (!checked) {
            textView.setTextColor(normalColor);
        } else {
            textView.setTextColor(checkedColor);
        }

        if (fragment != null) {
            // The fragment gets this tab and its new state. A result below 0 means the pager stays
            // where it is.
            int checkedTabItemPos = fragment.onCheckedChanged(this, this.checked);
            if (checkedTabItemPos > -1) {
                fragment.movePagerToTabItemPosition(checkedTabItemPos);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public boolean performClick() {
        // Like a radio button, a click on a tab that is already checked leaves it checked.
        if (!isChecked()) {
            toggle();
        }

        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room to add state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        View.inflate(context, R.layout.view_home_tab_item, this);
        setClickable(true);
        setBackgroundResource(R.drawable.home_tab_item_selector);

        textView = findViewById(R.id.text);
        normalColor = ContextCompat.getColor(context, R.color.ga_grey1);
        checkedColor = ContextCompat.getColor(context, android.R.color.white);

        String text = null;
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.HomeTabItemView, defStyle, 0);
            try {
                // Attributes are read by index in the order of the HomeTabItemView styleable.
                // Index 0 is the position, 1 is the label and 2 is the checked state. Recycling in
                // finally releases the TypedArray even if a read fails.
                tabItemPosition = a.getInt(0, -1);
                text = a.getString(1);
                checked = a.getBoolean(2, false);
            } finally {
                a.recycle();
            }
        }

        if (fragment != null) {
            int checkedTabItemPos = fragment.onCheckedChanged(this, checked);
            if (checkedTabItemPos > -1) {
                fragment.movePagerToTabItemPosition(checkedTabItemPos);
            }
        }

        // The text stays null when the view is built without attrs.
        textView.setText(text);
        if (!checked) {
            textView.setTextColor(normalColor);
        } else {
            textView.setTextColor(checkedColor);
        }
        // Makes the starting checked value from XML show in the background as well as in the text
        // colour.
        refreshDrawableState();

    }

    public void setFragment(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public int getTabItemPosition() {
        return tabItemPosition;
    }

}
