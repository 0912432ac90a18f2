// Stand-in for the Parse SDK (sign-in and push service), which can't be had here.
// Its store is this process's memory; every *InBackground call answers on the main thread
// after the call has returned, and fails as the service would when the device has no network.
package com.parse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class Parse {
	static Context context;

	public static void initialize(Context context, String applicationId, String clientKey) {
		// Both keys are ignored, while the Parse SDK uses them to reach the app's server.
		Parse.context = context.getApplicationContext();
	}

	static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	/** The error of a call made now: null while the device has a connected network. */
	static ParseException offline() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() ? null
				: new ParseException(ParseException.CONNECTION_FAILED, "i/o failure: no network");
	}
}
