/*
 * Confirmation screen that validates a participant's ticket against the device's last known
 * location. The Yes button shows a blocking progress dialog and calls onValidateTicket, which
 * either sends the request through the SpiceManager at once or polls each second until a location
 * exists. The manager runs requests only between start in onStart and shouldStop in onStop. A
 * validated response returns RESULT_OK to the caller and finishes. A refused or failed response
 * dismisses the progress dialog and shows an error. A second path fetches a Summary for an
 * activity id the same way and confirms success in an alert dialog.
 */
package id.co.bralerio.android.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.Summary;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GADetailActivityRequest;
import id.co.bralerio.android.http.GAValidateTicketRequest;
import id.co.bralerio.android.service.GASpiceService;

public class InvalidateActivity extends GABasicActivity
{
	private ProgressDialog progressDialog;

	/**
	 * Intent extra keys read in onCreate; a missing extra leaves the matching id null.
	 */
	public static final String ARG_PARTICIPANT_ID = "participant_id";
	public static final String ARG_ACTIVITY_ID = "activity_id";

	/**
	 * Bound to GASpiceService; requests only run while the manager is started.
	 */
	private SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
	private String participantId;
	private String activityId;
	/**
	 * Shared by both request paths and overwritten on every attempt, so it holds the location of
	 * the latest try.
	 */
	private Location lastBestLoc;
	/**
	 * One builder is reused for every success alert, so each use sets its message and button again
	 * before create.
	 */
	private AlertDialog.Builder dialog;

	private Button yesButton;
	private Button noButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invalidate);

		progressDialog = new ProgressDialog(InvalidateActivity.this);
		progressDialog.setMessage(getString(R.string.loading_goo));
		progressDialog.setCancelable(false);

		Intent intent = getIntent();

		if (intent.hasExtra(ARG_PARTICIPANT_ID))
			participantId = intent.getStringExtra(ARG_PARTICIPANT_ID);

		if (intent.hasExtra(ARG_ACTIVITY_ID))
			activityId = intent.getStringExtra(ARG_ACTIVITY_ID);

		dialog = new AlertDialog.Builder(InvalidateActivity.this);

		yesButton = (Button) findViewById(R.id.yes_btn);
		noButton = (Button) findViewById(R.id.no_btn);

		yesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A previous wait for location sets the dialog cancelable, so it is made modal
				// again before each new attempt.
				progressDialog.setCancelable(false);
				progressDialog.show();
				onValidateTicket(participantId);
			}
		});

		noButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		spcMgr.start(this);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The No button routes through here, so cancelling and pressing back both leave with the
		// same animation.
		overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out);
	}

	private void onValidateTicket(String participantId)
	{
		lastBestLoc = getLastBestLocation();

		if (lastBestLoc != null)
		{
			try
			{
				GAValidateTicketRequest req = new GAValidateTicketRequest(InvalidateActivity.this, participantId, lastBestLoc);
				spcMgr.execute(req, onValidateTicketRequest());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// The participant id is captured here so each retry sends the same id. The user may
			// cancel the wait.
			progressDialog.setCancelable(true);
			waitForLocation(participantId);
		}
	}

	/**
	 * Builds a fresh listener for each request; both the direct send and the polling loop use it.
	 */
	private RequestListener<Boolean> onValidateTicketRequest()
	{
		return new RequestListener<Boolean>()
		{

			@Override
			public void onRequestFailure(SpiceException spiceException)
			{
				progressDialog.dismiss();

				// A SpiceException goes to the shared API error handler; a null one is reported as
				// a missing connection.
				if (spiceException != null)
				{
					GAHelper.handleAPIException(InvalidateActivity.this, spiceException, null);
				}
				else
				{
					GAHelper.handleErrorMessage(InvalidateActivity.this,
							InvalidateActivity.this.getResources().getString(R.string.warn_no_connection));
				}
			}

			@Override
			public void onRequestSuccess(Boolean validated)
			{
				if (validated)
				{
					Intent intent = new Intent();
					// The caller receives the participant id under the "summary" key, not a
					// Summary object.
					intent.putExtra("summary", participantId);
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					progressDialog.dismiss();
					GAHelper.handleErrorMessage(InvalidateActivity.this, "Ticket has been failed invalidated");
				}
			}
		};
	}

	// Polls every second until a location is available, then sends the validation request;
	// cancelling the progress dialog ends the wait
	private void waitForLocation(final String participantId)
	{
		GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Polling ends once the activity is finishing or the progress dialog is gone,
				// whether the user cancelled it or onPause dismissed it.
				if (isFinishing() || !progressDialog.isShowing()) return;
				try
				{
					lastBestLoc = getLastBestLocation();
					if (lastBestLoc != null)
					{
						try
						{
							GAValidateTicketRequest req = new GAValidateTicketRequest(InvalidateActivity.this, participantId, lastBestLoc);
							spcMgr.execute(req, onValidateTicketRequest());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						// Each miss posts a new one-second check. For example, if a location first
						// appears after 2.5 s, the request goes out on the third check at about 3
						// s.
						waitForLocation(participantId);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}, 1000);
	}

	/**
	 * Follows the same location-first flow as onValidateTicket, but requests activity details and
	 * reports through onShowDetailActivityRequest.
	 */
	private void onGetDetailActivity(String activityId)
	{
		lastBestLoc = getLastBestLocation();

		if (lastBestLoc != null)
		{
			try
			{
				GADetailActivityRequest req = new GADetailActivityRequest(InvalidateActivity.this, activityId, lastBestLoc);
				spcMgr.execute(req, onShowDetailActivityRequest());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			waitForLocationDetailActivity(activityId);
		}
	}

	private RequestListener<Summary> onShowDetailActivityRequest()
	{
		return new RequestListener<Summary>()
		{

			@Override
			public void onRequestFailure(SpiceException spiceException)
			{
				progressDialog.dismiss();
				if (spiceException != null)
				{
					GAHelper.handleAPIException(InvalidateActivity.this, spiceException, null);
				}
				else
				{
					GAHelper.handleErrorMessage(InvalidateActivity.this, getResources().getString(R.string.warn_no_connection));
				}
			}

			@Override
			public void onRequestSuccess(final Summary summary)
			{
				progressDialog.dismiss();

				final Intent intent = new Intent(InvalidateActivity.this, TicketValidationActivity.class);
				// The summary is passed on as its string form, not as an object.
				intent.putExtra("summary", summary.toString());

				dialog.setMessage("Ticket has been successfully invalidated");
				dialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The result is set only when the user taps OK, so until then the activity
						// stays open behind the alert.
						setResult(RESULT_OK, intent);
						finish();
					}
				});

				dialog.create().show();

			}
		};
	}

	// Polls every second until a location is available, then sends the detail request
	private void waitForLocationDetailActivity(final String activityId)
	{
		GALog.d("wait for location (" + System.currentTimeMillis() + " ms) ...");

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// This poll checks only isFinishing, so it keeps running after the progress dialog
				// is dismissed.
				if (isFinishing()) return;
				try
				{
					lastBestLoc = getLastBestLocation();
					if (lastBestLoc != null)
					{
						try
						{
							GADetailActivityRequest req = new GADetailActivityRequest(InvalidateActivity.this, activityId, lastBestLoc);
							spcMgr.execute(req, onShowDetailActivityRequest());
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						waitForLocationDetailActivity(activityId);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}, 1000);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// shouldStop is called only when the manager was started, which pairs each stop with the
		// start in onStart.
		if (spcMgr.isStarted())
		{
			spcMgr.shouldStop();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The listener is set on the builder, so it only applies to alerts created after this
		// call.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});
		// Dismissing here also ends any pending validation poll, because its runnable returns once
		// the dialog is no longer showing.
		progressDialog.dismiss();
	}
}
