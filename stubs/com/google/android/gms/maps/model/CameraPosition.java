// Stand-in for Google Maps (a renderer that needs Google Play services): where the camera looks.
package com.google.android.gms.maps.model;

public class CameraPosition {
	public final LatLng target;

	CameraPosition(LatLng target) {
		this.target = target;
	}

	public static class Builder {
		private LatLng target;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		/**
		 * Zoom and tilt are dropped, while Google Maps keeps both.
		 */
		public Builder zoom(float zoom) {
			return this;
		}

		public Builder tilt(float tilt) {
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition(target);
		}
	}
}
