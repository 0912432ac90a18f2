/*
 * Checks for a connected network by asking ConnectivityManager afresh on each call. It also shows
 * a two-button dialog that opens a system settings screen, and GPSTracker reuses that static
 * dialog with its own title, message and settings action.
 */
package com.ixderix.heyfriend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * Tells whether the device has a connected network, and offers the network settings when not.
 */
public class CheckInternet {
	private Context mContext;

	public CheckInternet(Context context) {
		this.mContext = context;
	}

	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Only the active network counts: none at all (null) reads as offline, and one that exists
		// but is not yet connected also gives false.
		return info != null && info.isConnected();
	}

	public void showSettingsAlert() {
		showSettingsAlert(mContext, "Internet settings", "No internet connection. Do you want to go to settings menu?",
				Settings.ACTION_WIRELESS_SETTINGS);
	}

	/**
	 * A dialog with a button that opens the settings screen of the given action and one that cancels.
	 */
	static void showSettingsAlert(final Context context, String title, String message, final String action) {
		// Each call builds and shows a new dialog, and nothing tracks one already open, so two
		// calls show two, as RulesTest sees with both internet and GPS off.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(action));
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
