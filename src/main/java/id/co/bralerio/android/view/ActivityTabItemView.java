/*
 * Provides a checkable tab cell: a frame holding one text view whose color and drawable state
 * follow the checked flag. Checking adds state_checked to the drawable state, so the selector
 * background can show it, and switches the text from grey to white. When a fragment is attached,
 * each change of the checked state is reported to it, and if it returns a position the fragment
 * moves its pager there. A click only checks the tab and never unchecks it.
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
import id.co.bralerio.android.activity.ActivityFragment;

public class ActivityTabItemView extends FrameLayout implements Checkable {
    /**
     * Merged into the drawable state while checked so that the background selector can match
     * state_checked.
     */
    private static final int[] CheckedStateSet = {android.R.attr.state_checked};
    private GAGothamRoundedMediumTextView textView;
    private boolean checked;
    private int normalColor;
    private int checkedColor;
    private ActivityFragment fragment;
    /**
     * Stays -1 unless the layout attributes give a position.
     */
    private int tabItemPosition = -1;

    @Override
    public void setChecked(boolean b) {
        checked = b;
        // Makes the view rebuild its drawable state through onCreateDrawableState, so the
        // background follows the new value.
        refreshDrawableState();
        if (!b) {
            textView.setTextColor(normalColor);
        } else {
            textView.setTextColor(checkedColor);
        }
        if (fragment != null) {
            // The fragment answers with a tab position to show; a value below zero means the pager
            // stays where it is.
            int checkedTabItemPos = fragment.onCheckedChanged(this, checked);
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
        // A click on an already checked tab leaves it checked, so the tabs behave like radio
        // buttons; unchecking happens only through setChecked or toggle.
        if (!isChecked()) {
            toggle();
        }
        return super.performClick();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the state that may be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            mergeDrawableStates(drawableState, CheckedStateSet);
        }
        return drawableState;
    }

    public ActivityTabItemView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ActivityTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ActivityTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttrs) {
        View.inflate(context, R.layout.view_activity_tab_item, this);
        // Makes the frame receive clicks, which reach performClick and check the tab.
        setClickable(true);
        setBackgroundResource(R.drawable.activity_tab_item_selector);
        textView = (GAGothamRoundedMediumTextView) findViewById(R.id.text);

        normalColor = ContextCompat.getColor(context, R.color.ga_grey1);
        checkedColor = ContextCompat.getColor(context, android.R.color.white);

        String text = null;
        if (attrs != null) {
            // The typed array is recycled in finally so it is returned even if reading an
            // attribute throws.
            final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ActivityTabItemView, defStyleAttrs, 0);
            try {
                // attribute indices: tab item position, text, checked
                tabItemPosition = a.getInt(0, -1);
                text = a.getString(1);
                checked = a.getBoolean(2, false);
            } finally {
                a.recycle();
            }
        }
        // Without attributes the text is null, so the label is empty.
        textView.setText(text);
        if (fragment != null) {
            int checkedTabItemPos = fragment.onCheckedChanged(this, checked);
            if (checkedTabItemPos > -1) {
                fragment.movePagerToTabItemPosition(checkedTabItemPos);
            }
        }
        textView.setText(text);
        // The checked value from the attributes is applied to the text color directly rather than
        // through setChecked.
        if (!checked) {
            textView.setTextColor(normalColor);
        } else {
            textView.setTextColor(checkedColor);
        }
        // Refreshes the drawable state so the background matches the checked value read from the
        // attributes.
        refreshDrawableState();
    }

    public void setFragment(ActivityFragment fragment) {
        this.fragment = fragment;
    }

    public int getTabItemPosition() {
        return tabItemPosition;
    }
}
