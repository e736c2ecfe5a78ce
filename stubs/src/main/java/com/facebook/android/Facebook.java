/*
 * Stand-in for the Facebook sign-in and posting client: signing in always succeeds at once with
 * no data, and every post dialog is reported as cancelled, so nothing is posted.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {
	private String _appId;

	public Facebook(String appId) {
		_appId = appId;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		listener.onCancel();
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
