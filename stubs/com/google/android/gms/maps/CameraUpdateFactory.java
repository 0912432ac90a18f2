// Stand-in for Google Maps (a renderer that needs Google Play services): camera moves.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}

	/** Centres the camera on the bounds; this map has no screen to fit them to. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// Unlike Google Maps, padding is ignored here.
		return new CameraUpdate(new CameraPosition.Builder().target(bounds.getCenter()).build());
	}
}
