// Stand-in for Google Maps (a renderer that needs Google Play services): marker images.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor defaultMarker(float hue) {
		// The hue is ignored.
		return new BitmapDescriptor();
	}
}
