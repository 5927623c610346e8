/*
 * Shows two fixed sort labels in a spinner. The collapsed spinner uses one layout that only shows
 * the label. Drop-down rows are checked text items, and the row whose position equals
 * selectedPosition is the checked one. Row 0 uses one drop-down layout and every later row uses
 * another, chosen through getItemViewType. Callers identify rows by position, since no item
 * objects or ids are exposed.
 */
package id.co.bralerio.android.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.SpinnerAdapter;

import id.co.bralerio.android.R;
import id.co.bralerio.android.http.GAJsonRequest;

@Deprecated
public class GASortSpinnerDialogAdapter extends BaseAdapter implements SpinnerAdapter {

    private static final int VIEW_TYPE_IN_POSITION = 0;
    private static final int VIEW_TYPE_LAST_POSITION = 1;

    private Context context;
    private static final String[] SORT_TYPES = {"Highest to lowest rating", "Lowest to highest rating"};
    private static final int[] VIEW_TYPES = new int[]{VIEW_TYPE_IN_POSITION, VIEW_TYPE_LAST_POSITION};
    /**
     * Index of the sort entry to show as checked. It starts at 0 and is changed only through
     * setSelectedPosition.
     */
    private int selectedPosition;
    private GAJsonRequest request;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getViewTypeCount() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? 1 : VIEW_TYPES.length;
    }

    @Override
    public int getItemViewType(int position) {
        // With two sort entries, position 0 is the in-position row and position 1, the last one,
        // gets the other type.
        return position < 1 ? VIEW_TYPE_IN_POSITION : VIEW_TYPE_LAST_POSITION;
    }

    public GASortSpinnerDialogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return SORT_TYPES.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A recycled view is reused as it is and only its label is rewritten, so the inflated
        // layout must hold a textView of this custom type.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_sort_spinner_selected_item, null);
        }
        GAGothamRoundedMediumTextView textView = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.textView);
        textView.setText(SORT_TYPES[position]);
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // getItemViewType only returns the two constants, so one of the first two branches is
        // always taken.
        return viewType == VIEW_TYPE_IN_POSITION ? getInPositionView(convertView, position)
                : viewType == VIEW_TYPE_LAST_POSITION ? getLastPositionView(convertView, position)
                : null;
    }

    private View getInPositionView(View v, int position) {
        if (v == null) {
            v = View.inflate(context, R.layout.view_in_position_sort_item, null);
        }

        CheckedTextView textView = (CheckedTextView) v.findViewById(R.id.text);
        textView.setText(SORT_TYPES[position]);
        // Both states are set because a recycled row may still be checked from an earlier
        // position. For example, with selectedPosition 1, row 0 is unchecked and row 1 is checked.
        if (position == selectedPosition) {
            textView.setChecked(true);
        } else {
            textView.setChecked(false);
        }
        return v;
    }

    /**
     * Works like getInPositionView but inflates the layout used for the final row.
     */
    private View getLastPositionView(View v, int position) {
        if (v == null) {
            v = View.inflate(context, R.layout.view_last_position_sort_item_dialog, null);
        }

        CheckedTextView textView = (CheckedTextView) v.findViewById(R.id.text);
        textView.setText(SORT_TYPES[position]);
        if (position == selectedPosition) {
            textView.setChecked(true);
        } else {
            textView.setChecked(false);
        }
        return v;
    }

}
