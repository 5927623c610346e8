/*
 * Backs a list of country codes with one row per entry and no extra rows, so adapter positions map
 * directly onto list indexes. Entries are appended through the add methods and dropped by clear,
 * and the owner must call notifyDataSetChanged itself.
 */
package id.co.bralerio.android.location;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.CountryCode;
import id.co.bralerio.android.view.GAGothamRoundedMediumTextView;

import java.util.ArrayList;
import java.util.List;

public class CountryAdapter extends BaseAdapter {

    private Context context;
    private List<CountryCode> countryCodes;

    public CountryAdapter(Context context) {
        this.context = context;
    }

    public void addCountry(CountryCode code) {
        if (this.countryCodes == null)
            countryCodes = new ArrayList<>();

        this.countryCodes.add(code);
    }

    public void addCountrys(List<CountryCode> countryCodes) {
        if (this.countryCodes == null)
            this.countryCodes = new ArrayList<>();

        this.countryCodes.addAll(countryCodes);
    }

    public void clear() {
        countryCodes = new ArrayList<CountryCode>();
    }

    @Override
    public int getCount() {

        // There is no header row here, so a null or empty list gives 0 rows and the list shows
        // nothing.
        int count = 0;

        if (countryCodes != null && !countryCodes.isEmpty()) {
            count += countryCodes.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // The position maps straight to the list index; only a null or empty list yields null.
        if (countryCodes == null || countryCodes.isEmpty()) return null;
        return countryCodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return onCreateCountry(convertView, position);
    }

    private View onCreateCountry(View convertView, int position) {
        if (convertView == null) {
            // Uses the same row layout as the city and province adapters and fills its
            // country_name text with the country's display name.
            convertView = View.inflate(context, R.layout.view_country_item, null);
        }

        GAGothamRoundedMediumTextView countryName = (GAGothamRoundedMediumTextView) convertView.findViewById(R.id.country_name);
        countryName.setText(countryCodes.get(position).getCountryName());

        return convertView;
    }
}
