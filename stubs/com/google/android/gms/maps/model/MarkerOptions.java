// Stand-in for Google Maps (a renderer that needs Google Play services): a marker to add.
package com.google.android.gms.maps.model;

public class MarkerOptions {
	String title;

	public MarkerOptions position(LatLng position) {
		// The position is dropped, while Google Maps keeps it.
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
