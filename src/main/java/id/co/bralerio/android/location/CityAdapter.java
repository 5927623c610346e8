/*
 * Backs a list of cities with one extra leading row labelled "All Cities", so every adapter
 * position is one ahead of its index in the city list. Cities are appended through the add methods
 * and dropped by clear, and the owner must call notifyDataSetChanged afterwards because none of
 * these methods do. getCount, getItem and the row view builder all apply the same one-row offset.
 */
package id.co.bralerio.android.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.City;
import id.co.bralerio.android.view.GAGothamRoundedMediumTextView;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends BaseAdapter {

    /**
     * Fixed label for row 0, shown even when no cities are loaded.
     */
    private static final String ALL_CITIES = "All Cities";

    private Context context;

    private List<City> cities;

    public CityAdapter(Context context) {
        this.context = context;
    }

    public void addCity(City city) {
        if (this.cities == null)
            cities = new ArrayList<>();

        this.cities.add(city);
    }

    public void addCities(List<City> cities) {
        if (this.cities == null)
            this.cities = new ArrayList<>();

        this.cities.addAll(cities);
    }

    public void clear() {
        cities = new ArrayList<City>();
    }

    @Override
    public int getCount() {

        // Starts at 1 for the "All Cities" row, so a null or empty list still yields one row, and
        // three cities give 4.
        int count = 1;

        if (cities != null && !cities.isEmpty()) {
            count += cities.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        // Row 0 maps to no city and row p maps to cities[p-1]; with three cities, position 3 gives
        // cities[2], while position 4 or an empty list gives null instead of throwing.
        if (position == 0) return null;
        else if (cities == null || cities.isEmpty()) return null;
        else if ((position - 1) < cities.size())
            return cities.get(position - 1);
        else return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return onCreateCity(convertView, position);
    }

    private View onCreateCity(View convertView, int position) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_country_item, null);
        }

        GAGothamRoundedMediumTextView cityName = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.country_name);

        if (position == 0) {
            cityName.setText(ALL_CITIES);
        } else {
            //minus 1 because position 0 is the "All Cities" row
            cityName.setText(cities.get(position - 1).getName());
        }

        return convertView;
    }
}
