/*
 * Shows a searchable, filterable, paged list of events and passes a tapped event to the host's
 * listener. The keyword comes from onSearch and the filter ids come back from
 * SearchFilterActivity; both are kept in fields that every request reads. checkNewEvents requests
 * page 1 and fills an emptied list, and the endless scroll listener calls checkPreviousEvent to
 * append page lastPage. Requests run through spcMgr, which is started in onStart and stopped in
 * onStop. Both paths need the activity's GA location to have a province, and while the device's
 * last best location is null, waitForLocation polls once a second on pollHandler before sending.
 */
package id.co.bralerio.android.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldadex.lib.util.CommonHelper;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.BaseMainFragment;
import id.co.bralerio.android.MainActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.EventList;
import id.co.bralerio.android.data.Location;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAEndlessScrollListener;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.home.FeaturedFragment;
import id.co.bralerio.android.http.GAEventListBySearchRequest;
import id.co.bralerio.android.http.result.GAPaginationResult;
import id.co.bralerio.android.service.GASpiceService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main fragment to show {@link id.co.bralerio.android.data.Event}
 */
public class SearchFragment extends BaseMainFragment {

	/**
	 * Links the filter screen opened from the filter button to the result handled in
	 * onActivityResult.
	 */
	private static final int FILTER_SEARCH_REQUEST_CODE = 1;

	/**
	 * Bundle key under which onSaveInstanceState stores the keyword and onViewCreated reads it
	 * back.
	 */
	private static final String KEY_KEYWORD = "keyword";

	private SearchAdapter adapter;
	private FeaturedFragment.OnFragmentInteractionListener mListener;
	private ListView listView;
	private ProgressBar progressBar;
	private SwipeRefreshLayout swipeLayout;

	/**
	 * Runs every search request. It must be started, which onStart does, before execute is called,
	 * and onStop asks it to stop.
	 */
	protected SpiceManager spcMgr = new SpiceManager(
			GASpiceService.class);

	private String keyword;
	/**
	 * Next page for checkPreviousEvent to request. checkNewEvents resets it to 1 and each
	 * non-empty response adds one, so after page 1 loads it is 2 and the next scroll asks for page
	 * 2.
	 */
	private int lastPage = 1;
	/** Holds the one pending location poll, removed when the fragment stops. */
	private Handler pollHandler = new Handler();

	/**
	 * Filter ids sent with each request. An empty string means the filter is not set, and onResume
	 * hides its chip. valueLocationType says whether valueLocation is a province or a city id.
	 */
	private String valueAge = "";
	private String valueCategory = "";
	private String valueLocation = "";
	private String valueLocationType = "";
	private String valueInterest = "";

	/**
	 * Labels shown in the filter chips and handed back to the filter screen. Each is set and
	 * cleared together with its matching id.
	 */
	private String valueAgeTitle = "";
	private String valueCategoryTitle = "";
	private String valueLocationTitle = "";
	private String valueInterestTitle = "";

	/**
	 * Requests are sent only while this is non-null and has a non-null province.
	 */
	private id.co.bralerio.android.data.Location currentGALocation;
	private Event event;

	private ImageButton selectedAgeDelete;
	private View selectedAge;
	private TextView selectedAgeValue;

	private ImageButton selectedCategoryDelete;
	private View selectedCategory;
	private TextView selectedCategoryValue;

	private ImageButton selectedLocationDelete;
	private View selectedLocation;
	private TextView selectedLocationValue;

	private ImageButton selectedInterestDelete;
	private View selectedInterest;
	private TextView selectedInterestValue;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @return A new instance of fragment SearchFragment.
	 */
	public static SearchFragment newInstance() {
		SearchFragment fragment = new SearchFragment();
		// The arguments bundle is empty, and the fragment reads nothing from it.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public SearchFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The host must be a MainActivity, or this cast throws. It supplies the GA location, the
		// filter button, the search view and the last best device location.
		final MainActivity activity = (MainActivity) getActivity();
		currentGALocation = activity.getCurrentGALocation();

		if (event == null)
			event = new Event();

		// Round-trips the location through its string form as JSON into a fresh Location, then
		// copies province and city back onto it. If parsing throws JSONException, the trace is
		// printed and the fresh object's province and city are copied anyway.
		if (currentGALocation != null) {
			String locationJson = currentGALocation.toString();

			id.co.bralerio.android.data.Location l = new id.co.bralerio.android.data.Location();
			try {
				l.parse(new JSONObject(locationJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			currentGALocation.setProvince(l.getProvince());
			currentGALocation.setCity(l.getCity());

		}

		listView = (ListView) view.findViewById(R.id.event_listView);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		swipeLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_layout);

		selectedAge = view.findViewById(R.id.selected_filter_age);
		selectedCategory = view.findViewById(R.id.selected_filter_category);
		selectedLocation = view.findViewById(R.id.selected_filter_location);
		selectedInterest = view.findViewById(R.id.selected_filter_interest);

		selectedAgeValue = (TextView) view.findViewById(R.id.selected_filter_age_value);
		selectedCategoryValue = (TextView) view.findViewById(R.id.selected_filter_category_value);
		selectedLocationValue = (TextView) view.findViewById(R.id.selected_filter_location_value);
		selectedInterestValue = (TextView) view.findViewById(R.id.selected_filter_interest_value);

		selectedAgeDelete = (ImageButton) view.findViewById(R.id.selected_filter_age_delete);
		selectedCategoryDelete = (ImageButton) view.findViewById(R.id.selected_filter_category_delete);
		selectedLocationDelete = (ImageButton) view.findViewById(R.id.selected_filter_location_delete);
		selectedInterestDelete = (ImageButton) view.findViewById(R.id.selected_filter_interest_delete);

		// Each delete button clears one filter's id and label, hides its chip, empties the list
		// and reloads page 1 with the filters that remain.
		selectedAgeDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				valueAge = "";
				valueAgeTitle = "";

				selectedAgeValue.setText("");
				selectedAge.setVisibility(View.GONE);

				adapter.clear();
				adapter.notifyDataSetChanged();
				checkNewEvents();
			}
		});

		selectedCategoryDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				valueCategory = "";
				valueCategoryTitle = "";

				selectedCategoryValue.setText("");
				selectedCategory.setVisibility(View.GONE);

				adapter.clear();
				adapter.notifyDataSetChanged();
				checkNewEvents();
			}
		});

		selectedLocationDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				valueLocation = "";
				valueLocationTitle = "";

				selectedLocationValue.setText("");
				selectedLocation.setVisibility(View.GONE);

				adapter.clear();
				adapter.notifyDataSetChanged();
				checkNewEvents();
			}
		});

		selectedInterestDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				valueInterest = "";
				valueInterestTitle = "";

				selectedInterestValue.setText("");
				selectedInterest.setVisibility(View.GONE);

				adapter.clear();
				adapter.notifyDataSetChanged();
				checkNewEvents();
			}
		});

		// The adapter must exist before onResume, which clears it and reloads on every resume.
		adapter = new SearchAdapter(getContext());
		listView.setAdapter(adapter);

		// Only the keyword is restored here; the filter values are never put into the bundle.
		if (savedInstanceState != null) {
			keyword = savedInstanceState.getString(KEY_KEYWORD);
		}

		// Pull-to-refresh reloads page 1 only after a keyword has been searched.
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!TextUtils.isEmpty(keyword))
					checkNewEvents();
			}
		});

		// At the end of the list, changeVisibility(VISIBLE) is applied to the adapter before the
		// next page is fetched. The previous-page listener sets it back to GONE on both success
		// and failure.
		listView.setOnScrollListener(new GAEndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				if (!TextUtils.isEmpty(keyword)) {
					adapter.changeVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					checkPreviousEvent();
				}

			}
		});
		// Only Event rows reach the listener; any other item is ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Object o = parent.getItemAtPosition(position);
				if (o != null && o instanceof Event) {

					Event e = (Event) o;
					mListener.onEventPicked(e);
				}

			}
		});

		// Hands the current filter ids, labels and location type to the filter screen so it opens
		// with them, then waits for its result under FILTER_SEARCH_REQUEST_CODE.
		activity.getFilterButton().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						CommonHelper.hideKeyboard(getActivity(), view);

						Intent intent = new Intent(getContext(), SearchFilterActivity.class);

						intent.putExtra("filter_age", valueAge);
						intent.putExtra("filter_age_title", valueAgeTitle);
						intent.putExtra("filter_category", valueCategory);
						intent.putExtra("filter_category_title", valueCategoryTitle);
						intent.putExtra("filter_location", valueLocation);
						intent.putExtra("filter_location_title", valueLocationTitle);
						intent.putExtra("filter_location_type", valueLocationType);
						intent.putExtra("filter_interest", valueInterest);
						intent.putExtra("filter_interest_title", valueInterestTitle);

						startActivityForResult(intent, FILTER_SEARCH_REQUEST_CODE);
					}
				}
		);
	}

	/**
	 * Null or empty queries are ignored. A new query replaces the keyword, empties the list,
	 * fetches page 1 and hides the keyboard.
	 */
	public void onSearch(String query) {
		if (!TextUtils.isEmpty(query)) {
			keyword = query;
			// reset list
			adapter.clear();
			adapter.notifyDataSetChanged();

			checkNewEvents();

			CommonHelper.hideKeyboard(getActivity(), getView());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is stored for an empty keyword, so after a restore the bundle lookup gives null.
		if (!TextUtils.isEmpty(keyword))
			outState.putString(KEY_KEYWORD, keyword);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Started here so that the requests sent from onResume, which runs after onStart, can
		// execute.
		spcMgr.start(getContext());
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host must implement FeaturedFragment.OnFragmentInteractionListener; attaching to any
		// other context throws RuntimeException.
		if (context instanceof FeaturedFragment.OnFragmentInteractionListener) {
			mListener = (FeaturedFragment.OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; the item-tap handler relies on it being set.
		mListener = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		MainActivity mainActivity = (MainActivity) getActivity();

		// detect location being changed or updated
		if (mainActivity.getUpdated()[3]) {
			// When a keyword is set, re-reads the GA location and normalizes it as onViewCreated
			// does, then requests page 1.
			if (!TextUtils.isEmpty(keyword)) {

				final MainActivity activity = (MainActivity) getActivity();
				currentGALocation = activity.getCurrentGALocation();

				if (event == null)
					event = new Event();

				if (currentGALocation != null) {
					String locationJson = currentGALocation.toString();

					id.co.bralerio.android.data.Location l = new id.co.bralerio.android.data.Location();
					try {
						l.parse(new JSONObject(locationJson));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					currentGALocation.setProvince(l.getProvince());
					currentGALocation.setCity(l.getCity());
				}

				checkNewEvents();
			}

			mainActivity.setUpdated(false, 1);
		}

		// The chips are rebuilt from the filter fields here. onActivityResult runs before
		// onResume, so values chosen on the filter screen show up as soon as that screen closes.
		if(valueAge.isEmpty())
			selectedAge.setVisibility(View.GONE);
		else {
			selectedAge.setVisibility(View.VISIBLE);
			selectedAgeValue.setText(valueAgeTitle);
		}

		if(valueCategory.isEmpty())
			selectedCategory.setVisibility(View.GONE);
		else {
			selectedCategory.setVisibility(View.VISIBLE);
			selectedCategoryValue.setText(valueCategoryTitle);
		}

		if(valueLocation.isEmpty())
			selectedLocation.setVisibility(View.GONE);
		else {
			selectedLocation.setVisibility(View.VISIBLE);
			selectedLocationValue.setText(valueLocationTitle);
		}

		if(valueInterest.isEmpty())
			selectedInterest.setVisibility(View.GONE);
		else {
			selectedInterest.setVisibility(View.VISIBLE);
			selectedInterestValue.setText(valueInterestTitle);
		}

		// Every resume empties the list and reloads page 1, whether or not a keyword is set.
		// Appended pages and the scroll position are not kept.
		adapter.clear();
		adapter.notifyDataSetChanged();
		checkNewEvents();
	}

	/**
	 * Listener for page-1 requests. On both outcomes it hides the spinner and the refresh
	 * indicator and shows the list again.
	 */
	private RequestListener<GAPaginationResult<EventList>> onNewEventListSearchRequest() {

		return new RequestListener<GAPaginationResult<EventList>>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {

				if (progressBar != null)
					progressBar.setVisibility(View.GONE);

				if (swipeLayout != null)
					swipeLayout.setRefreshing(false);

				if (listView != null)
					listView.setVisibility(View.VISIBLE);

				// A null exception is reported as no connection; any other exception goes to
				// GAHelper.handleAPIException.
				if (spiceException != null)
					GAHelper.handleAPIException(getContext(), spiceException, null);
				else
					GAHelper.handleErrorMessage(getContext(), getContext()
							.getResources().getString(
									R.string.warn_no_connection));
			}

			@Override
			public void onRequestSuccess(GAPaginationResult<EventList> result) {

				if (progressBar != null)
					progressBar.setVisibility(View.GONE);

				if (swipeLayout != null)
					swipeLayout.setRefreshing(false);

				if (listView != null)
					listView.setVisibility(View.VISIBLE);

				// Only a non-empty page changes the adapter and moves lastPage on. An empty result
				// after a cleared list leaves the list empty, with no message.
				if (result != null && result.item != null
						&& result.item.getList() != null
						&& !result.item.getList().isEmpty() && adapter != null) {

					progressBar.setVisibility(View.GONE);

					// Adding page 1 moves lastPage from 1 to 2, so the next scroll asks for page
					// 2.
					adapter.addEvents(result.item.getList(), true);
					adapter.notifyDataSetChanged();
					lastPage++;
				}

			}
		};
	}

	/**
	 * Polls every 1000 ms, replacing any pending poll and re-posting itself until the activity has
	 * a last best location (or the fragment stops), then sends one request for the given page.
	 * isLatest picks the listener: true replaces results as a new search, false appends them as an
	 * older page.
	 */
	private void waitForLocation(final int page, final boolean isLatest) {
		// The spinner stays visible throughout polling until one of the listeners hides it.
		progressBar.setVisibility(View.VISIBLE);
		GALog.d("wait for location (" + System.currentTimeMillis()
				+ " ms) ...");

		// wait for our best location (if possible...)
		pollHandler.removeCallbacksAndMessages(null);
		// Clearing the handler first keeps at most one poll pending. Repeated calls restart the
		// one-second wait instead of stacking requests.
		pollHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				try {

					// Runs on the main thread after the delay. If the fragment has left its
					// activity, the exception is caught below and printed, and polling ends
					// because nothing posts again.
					MainActivity activity = (MainActivity) getActivity();
					android.location.Location lastBestLoc = activity.getLastBestLocation();

					if (lastBestLoc != null) {
						// execute request (we got our location)
						progressBar.setVisibility(View.VISIBLE);
						GAEventListBySearchRequest req = null;

						try {

							// The filter mapping matches checkNewEvents. An empty age sends "1",
							// and a location id goes to the province or city slot by its type,
							// compared case-insensitively; any other type fills neither slot.
							String ageId = valueAge;
							String categoryId = valueCategory;
							String interestId = valueInterest;

							String provinceId = "";
							String cityId = "";

							if(valueAge.isEmpty()) {
								ageId = "1";
							}

							if(!valueLocation.isEmpty()) {
								if(valueLocationType.equalsIgnoreCase("province")) {
									provinceId = valueLocation;
								}

								if(valueLocationType.equalsIgnoreCase("city")) {
									cityId = valueLocation;
								}
							}

							// page is 1 when called from checkNewEvents and lastPage when called
							// from checkPreviousEvent. The sort is "asc" and the fourth argument
							// is null.
							req = new GAEventListBySearchRequest(
									getContext(), String.valueOf(page), keyword, null,
									"asc", ageId, categoryId, interestId, provinceId, cityId, lastBestLoc);

						} catch (Exception e) {
							e.printStackTrace();
						}

						// isLatest picks the listener, so polled requests update the list exactly
						// as direct requests would.
						if (isLatest) {
							spcMgr.execute(req,
									onNewEventListSearchRequest());
						} else {
							spcMgr.execute(req,
									onPreviousEventListSearchRequest());
						}

					} else {
						// There is no device location yet, so a new poll is posted; that call
						// clears the current message first.
						waitForLocation(page, isLatest);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 1000);
	}

	/**
	 * Listener for later pages. Besides restoring the spinner and the list, on both outcomes it
	 * sets the adapter's changeVisibility back to GONE, undoing onLoadMore.
	 */
	private RequestListener<GAPaginationResult<EventList>> onPreviousEventListSearchRequest() {

		return new RequestListener<GAPaginationResult<EventList>>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {

				if (progressBar != null)
					progressBar.setVisibility(View.GONE);

				if (swipeLayout != null)
					swipeLayout.setRefreshing(false);

				if (listView != null)
					listView.setVisibility(View.VISIBLE);

				if (adapter != null) {
					adapter.changeVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}

				if (spiceException != null)
					GAHelper.handleAPIException(getContext(), spiceException,
							null);
				else
					GAHelper.handleErrorMessage(getContext(), getContext()
							.getResources().getString(
									R.string.warn_no_connection));
			}

			@Override
			public void onRequestSuccess(GAPaginationResult<EventList> result) {

				if (progressBar != null)
					progressBar.setVisibility(View.GONE);

				if (swipeLayout != null)
					swipeLayout.setRefreshing(false);

				if (listView != null)
					listView.setVisibility(View.VISIBLE);

				if (adapter != null) {
					adapter.changeVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}

				if (result != null && result.item != null
						&& result.item.getList() != null
						&& !result.item.getList().isEmpty() && adapter != null) {

					progressBar.setVisibility(View.GONE);

					// Each non-empty appended page moves lastPage on. An empty page leaves it
					// unchanged, so the next scroll asks for the same page again.
					adapter.addEvents(result.item.getList(), false);
					adapter.notifyDataSetChanged();
					lastPage++;
				}

			}
		};
	}

	private void checkNewEvents() {
		// lastPage is reset before any check, even when no request follows because the GA location
		// has no province.
		lastPage = 1;
		MainActivity activity = (MainActivity) getActivity();
		android.location.Location lastBestLoc = activity.getLastBestLocation();

		// App only work if user location already set
		if (currentGALocation != null && currentGALocation.getProvince() != null) {

			if (lastBestLoc != null) {

				progressBar.setVisibility(View.VISIBLE);
				// The list is hidden during a page-1 load and shown again by either outcome of the
				// listener.
				listView.setVisibility(View.GONE);

				try {
					String ageId = valueAge;
					String categoryId = valueCategory;
					String interestId = valueInterest;

					String provinceId = "";
					String cityId = "";

					if(valueAge.isEmpty()) {
						ageId = "1";
					}

					// valueLocationType decides the slot. For example, type "City" with id "12"
					// sends cityId "12" and an empty provinceId.
					if(!valueLocation.isEmpty()) {
						if(valueLocationType.equalsIgnoreCase("province")) {
							provinceId = valueLocation;
						}

						if(valueLocationType.equalsIgnoreCase("city")) {
							cityId = valueLocation;
						}
					}

					GAEventListBySearchRequest req = new GAEventListBySearchRequest(
							getContext(), String.valueOf(1), keyword,
							null, "asc", ageId, categoryId, interestId, provinceId, cityId,
							lastBestLoc);

					// Any exception while building or executing the request is printed. In that
					// case the spinner stays visible and the list stays hidden.
					spcMgr.execute(req, onNewEventListSearchRequest());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Without a device location, polling takes over and sends page 1 later.
				waitForLocation(1, true);
			}
		}
	}

	/**
	 * Requests page lastPage in order to append it. Unlike checkNewEvents, it does not reset
	 * lastPage or hide the list.
	 */
	private void checkPreviousEvent() {
		MainActivity activity = (MainActivity) getActivity();
		android.location.Location lastBestLoc = activity.getLastBestLocation();

		// App only work if user location already set
		if (currentGALocation != null && currentGALocation.getProvince() != null) {

			if (lastBestLoc != null) {
				progressBar.setVisibility(View.VISIBLE);

				try {
					String ageId = valueAge;
					String categoryId = valueCategory;
					String interestId = valueInterest;

					String provinceId = "";
					String cityId = "";

					if(valueAge.isEmpty()) {
						ageId = "1";
					}

					if(!valueLocation.isEmpty()) {
						if(valueLocationType.equalsIgnoreCase("province")) {
							provinceId = valueLocation;
						}

						if(valueLocationType.equalsIgnoreCase("city")) {
							cityId = valueLocation;
						}
					}

					GAEventListBySearchRequest req = new GAEventListBySearchRequest(
							getContext(), String.valueOf(lastPage), keyword,
							null, "asc", ageId, categoryId, interestId, provinceId, cityId,
							lastBestLoc);

					spcMgr.execute(req, onPreviousEventListSearchRequest());
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				// Polls for a device location and sends this page later as an older page.
				waitForLocation(lastPage, false);
			}

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops any pending poll, so no request is sent after the manager has been stopped.
		pollHandler.removeCallbacksAndMessages(null);

		// shouldStop is called only when the manager has been started.
		if (spcMgr.isStarted()) {
			spcMgr.shouldStop();
		}
	}

	@Override
	public void updateFragment() {
		GALog.d("SEARCH");
	}

	/**
	 * When no events are shown and the activity's search box is empty, focuses the search box and
	 * forces the soft keyboard open.
	 */
	public void focusSearchIfListEmpty() {
		if (adapter != null && adapter.getListEvent() != null) {
			if (adapter.getListEvent().isEmpty()) {
				if (TextUtils.isEmpty(((MainActivity) getActivity()).getSearchView().getQuery().toString())) {
					((MainActivity) getActivity()).getSearchView().requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the filter screen replaces the filters; a cancelled screen keeps
		// them. Nothing reloads here, because the onResume that follows clears the list and
		// fetches page 1 with the new values.
		if (requestCode == FILTER_SEARCH_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				valueAge = data.getStringExtra("filter_age");
				valueAgeTitle = data.getStringExtra("filter_age_title");

				valueCategory = data.getStringExtra("filter_category");
				valueCategoryTitle = data.getStringExtra("filter_category_title");

				valueLocation = data.getStringExtra("filter_location");
				valueLocationTitle = data.getStringExtra("filter_location_title");
				valueLocationType = data.getStringExtra("filter_location_type");

				valueInterest = data.getStringExtra("filter_interest");
				valueInterestTitle = data.getStringExtra("filter_interest_title");
			}
		}
	}

}
