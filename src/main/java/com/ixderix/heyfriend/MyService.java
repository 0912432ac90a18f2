/*
 * Background service that watches GPS fixes and alerts the user once when the walking route to the
 * target in Defines.localYou is 100 meters or shorter. onCreate registers MyLocationListener; each
 * fix starts a route request, and the success callback parses the reported distance. On arrival it
 * plays a sound, vibrates, opens MainActivity, broadcasts "ShowDialog" and shuts the service down.
 * Nothing happens while localYou is null.
 */
package com.ixderix.heyfriend;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.directions.route.Route;
import com.directions.route.Routing;
import com.directions.route.RoutingListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixderix.heyfriend.activities.MainActivity;

@SuppressWarnings("deprecation")
public class MyService extends Service implements DialogInterface.OnDismissListener {

	private LocationManager mlocManager;
	private LocationListener mlocListener;
	/**
	 * Set to 1 on the first alert so route results still in flight cannot alert again.
	 */
	private int alerted = 0;

	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mlocManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		mlocListener = new MyLocationListener();
		// Zero minimum time and distance ask for every GPS fix the provider produces.
		mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				mlocListener);
	}

	@Override
	public void onDestroy() {
		// Unregisters the listener so no fixes arrive after the service is gone.
		mlocManager.removeUpdates(mlocListener);
		Intent intent = new Intent(this, MyService.class);
		stopService(intent);
		super.onDestroy();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			double nLat = loc.getLatitude();
			double nLon = loc.getLongitude();
			final LatLng localuser = new LatLng(nLat, nLon);
			if (Defines.localYou != null) {
				// A new route request is issued for each fix, from the current position to the
				// target.
				final Routing routing = new Routing(Routing.TravelMode.WALKING);
				routing.execute(localuser, Defines.localYou);
				routing.registerListener(new RoutingListener() {

					@Override
					public void onRoutingStart() {

					}

					@Override
					public void onRoutingSuccess(PolylineOptions mPolyOptions,
							Route route) {
						String distanceText = route.getDistanceText();
						// Expects text of the form "number unit": "0.08 km" gives 80 meters and
						// alerts, while "150 m" stays 150 and does not. Any unit other than "km"
						// is taken as meters unchanged.
						String[] tokens = distanceText.split(" ");
						String number = tokens[0];
						String unit = tokens[1];
						Log.d("MyService", unit);
						float meters = Float.parseFloat(number);
						if (unit.equals("km")) {
							meters *= 1000;
						}
						if (meters <= 100 && alerted == 0) {
							alerted = 1;
							Uri notification = RingtoneManager
									.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
							Ringtone r = RingtoneManager.getRingtone(
									getApplicationContext(), notification);
							r.play();
							Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
							// Vibrate for 2000 milliseconds
							v.vibrate(2000);
							Intent intent = new Intent(getApplicationContext(),
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
	
							// The "ShowDialog" broadcast lets a registered receiver react to the
							// arrival.
							Intent intentBc = new Intent();
							intentBc.setAction("ShowDialog");
							sendBroadcast(intentBc);
							// Stops further fixes and the pending route before stopping the
							// service itself.
							mlocManager.removeUpdates(mlocListener);
							routing.cancel(true);
							Intent intent1 = new Intent(MyService.this,
									MyService.class);
							stopService(intent1);
						}
					}

					@Override
					public void onRoutingFailure() {

					}
				});
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			// Reports the GPS provider being turned off or on with a short toast.
			Toast.makeText(getApplicationContext(), "Gps Disabled",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			Toast.makeText(getApplicationContext(), "Gps Enabled",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}/* End of Class MyLocationListener */

}
