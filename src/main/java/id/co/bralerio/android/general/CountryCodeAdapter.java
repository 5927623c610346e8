package id.co.bralerio.android.general;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.CountryCode;
import id.co.bralerio.android.location.CountryAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The country list of CountryAdapter as a Spinner adapter for the phone country code: the text is
 * drawn in the given colour and an item is the country's id.
 */
public class CountryCodeAdapter extends CountryAdapter {

    private final int textColor;

    public CountryCodeAdapter(Context context, int textColor) {
        super(context);
        this.textColor = textColor;
    }

    public void addCountryCodes(List<CountryCode> countryCodes) {
        addCountrys(countryCodes);
    }

    public List<CountryCode> getCountryCodes() {
        List<CountryCode> countryCodes = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            countryCodes.add((CountryCode) super.getItem(i));
        }
        return countryCodes;
    }

    @Override
    public Object getItem(int position) {
        return ((CountryCode) super.getItem(position)).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.country_name)).setTextColor(textColor);
        return view;
    }
}
