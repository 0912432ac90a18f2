// Stand-in for Google Maps (a renderer that needs Google Play services): a map that keeps its markers, polylines and camera
// and draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	private final Context context;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private boolean myLocationEnabled;
	private CameraPosition camera;

	GoogleMap(Context context) {
		this.context = context;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** The device's last known GPS position once my location is enabled, else null. */
	public Location getMyLocation() {
		if (!myLocationEnabled) {
			return null;
		}
		return ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	}

	public void animateCamera(CameraUpdate update) {
		camera = update.position;
	}

	public CameraPosition getCameraPosition() {
		// This is null until the first animateCamera call, while Google Maps always has a camera
		// position.
		return camera;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options.getPoints());
		polylines.add(polyline);
		return polyline;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	/**
	 * The listener is dropped, so no tap ever reaches it, unlike Google Maps.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
	}
}
