/*
 * A spinner adapter that offers two fixed sort orders by rating. getView builds the label of the
 * closed spinner. getDropDownView picks one drop-down layout for the first row and another for the
 * last row, and checks the row equal to selectedPosition. Callers keep selectedPosition in step
 * with the spinner through setSelectedPosition, because the adapter never changes it.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;

import id.co.bralerio.android.R;
import id.co.bralerio.android.http.GAJsonRequest;

public class GASortSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private static final String[] SORT_TYPES = {"Highest to lowest rating", "Lowest to highest rating"};
    private static final int VIEW_TYPE_IN_POSITION = 0;
    private static final int VIEW_TYPE_LAST_POSITION = 1;
    /**
     * Its length of 2 is the view-type count reported below API level 22.
     */
    private static final int[] VIEW_TYPES = {VIEW_TYPE_IN_POSITION, VIEW_TYPE_LAST_POSITION};
    private final String FONT = "fonts/GothamRounded-Medium.ttf";
    private Context context;
    /**
     * Defaults to 0, so the first sort order shows as checked until a position is set.
     */
    private int selectedPosition;
    private GAJsonRequest request;

    public GASortSpinnerAdapter(Context context) {
        this.context = context;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getViewTypeCount() {
        // From API level 22 a single view type is reported; below that, one type per entry of
        // VIEW_TYPES.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
            return 1;
        }
        return VIEW_TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        // With two entries, position 0 maps to the in-position type, and position 1 or any higher
        // position maps to the last-position type.
        if(position < VIEW_TYPE_LAST_POSITION){
            return VIEW_TYPE_IN_POSITION;
        }else{
            return VIEW_TYPE_LAST_POSITION;
        }
    }

    @Override
    public int getCount() {
        return SORT_TYPES.length;
    }

    @Override
    public Object getItem(int position) {
        // Rows are identified only by position; no item object or id is supplied.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is reused when one is passed in; otherwise the selected-item layout is
        // inflated.
        if (view == null) {
            view = View.inflate(context, R.layout.view_sort_spinner_selected_item, null);
        }

        GAGothamRoundedMediumTextView selectedItem = (GAGothamRoundedMediumTextView) view.findViewById(R.id.textView);
        selectedItem.setText(SORT_TYPES[position]);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Stays null only for a view type that matches neither constant, which getItemViewType
        // never returns.
        View view = null;
        int viewType = getItemViewType(position);

        if(viewType == VIEW_TYPE_IN_POSITION){
            view = getInPositionView(convertView, position);
        }else if(viewType == VIEW_TYPE_LAST_POSITION){
            view = getLastPositionView(convertView, position);
        }
        return view;
    }

    private View getInPositionView(View view, int position) {
        if (view == null) {
            view = View.inflate(context, R.layout.view_in_position_sort_item, null);
        }

        CheckedTextView text = (CheckedTextView) view.findViewById(R.id.text);
        // The typeface is loaded from assets again on every call.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        text.setTypeface(typeface);
        text.setText(SORT_TYPES[position]);

        // Both states are set explicitly because a recycled view may still carry the checked state
        // of an earlier row.
        if(position == selectedPosition) {
            text.setChecked(true);
        } else {
            text.setChecked(false);
        }

        return view;
    }

    private View getLastPositionView(View view, int position) {
        if (view == null) {
            // Same steps as the in-position path, but with the last-position layout.
            view = View.inflate(context, R.layout.view_last_position_sort_item, null);
        }

        CheckedTextView text = (CheckedTextView) view.findViewById(R.id.text);
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), FONT);
        text.setTypeface(typeface);
        text.setText(SORT_TYPES[position]);

        if(position == selectedPosition) {
            text.setChecked(true);
        } else {
            text.setChecked(false);
        }

        return view;
    }
}
