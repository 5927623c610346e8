/*
 * Hosts a three-step location picker in one container: a country list, then a province list, then
 * a city list. Each pick callback stores the choice and replaces the current fragment, adding the
 * change to the back stack so that going back returns to the previous list. Picking a city ends
 * the flow: the picks are written as strings into the result Intent, and the activity finishes
 * with RESULT_OK. The fragments call getLastBestLocation and setTitleName, so they assume this
 * activity as their host.
 */
package id.co.bralerio.android.location;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.City;
import id.co.bralerio.android.data.CountryCode;
import id.co.bralerio.android.data.Province;
import id.co.bralerio.android.view.GAGothamRoundedBoldTextView;

public class LocationActivity extends GABasicActivity
        implements CountryListFragment.OnFragmentInteractionListener,
        ProvinceListFragment.OnFragmentInteractionListener,
        CityListFragment.OnFragmentInteractionListener {

    /**
     * Titles for the country, province and city steps, in that order; the province and city
     * fragments use indexes 1 and 2.
     */
    public final static String TITLE_NAME[] = {"CHOOSE COUNTRY", "CHOOSE PROVINCE", "CHOOSE CITY"};
    /**
     * picked data REFERENCE
     */
    private CountryCode pickedCountry;
    private Province pickedProvince;
    private City pickedCity;
    private GAGothamRoundedBoldTextView titleTextView;
    private ImageButton backButton;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setTitleName(String newName) {
        titleTextView.setText(newName);
    }

    public ImageView getBackButton() {
        return backButton;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        titleTextView = (GAGothamRoundedBoldTextView) findViewById(R.id.title_textView);
        backButton = (ImageButton) findViewById(R.id.back_btn);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the on-screen back arrow through the same handling as the system back key,
                // which pops back to the previous list.
                onBackPressed();
            }
        });

        // Only this first list is added without the back stack, so going back from it leaves the
        // activity.
        getSupportFragmentManager().beginTransaction().add(R.id.container, CountryListFragment.newInstance()).commit();
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        super.onConnected(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCountryPicked(CountryCode code) {
        // A null country is ignored, and the current list stays on screen.
        if (code != null) {
            pickedCountry = code;
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_left, android.R.anim.fade_out)
                    .replace(R.id.container, ProvinceListFragment.newInstance(code.getCountryCode()))
                    .addToBackStack(null)
                    .commit();

        }
    }

    @Override
    public void onProvincePicked(Province province) {
        // A null province is ignored; the province list sends null when its not-found row is
        // tapped.
        if (province != null) {
            pickedProvince = province;
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_left, android.R.anim.fade_out)
                    .replace(R.id.container, CityListFragment.newInstance(province.getId()))
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onCityPicked(City city) {
        // Here null means "All Cities" and is passed on, unlike the null checks for country and
        // province.
        pickedCity = city;
        onPickLocationSuccess();
        finish();
    }

    private void onPickLocationSuccess() {
        Intent i = new Intent();
        setResult(RESULT_OK, i);
        // pickedCountry must already be set. This holds because the city list can only be reached
        // after a country is picked.
        i.putExtra("country", pickedCountry.toString());
        if (pickedProvince != null) i.putExtra("province", pickedProvince.toString());
        if (pickedCity != null) i.putExtra("city", pickedCity.toString());
    }
}
