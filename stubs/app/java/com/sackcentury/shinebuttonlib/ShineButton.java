// Stand-in for ShineButton (com.sackcentury:shinebuttonlib), which is not served here: a checkable
// heart button. A tap toggles it before the click listener runs, as the library does; checked is
// drawn red, unchecked grey, and showAnim() plays a short bounce (with a flash when enabled).
package com.sackcentury.shinebuttonlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShineButton extends ImageView {

    private boolean checked;
    private boolean flashing;

    public ShineButton(Context context) {
        this(context, null);
    }

    public ShineButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        setColorFilter(checked ? Color.RED : Color.GRAY);
    }

    public void enableFlashing(boolean flashing) {
        this.flashing = flashing;
    }

    public void showAnim() {
        setAlpha(flashing ? 0.3f : 1f);
        setScaleX(1.3f);
        setScaleY(1.3f);
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300).start();
    }

    @Override
    public boolean performClick() {
        setChecked(!checked);
        if (checked) {
            showAnim();
        }
        return super.performClick();
    }
}
