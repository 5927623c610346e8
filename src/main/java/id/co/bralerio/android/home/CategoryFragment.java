/*
 * Shows the category list in a RecyclerView and fills it through the GAMasterDataStorage
 * callbacks. onAttach captures the host as listener. onViewCreated wires the adapter to that
 * listener and starts the load with the progress bar showing. The storage reports back through
 * onDataLoaded or onLoadFailed, and each of them hides the bar again.
 */
package id.co.bralerio.android.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Category;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.storage.GAMasterDataStorage;

import java.util.List;

/**
 * Lists the event categories from the master data (cached, else fetched). Picking one goes to the
 * host, which opens the events of that category.
 */
public class CategoryFragment extends Fragment implements GAMasterDataStorage.LoadDataListener<Category> {

    /**
     * Set in onAttach and cleared in onDetach. It is handed to the adapter when the view is built,
     * so onAttach must run first, which the fragment lifecycle ensures.
     */
    private OnFragmentInteractionListener mListener;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private CategoryAdapter adapter;
    private GAMasterDataStorage masterDataStorage;

    public CategoryFragment() {
        // Required empty public constructor
    }

    public static CategoryFragment newInstance() {
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.category_recyclerView);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // CategoryAdapter casts its activity to MainActivity, so the host must be one.
        adapter = new CategoryAdapter((MainActivity) getActivity(), mListener);
        // A vertical linear layout gives one category per row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // A new storage is made for each view. Passing this registers the fragment as the receiver
        // of the categories.
        masterDataStorage = new GAMasterDataStorage(getActivity());
        progressBar.setVisibility(View.VISIBLE);
        masterDataStorage.loadCategoriesUseCacheIfAvailable(this, true);
    }

    @Override
    public void onDataLoaded(List<Category> data) {
        progressBar.setVisibility(View.GONE);
        // The list is cleared before adding, so a second delivery replaces the rows instead of
        // appending to them. Null data leaves the list empty.
        adapter.clear();
        if (data != null) {
            adapter.addCategories(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFailed(Exception e) {
        progressBar.setVisibility(View.GONE);
        if (e != null) {
            // With no listener, GAHelper shows the error screen. An invalid-token cause instead
            // signs the user out and opens sign-in.
            GAHelper.handleAPIException(getActivity(), e, null);
        } else {
            // A failure without an exception gets the generic no-connection message.
            GAHelper.handleErrorMessage(getActivity(), getResources().getString(R.string.warn_no_connection));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interface fails at once with a RuntimeException
        // naming the host.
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onCategorySelected(Category category);
    }
}
