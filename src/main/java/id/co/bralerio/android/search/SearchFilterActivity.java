/*
 * Lets the user pick search filters (category, age group, interest and location) and returns them
 * to the calling screen as intent extras. onCreate sets up three grids, then loads categories and
 * interests through GAMasterDataStorage listeners, while the age groups are built in place.
 * Location is chosen in LocationActivity. onActivityResult stores its id, title and type in
 * fields, and the apply button copies those fields into the result. Reset clears the adapter
 * selections and the location fields, and back returns RESULT_CANCELED.
 */
package id.co.bralerio.android.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Age;
import id.co.bralerio.android.data.Category;
import id.co.bralerio.android.data.City;
import id.co.bralerio.android.data.Interest;
import id.co.bralerio.android.data.Province;
import id.co.bralerio.android.location.LocationActivity;
import id.co.bralerio.android.storage.GAMasterDataStorage;
import id.co.bralerio.android.view.GAGothamRoundedBoldButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFilterActivity extends GABasicActivity {
    /**
     * Request code for the location picker; onActivityResult handles only results that carry this
     * code.
     */
    private static final int FILTER_LOCATION_REQUEST_CODE = 3;
    /**
     * Extra keys read from the location result: the country extra is used as a plain name string,
     * while the province and city extras are parsed as JSON text.
     */
    private static final String RESULT_COUNTRY = "country";
    private static final String RESULT_PROVINCE = "province";
    private static final String RESULT_CITY = "city";

    private ImageButton buttonBack;
    private GAGothamRoundedBoldButton buttonReset;
    private GAGothamRoundedBoldButton buttonApply;
    private ProgressBar progressBar;
    private RecyclerView categoryRecyclerView;
    private RecyclerView ageRecyclerView;
    private RecyclerView interestRecyclerView;
    private CategoryListAdapter categoryAdapter;
    private AgeListAdapter ageAdapter;
    private InterestListAdapter interestAdapter;

    private GAMasterDataStorage storageCategory;
    private GAMasterDataStorage storageInterest;

    private View selectLocation;
    private TextView textViewSelectLocation;

    /**
     * Both outcomes hide the progress bar and reveal the category grid, so the grid does not stay
     * hidden after a failed load.
     */
    private GAMasterDataStorage.LoadDataListener<Category> getCategoryListener = new GAMasterDataStorage.LoadDataListener<Category>() {
        @Override
        public void onLoadFailed(Exception err) {
            err.printStackTrace();
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (categoryRecyclerView != null) {
                categoryRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDataLoaded(List<Category> data) {

            // Clearing first makes each delivery replace earlier items instead of appending to
            // them; a null or empty list leaves the grid empty.
            categoryAdapter.clear();

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (categoryRecyclerView != null) {
                categoryRecyclerView.setVisibility(View.VISIBLE);
            }

            if (data != null && !data.isEmpty()) {
                if (categoryAdapter != null) {
                    progressBar.setVisibility(View.GONE);
                    categoryAdapter.addItems(data);
                }
            }
            categoryAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Handles interest loading the same way the category listener handles categories, but for the
     * interest grid and adapter.
     */
    private GAMasterDataStorage.LoadDataListener<Interest> getInterestListener = new GAMasterDataStorage.LoadDataListener<Interest>() {
        @Override
        public void onLoadFailed(Exception err) {
            err.printStackTrace();
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (interestRecyclerView != null) {
                interestRecyclerView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onDataLoaded(List<Interest> data) {

            interestAdapter.clear();

            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (interestRecyclerView != null) {
                interestRecyclerView.setVisibility(View.VISIBLE);
            }

            if (data != null && !data.isEmpty()) {
                if (interestAdapter != null) {
                    progressBar.setVisibility(View.GONE);
                    interestAdapter.addItems(data);
                }
            }
            interestAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Only the location fields are written elsewhere (onActivityResult and reset). Because they
     * start empty, applying without picking a location sends empty strings for all three location
     * extras.
     */
    private String valueAge = "";
    private String valueCategory = "";
    private String valueLocation = "";
    private String valueLocationType = "";
    private String valueInterest = "";

    private String valueAgeTitle = "";
    private String valueCategoryTitle = "";
    private String valueLocationTitle = "";
    private String valueInterestTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_filter);
        buttonBack = findViewById(R.id.button_back);
        buttonReset = findViewById(R.id.button_reset);
        buttonApply = findViewById(R.id.button_apply_filter);
        progressBar = findViewById(R.id.progress_bar);
        selectLocation = findViewById(R.id.button_select_location);
        textViewSelectLocation = findViewById(R.id.value_select_location);

        categoryRecyclerView = findViewById(R.id.recycler_view_category);
        ageRecyclerView = findViewById(R.id.recycler_view_age);
        interestRecyclerView = findViewById(R.id.recycler_view_interest);

        categoryAdapter = new CategoryListAdapter(this);
        ageAdapter = new AgeListAdapter(this);
        interestAdapter = new InterestListAdapter(this);

        // Each grid lays out its items in three vertical columns.
        RecyclerView.LayoutManager categoryLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        RecyclerView.LayoutManager ageLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        RecyclerView.LayoutManager interestLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        categoryRecyclerView.setLayoutManager(categoryLayoutManager);
        ageRecyclerView.setLayoutManager(ageLayoutManager);
        interestRecyclerView.setLayoutManager(interestLayoutManager);

        categoryRecyclerView.setAdapter(categoryAdapter);
        ageRecyclerView.setAdapter(ageAdapter);
        interestRecyclerView.setAdapter(interestAdapter);

        // Disabling nested scrolling passes scroll gestures to an enclosing scrolling parent
        // instead of letting each grid consume them.
        categoryRecyclerView.setNestedScrollingEnabled(false);
        ageRecyclerView.setNestedScrollingEnabled(false);
        interestRecyclerView.setNestedScrollingEnabled(false);

        // Left false because each grid's contents, and so its size, change once data arrives.
        categoryRecyclerView.setHasFixedSize(false);
        ageRecyclerView.setHasFixedSize(false);
        interestRecyclerView.setHasFixedSize(false);

        // Click handlers are attached after the adapters exist, because reset and apply read the
        // adapters directly.
        initControl();

        // All three loads share one progress bar. getAgeData runs synchronously and hides it right
        // away, so the category and interest grids stay hidden until their listeners fire.
        getCategoryData();

        getAgeData();

        getInterestData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initControl() {
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        buttonReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh empty SparseBooleanArray drops every selection; notifyDataSetChanged
                // then redraws the grid without highlights.
                categoryAdapter.setsSelectedItems(new SparseBooleanArray());
                categoryAdapter.notifyDataSetChanged();

                ageAdapter.setsSelectedItems(new SparseBooleanArray());
                // Age is never left empty: position 0, which getAgeData fills with the "All Age"
                // entry (id "1"), is marked selected again.
                ageAdapter.getsSelectedItems().put(0, true);
                ageAdapter.notifyDataSetChanged();

                interestAdapter.setsSelectedItems(new SparseBooleanArray());
                interestAdapter.notifyDataSetChanged();

                // The location label returns to its default text and every stored value is
                // emptied, so an apply after reset sends empty location extras.
                textViewSelectLocation.setText(R.string.select_location_default);
                valueAge = "";
                valueCategory = "";
                valueLocation = "";
                valueLocationTitle = "";
                valueLocationType = "";
                valueInterest = "";
            }
        });
        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent result = new Intent();

                // Age extras are read without a selection check, unlike category and interest,
                // which fall back to empty strings when their selection array is empty.
                result.putExtra("filter_age", ageAdapter.getSelectedData().getId());
                result.putExtra("filter_age_title", ageAdapter.getSelectedData().getName());

                // Example: if no category is selected, size() is 0, so both "filter_category" and
                // "filter_category_title" become "".
                result.putExtra("filter_category", categoryAdapter.getsSelectedItems().size() > 0 ? categoryAdapter.getSelectedData().getId() : "");
                result.putExtra("filter_category_title", categoryAdapter.getsSelectedItems().size() > 0 ? categoryAdapter.getSelectedData().getCategoryName() : "");

                // These values come only from onActivityResult, or stay as reset left them.
                result.putExtra("filter_location", valueLocation);
                result.putExtra("filter_location_title", valueLocationTitle);
                result.putExtra("filter_location_type", valueLocationType);

                result.putExtra("filter_interest", interestAdapter.getsSelectedItems().size() > 0 ? interestAdapter.getSelectedData().getId() : "");
                result.putExtra("filter_interest_title", interestAdapter.getsSelectedItems().size() > 0 ? interestAdapter.getSelectedData().getName() : "");

                // Hands the filter extras back to the activity that started this one, then closes
                // the screen.
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The intent is built from the application context; the picker's answer comes back
                // to onActivityResult under FILTER_LOCATION_REQUEST_CODE.
                intent = new Intent(SearchFilterActivity.this.getApplicationContext(),
                        LocationActivity.class);

                startActivityForResult(intent, FILTER_LOCATION_REQUEST_CODE);
            }
        });
    }

    /**
     * Both the hardware back key and the back button end in onBack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onBack();
    }

    /**
     * Sends an empty intent with RESULT_CANCELED, so the caller receives no filter values.
     */
    private void onBack() {
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a null intent leaves the previously chosen location unchanged.
        if (requestCode == FILTER_LOCATION_REQUEST_CODE) {
            // user select one record
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // The country, province and city checks run independently in that order, so a
                    // later match overwrites an earlier one. Example: if both the province and
                    // city extras are present, the stored type ends up as "city".
                    if (data.hasExtra(RESULT_COUNTRY)) {
                        String selectedCountry = data.getStringExtra(RESULT_COUNTRY);
                        valueLocation = selectedCountry;
                        valueLocationTitle = selectedCountry;

                        valueLocationType = "country";
                        textViewSelectLocation.setText(selectedCountry);
                    }

                    if (data.hasExtra(RESULT_PROVINCE)) {
                        String selectedProvince = data.getStringExtra(RESULT_PROVINCE);
                        Province selectedProvinceObj = new Province();
                        try {
                            // A parse failure is only printed; the id and name are then read from
                            // the unfilled Province object.
                            selectedProvinceObj.parse(new JSONObject(selectedProvince));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        valueLocation = selectedProvinceObj.getId();
                        valueLocationTitle = selectedProvinceObj.getName();

                        valueLocationType = "province";
                        textViewSelectLocation.setText(selectedProvinceObj.getName());
                    }

                    if (data.hasExtra(RESULT_CITY)) {
                        String selectedCity = data.getStringExtra(RESULT_CITY);
                        City selectedCityObj = new City();
                        try {
                            // As with the province, a JSON error is only printed, and the fields
                            // below are read from the City object as it is.
                            selectedCityObj.parse(new JSONObject(selectedCity));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        valueLocation = selectedCityObj.getId();
                        valueLocationTitle = selectedCityObj.getName();

                        valueLocationType = "city";
                        textViewSelectLocation.setText(selectedCityObj.getName());
                    }

                }
            }

        }
    }

    /**
     * Shows the spinner and hides the grid, then asks a new storage instance for categories with
     * the cache flag set to true; results arrive through getCategoryListener.
     */
    private void getCategoryData() {
        progressBar.setVisibility(View.VISIBLE);
        categoryRecyclerView.setVisibility(View.GONE);
        storageCategory = new GAMasterDataStorage(this);
        storageCategory.loadCategoriesUseCacheIfAvailable(getCategoryListener, true);
    }

    /**
     * Age groups are fixed and built here, not loaded, so the spinner is shown and then hidden
     * within the same call.
     */
    private void getAgeData() {
        progressBar.setVisibility(View.VISIBLE);
        ageRecyclerView.setVisibility(View.GONE);

        ageAdapter.clear();

        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        if (ageRecyclerView != null) {
            ageRecyclerView.setVisibility(View.VISIBLE);
        }

        // Six entries with string ids "1" to "6" in display order. The selected entry's id and
        // name become "filter_age" and "filter_age_title".
        List<Age> data = new ArrayList<>();

        Age allAge = new Age();
        allAge.setId("1");
        allAge.setName("All Age");
        data.add(allAge);

        Age parentAge = new Age();
        parentAge.setId("2");
        parentAge.setName("Parent");
        data.add(parentAge);

        Age age0To2 = new Age();
        age0To2.setId("3");
        age0To2.setName("0-2 Years");
        data.add(age0To2);

        Age age3To5 = new Age();
        age3To5.setId("4");
        age3To5.setName("3-5 Years");
        data.add(age3To5);

        Age age6To8 = new Age();
        age6To8.setId("5");
        age6To8.setName("6-8 Years");
        data.add(age6To8);

        Age age9To11 = new Age();
        age9To11.setId("6");
        age9To11.setName("9-11 Years");
        data.add(age9To11);

        if (ageAdapter != null) {
            progressBar.setVisibility(View.GONE);
            ageAdapter.addItems(data);
        }
        ageAdapter.notifyDataSetChanged();
    }

    /**
     * Mirrors getCategoryData for interests; results arrive through getInterestListener.
     */
    private void getInterestData() {
        progressBar.setVisibility(View.VISIBLE);
        interestRecyclerView.setVisibility(View.GONE);
        storageInterest = new GAMasterDataStorage(this);
        storageInterest.loadInterestsUseCacheIfAvailable(getInterestListener, true);
    }

}
