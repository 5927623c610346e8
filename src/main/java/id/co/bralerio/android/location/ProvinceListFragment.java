/*
 * Shows the provinces of one country, passed in as an argument, and reports the tapped province to
 * the hosting activity. On each resume it asks the hosting LocationActivity for its last known
 * location. With a location, it starts the province load through GAMasterLocationStorage; without
 * one, it polls every second. The storage answers through onLocationLoaded or onLoadFailed, which
 * attach and fill the ProvinceAdapter. The host must be a LocationActivity implementing
 * OnFragmentInteractionListener.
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
import id.co.bralerio.android.data.Province;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.storage.GAMasterLocationStorage;

import java.util.List;

public class ProvinceListFragment extends Fragment
        implements GAMasterLocationStorage.LoadLocationListener<Province> {


    /**
     * Bundle key shared by newInstance and onCreate for the country id.
     */
    private static final String ARG_PARAM = "country_id";
    private OnFragmentInteractionListener mListener;
    private String countryId;

    private ListView listView;

    private ProgressBar progressBar;

    private ProvinceAdapter adapter;

    private GAMasterLocationStorage storage;

    public ProvinceListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param countryId Parameter 1.
     * @return A new instance of fragment ProvinceListFragment.
     */
    public static ProvinceListFragment newInstance(String countryId) {
        ProvinceListFragment fragment = new ProvinceListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, countryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            countryId = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_province_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.listView = (ListView) view.findViewById(R.id.list_view);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Recreated whenever the view is created, so each load fills a fresh adapter.
        adapter = new ProvinceAdapter(getActivity());
        storage = new GAMasterLocationStorage(getActivity());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The not-found row gives null here, and the activity ignores a null province, so
                // tapping that row does nothing.
                Province p = (Province) parent.getItemAtPosition(position);
                mListener.onProvincePicked(p);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        LocationActivity activity = (LocationActivity) getActivity();
        Location lastBestLoc = activity.getLastBestLocation();
        if (lastBestLoc != null) {
            // The country id read in onCreate selects the provinces, and the results arrive later
            // through this fragment's listener methods.
            this.storage.loadProvincesUseCacheIfAvailable(countryId, this, false, lastBestLoc);
        } else {
            waitForLocation();
        }

        // Index 1 of the shared title table is the province step.
        activity.setTitleName(LocationActivity.TITLE_NAME[1]);
    }

    /**
     * Repeatedly wait for location until its available
     */
    private void waitForLocation() {
        // The spinner stays visible until onLoadFailed or a non-null result hides it.
        progressBar.setVisibility(View.VISIBLE);

        GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any exception during a check, such as when getActivity returns null after the
                // fragment detaches, is printed and stops the polling, because no further check is
                // posted.
                try {
                    LocationActivity activity = (LocationActivity) getActivity();
                    Location lastBestLoc = activity.getLastBestLocation();
                    if (lastBestLoc != null) {
                        storage.loadProvincesUseCacheIfAvailable(countryId, ProvinceListFragment.this, false, lastBestLoc);
                    } else {
                        // Each miss posts one more check 1000 ms later.
                        waitForLocation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails on attach, so a host without the callback never reaches the click handler.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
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
        // With no provinces loaded, the adapter still reports one row, so the user sees the
        // not-found message.
        listView.setAdapter(adapter);
    }

    @Override
    public void onLocationLoaded(List<Province> items) {

        // A null result leaves the spinner showing and the adapter unattached.
        if (items != null) {
            progressBar.setVisibility(View.GONE);
            // Clearing first stops a repeated load from appending duplicates.
            adapter.clear();
            adapter.addProvinces(items);
            // The adapter is attached only after it holds data.
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onProvincePicked(Province province);
    }
}
