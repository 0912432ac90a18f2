// Stand-in for the route server, which can't be reached here: a route request. It works out in the
// background the route between two points, a straight line whose length is the great-circle
// distance, then answers every listener registered before or after execute on the main thread.
package com.directions.route;

import android.location.Location;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class Routing extends AsyncTask<LatLng, Void, Route> {
	public enum TravelMode {
		WALKING
	}

	private final List<RoutingListener> listeners = new ArrayList<RoutingListener>();
	private LatLng start;
	private LatLng end;

	/**
	 * The travel mode is dropped here, while the directions library sends it with its route
	 * request.
	 */
	public Routing(TravelMode mode) {
	}

	public void registerListener(RoutingListener listener) {
		listeners.add(listener);
	}

	@Override
	protected Route doInBackground(LatLng... points) {
		start = points[0];
		end = points[1];
		if (start == null || end == null) {
			return null;
		}
		float[] metres = new float[1];
		Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, metres);
		return new Route(metres[0]);
	}

	@Override
	protected void onPostExecute(Route route) {
		for (RoutingListener listener : new ArrayList<RoutingListener>(listeners)) {
			listener.onRoutingStart();
			if (route == null) {
				listener.onRoutingFailure();
			} else {
				listener.onRoutingSuccess(new PolylineOptions().add(start, end), route);
			}
		}
	}
}
