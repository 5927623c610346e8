/*
 * Lets the user write or edit a text review with a star rating for an event and sends it to a
 * server through a RoboSpice manager. onCreate fills the screen from JSON intent extras. The
 * submit button runs checkEmptyReview, which validates the input, asks for confirmation, shows a
 * progress dialog and then takes the edit path if a review extra was passed, otherwise the add
 * path. Both paths need a last known location; without one they poll once a second until it
 * appears. The request listeners close the dialog and, on success, finish with RESULT_OK.
 */
package id.co.bralerio.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Event;
import id.co.bralerio.android.data.Rating;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAReviewSubmitRequest;
import id.co.bralerio.android.http.GAReviewUpdateRequest;
import id.co.bralerio.android.service.GASpiceService;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends GABasicActivity {
	/**
	 * Whether this extra is present, not whether it parses, later decides between updating a
	 * review and submitting a new one.
	 */
	public static final String ARG_REVIEW = "my rating";
	public static final String ARG_EVENT = "event";
    /**
     * Started in onStart and asked to stop in onStop, so requests are only sent between those two
     * calls.
     */
    private SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
	
	private EditText commentEditText;
	private RatingBar ratingBar;
	private View submitButton;
	
	private Intent intent;
	private Rating review;
	private Event event;
	
	protected ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_review);
		
		intent = getIntent();
		// Both objects are created before parsing, so when an extra is absent the fields are
		// filled from a default Rating and later reads never meet null.
		review = new Rating();
		event = new Event();
		progressDialog = new ProgressDialog(this);
		
		if (intent.hasExtra(ARG_REVIEW)) {
			String reviewJson = intent.getStringExtra(ARG_REVIEW);
			try {
				// A malformed JSON string only prints a stack trace; the screen still opens.
				review.parse(new JSONObject(reviewJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (intent.hasExtra(ARG_EVENT)) {
			String eventJson = intent.getStringExtra(ARG_EVENT);
			try {
				event.parse(new JSONObject(eventJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		commentEditText = (EditText) findViewById(R.id.comment_editText);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		submitButton = findViewById(R.id.submit_btn);
		
		if (review != null) {
			commentEditText.setText(review.getText());
			ratingBar.setRating(review.getRating());
		}

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
		    @Override
		    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		
		    }
		});

		submitButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ReviewActivity.this.checkEmptyReview();
			}
		});
	}
	
	@Override
    public void onStart() {
        super.onStart();
        spcMgr.start(this);
    }
	
	public void checkEmptyReview() {
		// The comment is checked before the rating, so when both are missing only the empty-review
		// warning is shown.
		if (TextUtils.isEmpty(commentEditText.getText())) {
			GAHelper.handleErrorMessage(ReviewActivity.this, 
					getResources().getString(R.string.warn_empty_review));
		} else if (ratingBar.getRating() == 0) {
			GAHelper.handleErrorMessage(ReviewActivity.this, 
					getResources().getString(R.string.warn_empty_rating));
		} else {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			        	progressDialog.setMessage(getString(R.string.loading_goo));
						// The dialog cannot be dismissed while a request is sent right away; the
						// location-wait paths make it cancelable so the user can stop polling.
						progressDialog.setCancelable(false);
						progressDialog.show();
						
						// The float rating is rounded to the int the requests take, e.g. 3.5
						// becomes 4 and 2.4 becomes 2.
						if (intent.hasExtra(ARG_REVIEW)) {
							ReviewActivity.this.onEditReview(
									review.getId(), 
									String.valueOf(commentEditText.getText()), 
									Math.round(ratingBar.getRating()));
						} else {
							ReviewActivity.this.onAddReview(
									event.getId(), 
									String.valueOf(commentEditText.getText()), 
									Math.round(ratingBar.getRating()));
						}
			            break;

			        case DialogInterface.BUTTON_NEGATIVE:
			            //No button clicked
			            break;
			        }
			    }
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure want to add your review?").setPositiveButton("Yes", dialogClickListener)
			    .setNegativeButton("No", dialogClickListener).show();
		}
	}
	
	/**
	 * Sends the update right away if a location is known, otherwise starts the one-second polling
	 * loop with the same arguments.
	 */
	private void onEditReview(final String revId, final String reviewText, final int rating) {
		if (getLastBestLocation() != null) {
			try {
				// getLastBestLocation is called again here, so a location that disappears between
				// the check and this call reaches the request as null.
				GAReviewUpdateRequest req = new GAReviewUpdateRequest(this, revId, String.valueOf(rating), reviewText, getLastBestLocation());
				spcMgr.execute(req, onEditReviewRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			progressDialog.setCancelable(true);
			waitForLocationEdit(revId, reviewText, rating);
		}
	}
	
	/**
	 * A new listener is built for each request; the edit and add listeners behave the same.
	 */
	private RequestListener<Rating> onEditReviewRequest() {
		return new RequestListener<Rating>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				progressDialog.cancel();
				
				// A null exception is reported as a missing connection instead of an API error.
				if (spiceException != null) {
					GAHelper.handleAPIException(ReviewActivity.this, spiceException, null);
				} else {
					GAHelper.handleErrorMessage(ReviewActivity.this, 
							getResources().getString(R.string.warn_no_connection));
				}
			}
	
			@Override
			public void onRequestSuccess(Rating result) {
				progressDialog.cancel();
				// RESULT_OK is set before finish so the activity that started this screen learns
				// the review was saved.
				setResult(RESULT_OK);
				finish();
			}
		};
	}
	
	private void waitForLocationEdit(final String revId, final String reviewText, final int rating) {
    	GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
    	// Polls every 1000 ms on the thread that created the Handler, here the UI thread, and
    	// reschedules itself with no retry limit until a location exists or the screen is
    	// closed. Meanwhile the progress dialog stays up; the user may cancel it, which ends the
    	// wait.
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Stops the loop once the screen is closing or the user has dismissed the progress
				// dialog; no request is sent then.
				if (isFinishing() || !progressDialog.isShowing()) return;
				try {
					if (getLastBestLocation() != null) {
						try {
							GAReviewUpdateRequest req = new GAReviewUpdateRequest(ReviewActivity.this, revId, String.valueOf(rating), reviewText, getLastBestLocation());
							spcMgr.execute(req, onEditReviewRequest());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// No location yet, so a new one-second delay is scheduled; each round
						// creates a new Handler and Runnable.
						waitForLocationEdit(revId, reviewText, rating);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	
	
	/**
	 * Same flow as onEditReview, but submits a new review for the event's id instead of updating
	 * one by review id.
	 */
	private void onAddReview(final String eventId, final String reviewText, final int rating) {		
		if (getLastBestLocation() != null) {
			try {
				GAReviewSubmitRequest req = new GAReviewSubmitRequest(this, eventId, String.valueOf(rating), reviewText, getLastBestLocation());
				spcMgr.execute(req, onAddReviewRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			progressDialog.setCancelable(true);
			waitForLocation(eventId, reviewText, rating);
		}
	}
	
	private RequestListener<Rating> onAddReviewRequest() {
		return new RequestListener<Rating>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				progressDialog.cancel();
				
				if (spiceException != null) {
					GAHelper.handleAPIException(ReviewActivity.this, spiceException, null);
				} else {
					GAHelper.handleErrorMessage(ReviewActivity.this, 
							getResources().getString(R.string.warn_no_connection));
				}
			}
	
			@Override
			public void onRequestSuccess(Rating result) {
				progressDialog.cancel();
				setResult(RESULT_OK);
				finish();
			}
		};
	}
	
	/**
	 * Mirrors waitForLocationEdit, building a submit request from the event id; it has the same
	 * stop conditions and the same unlimited retry.
	 */
	private void waitForLocation(final String eventId, final String reviewText, final int rating) {
    	GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");
    	new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isFinishing() || !progressDialog.isShowing()) return;
				try {
					if (getLastBestLocation() != null) {
						try {
							GAReviewSubmitRequest req = new GAReviewSubmitRequest(ReviewActivity.this, eventId, String.valueOf(rating), reviewText, getLastBestLocation());
							spcMgr.execute(req, onAddReviewRequest());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						waitForLocation(eventId, reviewText, rating);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	
	@Override
    public void onStop() {
        super.onStop();
        // The check avoids stopping a manager that never started.
        if (spcMgr.isStarted()) {
            spcMgr.shouldStop();
        }
    }
}
