package com.aldadex.lib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonHelper {

	/**
	 * Hides the soft keyboard of the window that holds view (or else the focused view).
	 */
	public static void hideKeyboard(Activity activity, View view) {
		if (view == null)
			view = activity.getCurrentFocus();
		if (view == null)
			return;
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
