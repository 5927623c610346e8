/*
 * Shows the cities of one province, passed in as an argument, and reports the chosen city to the
 * hosting activity, or null for the "All Cities" row. On each resume it asks the hosting
 * LocationActivity for its last known location. If there is one, it starts the city load through
 * GAMasterLocationStorage. Otherwise it polls every second until a location appears. The storage
 * reports back through onLocationLoaded or onLoadFailed, which attach and fill the CityAdapter.
 * The host must be a LocationActivity implementing OnFragmentInteractionListener, because onAttach
 * and onResume both cast it.
 */
package id.co.bralerio.android.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.City;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.storage.GAMasterLocationStorage;

import java.util.List;

public class CityListFragment extends Fragment implements GAMasterLocationStorage.LoadLocationListener<City> {

    /**
     * Bundle key under which newInstance stores the province id and onCreate reads it back.
     */
    private static final String ARG_PARAM = "province_id";

    private String provinceId;

    private OnFragmentInteractionListener mListener;

    private ListView listView;

    private ProgressBar progressBar;

    private CityAdapter adapter;

    private GAMasterLocationStorage storage;

    public CityListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param provinceId Parameter 1.
     * @return A new instance of fragment CityListFragment.
     */
    public static CityListFragment newInstance(String provinceId) {
        CityListFragment fragment = new CityListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, provinceId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            provinceId = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_city_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails on attach, so a host without the callback is caught before any click can reach
            // the listener.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.listView = (ListView) view.findViewById(R.id.list_view);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Both are recreated each time the view is created, so every load fills a fresh, empty
        // adapter.
        adapter = new CityAdapter(getActivity());
        storage = new GAMasterLocationStorage(getActivity());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                City c = null;
                //by default position 0 is "ALL CITIES"
                if (position > 0) c = (City) parent.getItemAtPosition(position);
                // A null city means every city of the province; the activity then leaves the city
                // out of its result.
                mListener.onCityPicked(c);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        LocationActivity activity = (LocationActivity) getActivity();
        Location lastBestLoc = activity.getLastBestLocation();
        if (lastBestLoc != null) {
            // The province id read in onCreate selects which cities are loaded, and the result
            // arrives later through this fragment's listener methods.
            storage.loadCitiesUseCacheIfAvailable(provinceId, this, true, lastBestLoc);
        } else {
            waitForLocation();
        }

        // Index 2 of the shared title table is the city step.
        activity.setTitleName(LocationActivity.TITLE_NAME[2]);
    }

    /**
     * Repeatedly wait for location until its available
     */
    private void waitForLocation() {
        // The spinner stays visible while polling and is hidden only by onLoadFailed or a non-null
        // result.
        progressBar.setVisibility(View.VISIBLE);

        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                LocationActivity activity = (LocationActivity) getActivity();
                // fragment is no longer attached, stop waiting
                if (activity == null) return;
                Location lastBestLoc = activity.getLastBestLocation();

                if (lastBestLoc != null) {
                    storage.loadCitiesUseCacheIfAvailable(provinceId, CityListFragment.this, true, lastBestLoc);
                } else {
                    // Each miss posts one more check 1000 ms later, so polling goes on until a
                    // location arrives or the fragment has no activity.
                    waitForLocation();
                }
            }
        }, 1000);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onLoadFailed(Exception e) {
        e.printStackTrace();
        progressBar.setVisibility(View.GONE);
        // Attaching the adapter on failure still shows the "All Cities" row, since the adapter
        // counts that row even with no cities.
        listView.setAdapter(adapter);
    }

    @Override
    public void onLocationLoaded(List<City> items) {
        // The adapter is set before the null check, so a null result still shows the "All Cities"
        // row while the spinner stays visible.
        listView.setAdapter(adapter);

        if (items != null) {
            progressBar.setVisibility(View.GONE);
            // Clearing first stops repeated loads from stacking duplicates, as addCities appends.
            adapter.clear();
            adapter.addCities(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onCityPicked(City city);
    }
}
