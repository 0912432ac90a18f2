// Stand-in for Google Maps (a renderer that needs Google Play services): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
	private final MarkerOptions options;
	private final List<Marker> map;

	public Marker(MarkerOptions options, List<Marker> map) {
		this.options = options;
		this.map = map;
	}

	public String getTitle() {
		return options.title;
	}

	/**
	 * This shows nothing, unlike Google Maps.
	 */
	public void showInfoWindow() {
	}

	public void remove() {
		map.remove(this);
	}
}
