/*
 * Backs a list of provinces. When the list is null or empty, it shows a single "not found" row
 * instead of nothing. The view type decides which of two layouts a row gets, and getItem, getView
 * and getItemViewType all share the same rule for when a position holds content. The owner appends
 * through the add methods or clears, and then calls notifyDataSetChanged.
 */
package id.co.bralerio.android.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Province;
import id.co.bralerio.android.view.GAGothamRoundedMediumTextView;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_NOT_FOUND = 0;
    private static final int VIEW_TYPE_CONTENT = 1;
    /**
     * Its length is reported as the view type count, so the ListView keeps a separate recycle pool
     * for each layout and never hands a not-found row to the province builder.
     */
    private static final int[] VIEW_TYPES = new int[]{
            VIEW_TYPE_NOT_FOUND,
            VIEW_TYPE_CONTENT
    };

    private Context context;
    private List<Province> provinces;

    public ProvinceAdapter(Context context) {
        this.context = context;
    }

    public void addProvince(Province province) {
        if (this.provinces == null)
            provinces = new ArrayList<>();

        this.provinces.add(province);
    }

    public void addProvinces(List<Province> provinces) {
        if (this.provinces == null)
            this.provinces = new ArrayList<>();

        this.provinces.addAll(provinces);
    }

    public void clear() {
        provinces = new ArrayList<>();
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPES.length;
    }

    @Override
    public int getCount() {

        int count = 0;

        if (provinces != null && !provinces.isEmpty()) {
            count += provinces.size();
        } else {
            // The extra row is the not-found message: an empty list gives 1 row, and three
            // provinces give 3.
            count++;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        // The not-found row yields null, which the province list passes to the activity, where it
        // is ignored.
        return getItemViewType(position) == VIEW_TYPE_CONTENT && provinces != null && !provinces.isEmpty() && position < provinces.size() ? provinces.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 provinces, positions 0 to 2 are content; with none, position 0 is the not-found
        // row.
        return provinces != null && !provinces.isEmpty() && position < provinces.size() ? VIEW_TYPE_CONTENT : VIEW_TYPE_NOT_FOUND;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        return getItemViewType(position) == VIEW_TYPE_CONTENT ? onCreateProvince(convertView, position) : onCreateNotFoundProvince(convertView);
    }

    private View onCreateProvince(View convertView, int position) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_country_item, null);
        }

        GAGothamRoundedMediumTextView provinceName = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.country_name);
        provinceName.setText(provinces.get(position).getName());

        return convertView;
    }

    private View onCreateNotFoundProvince(View convertView) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_data_not_found, null);
        }

        TextView tvNotFound = (TextView) convertView.findViewById(R.id.not_found_textView);
        // The message text comes from string resources, and a recycled convertView of this view
        // type already has the not-found layout.
        tvNotFound.setText(context.getResources().getString(R.string.goo_no_result));

        return convertView;
    }

}
