// Stand-in for Google Maps (a renderer that needs Google Play services): a line on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
	private final List<LatLng> points;

	public Polyline(List<LatLng> points) {
		this.points = points;
	}
}
