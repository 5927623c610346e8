/*
 * The host first calls an invokeGalleryAndCamera overload, which stores the request codes,
 * callback and processing mode and shows the choice dialog. Picking an option starts the camera or
 * the gallery through the fragment when one was given, else through the activity. The host then
 * forwards its results to onActivityResult, which needs the fields set earlier, so the same
 * instance must receive them. The image is rewritten by scaleToJpeg, and the callback gets
 * onProcessing followed by onBitmapResult or, on failure, onCancelGalleryCameraInvoker.
 */
package com.aldadex.lib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a photo or pick one from the gallery. The host (an Activity or a Fragment)
 * forwards its onActivityResult here; the picked image is processed into a JPEG file no wider than
 * maxImageWidth() and handed to the callback.
 */
public class GalleryCameraInvoker {

	/**
	 * onProcessing comes first, on the thread that called onActivityResult; the file or the cancel
	 * follows once processing ends.
	 */
	public interface CallbackWithProcessing {
		void onProcessing();

		void onBitmapResult(File file);

		void onCancelGalleryCameraInvoker();
	}

	private Activity activity;
	private Fragment fragment;
	private CallbackWithProcessing callback;
	private int reqCodeCamera;
	private int reqCodeGallery;
	private boolean processInBackground;
	/**
	 * Set before the camera starts, because the camera result carries no path and onActivityResult
	 * reads the photo from this file.
	 */
	private String cameraFilePath;

	/**
	 * With processInBackground the image is processed on a worker thread and the callback is called
	 * on the main thread afterwards.
	 */
	public void invokeGalleryAndCamera(Activity activity, CallbackWithProcessing callback, int reqCodeCamera, int reqCodeGallery, boolean processInBackground) {
		this.activity = activity;
		invoke(callback, reqCodeCamera, reqCodeGallery, processInBackground);
	}

	public void invokeGalleryAndCamera(Fragment fragment, CallbackWithProcessing callback, int reqCodeCamera, int reqCodeGallery, boolean processInBackground) {
		this.fragment = fragment;
		// The activity still supplies the dialog context, the folders and the content resolver;
		// the fragment is used only to start the picker.
		this.activity = fragment.getActivity();
		invoke(callback, reqCodeCamera, reqCodeGallery, processInBackground);
	}

	private void invoke(CallbackWithProcessing callback, int reqCodeCamera, int reqCodeGallery, boolean processInBackground) {
		this.callback = callback;
		this.reqCodeCamera = reqCodeCamera;
		this.reqCodeGallery = reqCodeGallery;
		this.processInBackground = processInBackground;
		onShowOptionList(activity);
	}

	protected int maxImageWidth() {
		return 1024;
	}

	/**
	 * Shows the choice between camera and gallery; dismissing it cancels.
	 */
	protected void onShowOptionList(Context context) {
		new AlertDialog.Builder(context)
				.setItems(new String[] {"Take a photo", "Choose from gallery"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)
							startCamera();
						else
							startGallery();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.onCancelGalleryCameraInvoker();
					}
				})
				.show();
	}

	private void startCamera() {
		File file = newImageFile();
		cameraFilePath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full photo into this file instead of returning it in the
		// result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startForResult(intent, reqCodeCamera);
	}

	private void startGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startForResult(intent, reqCodeGallery);
	}

	private void startForResult(Intent intent, int requestCode) {
		if (fragment != null)
			fragment.startActivityForResult(intent, requestCode);
		else
			activity.startActivityForResult(intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// Codes that are not ours return without any callback, so a host can forward every result
		// here.
		if (requestCode != reqCodeCamera && requestCode != reqCodeGallery)
			return;
		// A gallery result also needs a content Uri; a camera result needs none, since its file is
		// already known.
		if (resultCode != Activity.RESULT_OK || (requestCode == reqCodeGallery && (data == null || data.getData() == null))) {
			callback.onCancelGalleryCameraInvoker();
			return;
		}
		final boolean fromCamera = requestCode == reqCodeCamera;
		callback.onProcessing();
		Runnable work = new Runnable() {
			@Override
			public void run() {
				File file = null;
				if (fromCamera) {
					file = onProcessingImageFromCamera(cameraFilePath);
				} else {
					try {
						InputStream is = activity.getContentResolver().openInputStream(data.getData());
						try {
							file = onProcessingImageFromGallery(is);
						} finally {
							// Closed even if processing throws; an IOException from opening or
							// copying leaves file null, which leads to the cancel callback.
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				final File result = file;
				Runnable done = new Runnable() {
					@Override
					public void run() {
						if (result != null)
							callback.onBitmapResult(result);
						else
							callback.onCancelGalleryCameraInvoker();
					}
				};
				// In background mode the callbacks are posted to the main looper; otherwise
				// everything has already run on the caller's thread.
				if (processInBackground)
					new Handler(Looper.getMainLooper()).post(done);
				else
					done.run();
			}
		};
		if (processInBackground)
			new Thread(work).start();
		else
			work.run();
	}

	/**
	 * Scales the photo the camera wrote to filePath down to maxImageWidth() as JPEG in place.
	 * Null when it can't be read or written.
	 */
	protected File onProcessingImageFromCamera(String filePath) {
		try {
			File file = new File(filePath);
			scaleToJpeg(file);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Copies the picked image into a new JPEG file no wider than maxImageWidth().
	 */
	protected File onProcessingImageFromGallery(InputStream inputStream) throws IOException {
		File file = newImageFile();
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = inputStream.read(buffer)) != -1)
				os.write(buffer, 0, n);
		} finally {
			os.close();
		}
		scaleToJpeg(file);
		return file;
	}

	private void scaleToJpeg(File file) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null)
			throw new IOException("not an image: " + file);
		int max = maxImageWidth();
		if (bitmap.getWidth() > max) {
			// The height keeps the aspect ratio: 4000x3000 with max 1024 gives 3000*1024/4000 =
			// 768.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, max, bitmap.getHeight() * max / bitmap.getWidth(), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		OutputStream os = new FileOutputStream(file);
		try {
			// Quality 90 JPEG replaces the decoded file's contents, so a PNG from the gallery ends
			// up as JPEG bytes in a .jpg file.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} finally {
			os.close();
			bitmap.recycle();
		}
	}

	/**
	 * A new file "JPEG_<time>.jpg" in the app's pictures folder.
	 */
	private File newImageFile() {
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// getExternalFilesDir returns null when external storage is unavailable, so the internal
		// files folder is used instead.
		if (dir == null)
			dir = activity.getFilesDir();
		dir.mkdirs();
		return new File(dir, "JPEG_" + System.currentTimeMillis() + ".jpg");
	}
}
