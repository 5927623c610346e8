package com.aldadex.lib.util;

import android.app.Activity;

/**
 * Runs runInBackground on the thread that runs it, with the params given to the constructor, then
 * hands the result to onOutputInForeground on the activity's UI thread.
 */
public abstract class DToUIThreadRunnable<Params, Progress, Result> implements Runnable {
	private Activity activity;
	private Params[] params;

	@SafeVarargs
	public DToUIThreadRunnable(Activity activity, Params... params) {
		this.activity = activity;
		this.params = params;
	}

	@Override
	public void run() {
		final Result output = runInBackground(params);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onOutputInForeground(output);
			}
		});
	}

	protected abstract Result runInBackground(Params... params);

	protected void onOutputInForeground(Result output) {
	}
}
