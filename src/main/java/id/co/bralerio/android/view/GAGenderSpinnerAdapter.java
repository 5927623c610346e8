package id.co.bralerio.android.view;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The two genders for a Spinner. The position is the value: 0 male, 1 female.
 */
public class GAGenderSpinnerAdapter extends ArrayAdapter<String> {

    public GAGenderSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item, new String[]{"Male", "Female"});
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
