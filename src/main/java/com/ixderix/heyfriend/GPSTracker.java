/*
 * Registers one caller-supplied listener with both the GPS and network providers as soon as it is
 * built, then answers position queries from the providers' last known fixes rather than from what
 * the listener receives. getLatitude and getLongitude each refresh the public location field
 * before reading it, so two calls in a row can come from different fixes. canGetLocation and
 * showSettingsAlert let callers check for an enabled provider and send the user to the location
 * settings through CheckInternet's dialog.
 */
package com.ixderix.heyfriend;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Asks for GPS and network fixes for the given listener; location, getLatitude() and getLongitude()
 * give the latest known fix, 0 where there is none.
 */
public class GPSTracker {
	private static final long MIN_TIME_BW_UPDATES = 1000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 1;
	private Context mContext;
	private LocationManager locationManager;
	public Location location;

	public GPSTracker(Context context, LocationListener listener) {
		this.mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Updates come at most once a second and after a move of at least one metre. Nothing here
		// removes them, so the listener keeps receiving for as long as the caller leaves it
		// registered.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
				MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
				MIN_DISTANCE_CHANGE_FOR_UPDATES, listener);
	}

	public boolean canGetLocation() {
		// True if either provider is on, so GPS off with network location enabled still counts as
		// able.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** Reads the latest known fix, GPS first, into location. */
	private void getLocation() {
		location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
	}

	public double getLatitude() {
		getLocation();
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		getLocation();
		return location == null ? 0 : location.getLongitude();
	}

	public void showSettingsAlert() {
		CheckInternet.showSettingsAlert(mContext, "GPS settings", "GPS is not enabled. Do you want to go to settings menu?",
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}
}
