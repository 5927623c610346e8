/*
 * Lets the user add a new child profile, or edit one passed in as JSON through the launching
 * intent, using a form with name, gender, birth date and photo. Saving checks the form, asks for
 * confirmation, then sends an add or edit request through a RoboSpice manager together with the
 * last known location. If no location is known yet, it re-checks every second while the progress
 * dialog stays open. On success the returned user replaces the one in login storage, and the
 * activity finishes with RESULT_OK. Photo picking goes through a GalleryCameraInvoker that reports
 * back through this class's callback methods, and the picked file is sent with the next save. The
 * spice manager is started in onStart and told to stop in onStop.
 */
package id.co.bralerio.android.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.aldadex.lib.util.CommonHelper;
import com.aldadex.lib.util.GalleryCameraInvoker;
import com.aldadex.lib.util.ImageHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.hdodenhof.circleimageview.CircleImageView;

import id.co.bralerio.android.GABasicActivity;
import id.co.bralerio.android.R;
import id.co.bralerio.android.data.User;
import id.co.bralerio.android.dev.GALog;
import id.co.bralerio.android.helper.GAHelper;
import id.co.bralerio.android.http.GAChildAddRequest;
import id.co.bralerio.android.http.GAChildEditRequest;
import id.co.bralerio.android.service.GASpiceService;
import id.co.bralerio.android.storage.LoginStorage;
import id.co.bralerio.android.view.GAGenderSpinnerAdapter;
import id.co.bralerio.android.view.GAGothamRoundedMediumTextView;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChildActivity extends GABasicActivity implements GalleryCameraInvoker.CallbackWithProcessing{

	/**
	 * Intent extra key for the child's JSON string. Whether the extra is present decides between
	 * editing and adding, both when the form is filled in onCreate and again when the user saves.
	 */
	public static final String ARG_CHILD = "child";
	/**
	 * Used both to show the birth date and to parse it back from the text view, so the two must
	 * stay the same. The text view is the only place the chosen date is kept. Because no locale is
	 * given, the month abbreviation follows the device's default locale.
	 */
	private static final String DISPLAY_DATE_FORMAT = "dd MMM yyyy";
	/**
	 * These request codes go to the invoker and are checked again in onActivityResult to notice a
	 * cancelled pick.
	 */
	private static final int REQ_CODE_CAMERA = 100;
	private static final int REQ_CODE_GALLERY = 101;
	
	private ImageButton backButton;
	private Button saveButton;
	private CircleImageView profileImage;
	/**
	 * Built from the intent extra, or left as an empty User when adding. Its user id is what an
	 * edit request targets.
	 */
	private User child;
	/**
	 * Shown from the moment the user confirms the save. Whether it is still showing is also the
	 * signal that keeps the location polling alive.
	 */
	protected ProgressDialog progressDialog;
	private ImageView plusImageView;
	private ImageView logoImageView;
	private EditText firstNameEditText;
	private EditText lastNameEditText;
	private GAGothamRoundedMediumTextView dobTextView;
	private Spinner genderSpinner;
	private LoginStorage storage;
	private Intent intent;
	private RelativeLayout dobLayout;
	
	/**
	 * Runs the add and edit requests. It only runs them between onStart and onStop.
	 */
	private SpiceManager spcMgr = new SpiceManager(GASpiceService.class);
	private boolean isPickingPhoto;
	/**
	 * Stays null until a photo is picked. It is passed to the add or edit request as is.
	 */
	private File changedPhotoFile;
	/**
	 * A new invoker is made for each pick in onChangePhoto and cleared in onBitmapResult. Activity
	 * results are forwarded only while it is set.
	 */
	private GalleryCameraInvoker invoker;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The invoker was given this activity as its callback in onChangePhoto. Its results come
		// back through onBitmapResult or onCancelGalleryCameraInvoker.
		if (invoker != null) {
			invoker.onActivityResult(requestCode, resultCode, data);		
		}
		if (requestCode == REQ_CODE_CAMERA || requestCode == REQ_CODE_GALLERY) {
			if (resultCode == RESULT_CANCELED) {
				isPickingPhoto = false;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_child);
		storage = new LoginStorage(this);
		intent = getIntent();
		// Starting from an empty User lets the form code below read the child even when adding.
		child = new User();
		progressDialog = new ProgressDialog(this);
		if (intent.hasExtra(ARG_CHILD)) {
			String childJson = intent.getStringExtra(ARG_CHILD);
			try {
				child.parse(new JSONObject(childJson));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		profileImage = (CircleImageView) findViewById(R.id.profile_image);
		logoImageView = (ImageView) findViewById(R.id.logo_imageView);
		plusImageView = (ImageView) findViewById(R.id.plus_imageView);
		firstNameEditText = (EditText) findViewById(R.id.first_name_editText);
		lastNameEditText = (EditText) findViewById(R.id.last_name_editText);
		genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
		dobTextView = (GAGothamRoundedMediumTextView) findViewById(R.id.dob_textView);
		dobLayout = (RelativeLayout) findViewById(R.id.dob_layout);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		saveButton = (Button) findViewById(R.id.save_btn);
		
		// The faded logo and the plus icon act as placeholders until a photo is shown.
		logoImageView.setAlpha(0.2f);
		plusImageView.setVisibility(View.VISIBLE);
		logoImageView.setVisibility(View.VISIBLE);
		
		// The remote picture loads in the background. The placeholders are hidden only in
		// onLoadingComplete, so a failed load leaves them visible.
		if (!TextUtils.isEmpty(child.getPicture())) {
			ImageLoader.getInstance().displayImage(child.getPicture(), 
					profileImage, GAHelper.getOption(ChildActivity.this), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}		
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {}				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					plusImageView.setVisibility(View.GONE);
					logoImageView.setVisibility(View.GONE);
				}			
				@Override
				public void onLoadingCancelled(String imageUri, View view) {}
			});
		}
		
		profileImage.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				isPickingPhoto = false;
				onChangePhoto();
			}
		});
		
		genderSpinner.setAdapter(new GAGenderSpinnerAdapter(ChildActivity.this));
		
		if (child != null) {
			firstNameEditText.setText(child.getFirstName());
			lastNameEditText.setText(child.getLastName());
			// The gender enum's name is compared without regard to case. "female" selects position
			// 1, and anything else, including null, selects 0. The save shifts the position by
			// one, so 0 is sent as "1" and 1 as "2".
			if (child.getGender() != null && child.getGender().name().equalsIgnoreCase("female")) {
				genderSpinner.setSelection(1);
			} else {
				genderSpinner.setSelection(0);
			}
			// With no birth date, the text view keeps its layout text. checkEmptyChild treats text
			// equal to the dob string resource as "not set".
			if (child.getBirthDate() != null) {
				SimpleDateFormat formatBirth = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
				String dob = formatBirth.format(child.getBirthDate());
				dobTextView.setText(dob);
			}
		}

		dobLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
				Date birthday;
				try {
					// Text that cannot be parsed, such as the placeholder, falls back to today's
					// date as the picker's starting point.
					birthday = format.parse(dobTextView.getText().toString());
				} catch (ParseException e) {
					e.printStackTrace();
					GALog.e(e);
					birthday = new Date();
				}
				showDatePickerDialog(birthday);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonHelper.hideKeyboard(ChildActivity.this, v);
				onBackPressed();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonHelper.hideKeyboard(ChildActivity.this, v);
				checkEmptyChild();
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		spcMgr.start(this);
	}

	/**
	 * Checks run in order: the first name is required (the last name is optional), then a birth
	 * date must have been chosen. Only when both pass does the confirmation dialog appear. Each
	 * failure shows one error message and stops.
	 */
	public void checkEmptyChild() {
		if (TextUtils.isEmpty(firstNameEditText.getText())) {
			GAHelper.handleErrorMessage(this, getResources().getString(R.string.warn_empty_name));
		} else if (dobTextView.getText().equals(getResources().getString(R.string.dob))) {
			GAHelper.handleErrorMessage(this, getResources().getString(R.string.warn_dob_empty));
		} else {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {					        
		        @Override
		        public void onClick(DialogInterface dialog, int which) {		            
		            switch (which){
		            case DialogInterface.BUTTON_POSITIVE:
		            	// The dialog cannot be cancelled while a request runs. onAddChild and
		            	// onEditChild make it cancelable only when they must wait for a location.
		            	progressDialog.setMessage(getString(R.string.loading_goo));
						progressDialog.setCancelable(false);
						progressDialog.show();
		            	// The same intent extra that loaded the child decides between edit and
		            	// add. The raw spinner position is passed on, and the called method shifts
		            	// it.
		            	if (intent.hasExtra(ARG_CHILD)) {
		            		onEditChild(child.getUserId(), String.valueOf(firstNameEditText.getText()),
			    		    		String.valueOf(lastNameEditText.getText()), genderSpinner.getSelectedItemPosition(), 
			    		    		dobTextView.getText().toString(), changedPhotoFile);
		    		    }else {
		    		    	onAddChild(String.valueOf(firstNameEditText.getText()),
		    		    		String.valueOf(lastNameEditText.getText()), genderSpinner.getSelectedItemPosition(), 
		    		    		dobTextView.getText().toString(), changedPhotoFile);							
		    			}
		                break;
		            case DialogInterface.BUTTON_NEGATIVE:
		                //No button clicked
		                break;
		            }
		        }
		    };
			AlertDialog.Builder builder = new AlertDialog.Builder(ChildActivity.this);
		    builder.setMessage("Are you sure want to update your child's data?").setPositiveButton("Yes", dialogClickListener)
		        .setNegativeButton("No", dialogClickListener).show();
		}
	}
	
	/**
	 * Adds a child and sends the data to the API, waiting for a location first if none is known yet.
	 * @param firstName
	 * @param lastName
	 * @param gender
	 * @param birthdate
	 * @param changedPhotoFile
	 */
	public void onAddChild(String firstName, String lastName, int gender, String birthdate, File changedPhotoFile) {
		DateFormat formatter = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
		Date date = null;
		// Converts the spinner position to the gender code that is sent, for example position 1
		// becomes 2.
		gender = gender + 1;
		try {
			// A parse failure leaves date null, and the request then gets a null birth date.
			// Otherwise the date is sent as epoch seconds, because getTime()/1000 drops the
			// milliseconds.
			date = formatter.parse(birthdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (getLastBestLocation() != null) {
			try {
				GAChildAddRequest req = new GAChildAddRequest(this, firstName, lastName, date != null ? String.valueOf(date.getTime()/1000) : null, String.valueOf(gender), changedPhotoFile, getLastBestLocation());
				spcMgr.execute(req, onAddChildRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			// Making the dialog cancelable lets the user stop the wait. A cancelled dialog no
			// longer shows, and that ends the polling in waitForLocation.
			progressDialog.setCancelable(true);
			// The gender passed here is already shifted.
			waitForLocation(firstName, lastName, gender, birthdate, changedPhotoFile);
		}
	}

	/**
	 * A fresh listener is made for each request. On failure the dialog closes, and a null
	 * exception is reported as no connection. On success the stored login user is replaced by the
	 * response and saved before the activity finishes, so the caller receives RESULT_OK.
	 */
	private RequestListener<User> onAddChildRequest() {
		return new RequestListener<User>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				progressDialog.cancel();
				if (spiceException != null) {
					GAHelper.handleAPIException(ChildActivity.this, spiceException, null);
				} else {
					GAHelper.handleErrorMessage(ChildActivity.this, getResources().getString(R.string.warn_no_connection));
				}
			}
			@Override
			public void onRequestSuccess(User user) {
				progressDialog.cancel();
				setResult(RESULT_OK);
				storage.user = user;
				storage.save();
				finish();
			}
		};
	}
	
	/**
	 * Checks again every 1000 ms, with no retry limit, until a location exists, then sends the add
	 * request; it stops once the activity is finishing or the user cancels the progress dialog,
	 * which can be cancelled while it waits. The gender passed in is already shifted by
	 * one and is not shifted again.
	 */
	private void waitForLocation(final String firstName, final String lastName, final int gender, final String birthdate, final File changedPhotoFile) {
		GALog.d("wait for location ("+System.currentTimeMillis()+" ms) ...");
		// A Handler made with no arguments posts to the calling thread's looper. Here that is the
		// UI thread, so the check runs on the UI thread.
		new Handler().postDelayed(new Runnable() {
				
			@Override
			public void run() {
				// This guard is the only way the polling stops besides finding a location: the
				// activity is finishing, or the dialog was cancelled or closed.
				if (isFinishing() || !progressDialog.isShowing()) return;
				try {
					// Only the birth date string is carried between ticks, so it is parsed again
					// on each try.
					DateFormat formatter = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
					Date date = null;
					try {
						date = formatter.parse(birthdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (getLastBestLocation() != null) {
						try {
							GAChildAddRequest req = new GAChildAddRequest(ChildActivity.this, firstName, lastName, date != null ? String.valueOf(date.getTime()/1000) : null, String.valueOf(gender), changedPhotoFile, getLastBestLocation());
							spcMgr.execute(req, onAddChildRequest());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						// Schedules exactly one more check one second later. Ticks do not stack.
						waitForLocation(firstName, lastName, gender, birthdate, changedPhotoFile);
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	
	/**
	 * Edits a child and sends the data to the API, waiting for a location first if none is known yet.
	 * @param userId
	 * @param firstName
	 * @param lastName
	 * @param gender
	 * @param birthdate
	 * @param changedPhotoFile
	 */
	public void onEditChild(String userId, String firstName, String lastName, int gender, String birthdate, File changedPhotoFile) {
		DateFormat formatter = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
		Date date = null;
		// Makes the same position-to-code shift as onAddChild, for example 0 becomes 1.
		gender = gender + 1;
		try {
			date = formatter.parse(birthdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// If no location is known, this falls through to polling, just as onAddChild does, but it
		// calls waitForLocationEdit, which keeps the user id.
		if (getLastBestLocation() != null) {
			try {
				GAChildEditRequest req = new GAChildEditRequest(this, userId, firstName, lastName, date != null ? String.valueOf(date.getTime()/1000) : null, String.valueOf(gender), changedPhotoFile, getLastBestLocation());
				spcMgr.execute(req, onEditChildRequest());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			progressDialog.setCancelable(true);
			waitForLocationEdit(userId, firstName, lastName, gender, birthdate, changedPhotoFile);
		}
	}

	/**
	 * Handles the edit request the same way as onAddChildRequest: the dialog closes on either
	 * result, and on success the response replaces the stored user and the activity finishes with
	 * RESULT_OK.
	 */
	private RequestListener<User> onEditChildRequest() {
		return new RequestListener<User>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				progressDialog.cancel();
				if (spiceException != null) {
					GAHelper.handleAPIException(ChildActivity.this, spiceException, null);
				} else {
					GAHelper.handleErrorMessage(ChildActivity.this, getResources().getString(R.string.warn_no_connection));
				}
			}
			
			@Override
			public void onRequestSuccess(User user) {
				progressDialog.cancel();
				setResult(RESULT_OK);
				storage.user = user;
				storage.save();
				finish();
			}
		};
	}
	
	/**
	 * Edit version of waitForLocation. It re-checks every 1000 ms with no retry limit and stops
	 * when the activity is finishing or the progress dialog is no longer showing. The gender it
	 * gets is already shifted and is not shifted again.
	 */
	private void waitForLocationEdit(final String userId, final String firstName, final String lastName, final int gender, final String birthdate, final File changedPhotoFile) {
		GALog.d("wait for location ("+System.currentTimeMillis()+" ms) ...");
		new Handler().postDelayed(new Runnable() {
				
			@Override
			public void run() {
				if (isFinishing() || !progressDialog.isShowing()) return;
				try {
					DateFormat formatter = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
					Date date = null;
					try {
						date = formatter.parse(birthdate);
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (getLastBestLocation() != null) {
						try {
							GAChildEditRequest req = new GAChildEditRequest(ChildActivity.this, userId, firstName, lastName, date != null ? String.valueOf(date.getTime()/1000) : null, String.valueOf(gender), changedPhotoFile, getLastBestLocation());
							spcMgr.execute(req, onEditChildRequest());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						waitForLocationEdit(userId, firstName, lastName, gender, birthdate, changedPhotoFile);
					}				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 1000);
	}
	
	/**
	 * Each tap makes a new invoker. Its maxImageWidth override supplies a dimension resource as
	 * the width limit for the picked image, and the camera and gallery request codes let
	 * onActivityResult route results back to it.
	 */
	protected void onChangePhoto() {
		invoker = new GalleryCameraInvoker() {
			@Override
			protected int maxImageWidth() {
				return getResources().getDimensionPixelSize(R.dimen.max_create_place_image_width);
			}
		};
		invoker.invokeGalleryAndCamera(this, this, REQ_CODE_CAMERA, REQ_CODE_GALLERY, true);
	}

	/**
	 * On Lollipop and later, a custom dialog whose title follows the selected date is used. Older
	 * versions use a DatePickerDialog shown as spinners. Both set the earliest selectable date
	 * from GAHelper.getMinimumBirthdate and write the formatted date into dobTextView only when
	 * the user confirms.
	 */
	private void showDatePickerDialog(Date date) {
		final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			final Dialog dialog = new Dialog(ChildActivity.this);
			dialog.setTitle(new SimpleDateFormat(DISPLAY_DATE_FORMAT).format(date));
			dialog.setContentView(R.layout.view_date_picker);
			
			final DatePicker datePicker = (DatePicker)dialog.findViewById(R.id.date_picker);
			final View setButton = dialog.findViewById(R.id.set_button);
			final View cancelButton = dialog.findViewById(R.id.cancel_button);
			dialog.setCancelable(true);
			dialog.show();
			datePicker.setMinDate(GAHelper.getMinimumBirthdate());
			datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
				
				@Override
				public void onDateChanged(DatePicker datePicker, int newYear, int newMonth, int newDay) {
					// cal is shared by this listener and the Set button, so the title and the
					// saved value come from the same picker state. The time of day carries over
					// from the starting date, but only the date is shown.
					cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
					dialog.setTitle(new SimpleDateFormat(DISPLAY_DATE_FORMAT).format(cal.getTime()));
				}
			});
				setButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads the picker again instead of relying on onDateChanged having fired,
						// so confirming the starting date without any change still writes it.
						cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
			            SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
			            Date birthday = cal.getTime();
			            dobTextView.setText(format.format(birthday));
						dialog.dismiss();
					}
				});

			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}else{
			DatePickerDialog dialog = new DatePickerDialog(ChildActivity.this, new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// A new calendar from "now" keeps the current time of day. Only the formatted
					// date is stored, so the time has no effect.
					Calendar cal = Calendar.getInstance();
					cal.set(year, monthOfYear, dayOfMonth);
		            SimpleDateFormat format = new SimpleDateFormat(DISPLAY_DATE_FORMAT);
		            Date birthday = cal.getTime();
		            dobTextView.setText(format.format(birthday));
				}
			}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
			dialog.show();
			dialog.setCancelable(true);
			DatePicker datePicker = dialog.getDatePicker();
			// The minimum date is applied to the picker after the dialog is shown.
			datePicker.setMinDate(GAHelper.getMinimumBirthdate());
			dialog.getDatePicker().setCalendarViewShown(false);
			dialog.getDatePicker().setSpinnersShown(true);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (spcMgr.isStarted()) {
			// shouldStop is called only if the manager was started in onStart.
			spcMgr.shouldStop();
		}	
	}	

	/**
	 * Nothing is shown while the invoker processes the image.
	 */
	@Override
	public void onProcessing() {
	}

	@Override
	public void onBitmapResult(File file) {
		// The file is kept even when it does not exist, and a later save sends whatever is held
		// here. Clearing invoker stops further activity results from being forwarded.
		this.changedPhotoFile = file;
		this.isPickingPhoto = false;
		this.invoker = null;
		// An existing file is decoded and shown cropped to a circle in place of the placeholders.
		// Otherwise the placeholders come back.
		if(changedPhotoFile != null && changedPhotoFile.exists()){
			plusImageView.setVisibility(View.GONE);
			logoImageView.setVisibility(View.GONE);
			profileImage.setImageBitmap(ImageHelper.cropBitmapToCircle(ChildActivity.this,  BitmapFactory.decodeFile(changedPhotoFile.getAbsolutePath())));
			
		}else{
			plusImageView.setVisibility(View.VISIBLE);
			logoImageView.setVisibility(View.VISIBLE);
			profileImage.setImageBitmap(ImageHelper.cropBitmapToCircle(ChildActivity.this,  BitmapFactory.decodeResource(getResources(), R.color.ga_green_soft)));
		}
	}
	@Override
	public void onCancelGalleryCameraInvoker() {
		this.isPickingPhoto = false;
	}
}
