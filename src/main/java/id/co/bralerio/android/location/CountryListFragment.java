/*
 * Shows the country list as the first screen of a location picker and reports the tapped country
 * to the host activity. The host must implement OnFragmentInteractionListener, which onAttach
 * checks, and must be a LocationActivity, because onResume casts to it for the last location fix
 * and the title. Views, adapter and storage are made in onViewCreated; each onResume starts a load
 * through GAMasterLocationStorage with this fragment as the callback, and the list view gets its
 * adapter only once that load succeeds or fails.
 */
package id.co.bralerio.android.location;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import id.co.bralerio.android.R;
import id.co.bralerio.android.data.CountryCode;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.storage.GAMasterLocationStorage;

import java.util.List;

/**
 * First step of the picker. It lists the countries of the master data; the country request needs
 * no location fix, so it loads at once.
 */
public class CountryListFragment extends Fragment
        implements GAMasterLocationStorage.LoadLocationListener<CountryCode> {

    private OnFragmentInteractionListener mListener;

    private ListView listView;

    private ProgressBar progressBar;

    private CountryAdapter adapter;

    private GAMasterLocationStorage storage;

    public CountryListFragment() {
        // Required empty public constructor
    }

    public static CountryListFragment newInstance() {
        CountryListFragment fragment = new CountryListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_country_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.listView = (ListView) view.findViewById(R.id.list_view);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        adapter = new CountryAdapter(getActivity());
        storage = new GAMasterLocationStorage(getActivity());

        // The tapped row's item is a CountryCode from the adapter and goes straight to the host
        // through mListener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryCode c = (CountryCode) parent.getItemAtPosition(position);
                mListener.onCountryPicked(c);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        LocationActivity activity = (LocationActivity) getActivity();
        // The bar stays visible until onLocationLoaded gets a non-null list or onLoadFailed runs.
        progressBar.setVisibility(View.VISIBLE);
        // This runs on every resume, so coming back to the fragment reloads the list; the result
        // arrives through this fragment's LoadLocationListener methods.
        storage.loadCountriesUseCacheIfAvailable(this, false, activity.getLastBestLocation());

        // Set on every resume so the title is right again after coming back from the back stack.
        activity.setTitleName(LocationActivity.TITLE_NAME[0]);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here means a host without the listener crashes on attach rather than on the
        // first tap.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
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
        progressBar.setVisibility(View.GONE);
        // The adapter is attached on failure too, so the list shows whatever rows it already holds
        // (none on a first load).
        listView.setAdapter(adapter);
        GAHelper.handleAPIException(getActivity(), e, null);
    }

    @Override
    public void onLocationLoaded(List<CountryCode> items) {
        // A null list is ignored, which leaves the progress bar and the current rows as they are.
        if (items != null) {
            progressBar.setVisibility(View.GONE);
            // Clearing first keeps a reload on a later resume from adding every country a second
            // time.
            adapter.clear();
            adapter.addCountrys(items);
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
        void onCountryPicked(CountryCode countryCode);
    }
}
