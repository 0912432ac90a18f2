// Stand-in for the route server, which can't be reached here: a route's length.
package com.directions.route;

import java.util.Locale;

public class Route {
	private final float metres;

	Route(float metres) {
		this.metres = metres;
	}

	/** "<number> <unit>", such as "850 m" or "1.2 km". */
	public String getDistanceText() {
		if (metres < 1000) {
			return Math.round(metres) + " m";
		}
		return String.format(Locale.US, "%.1f km", metres / 1000);
	}
}
