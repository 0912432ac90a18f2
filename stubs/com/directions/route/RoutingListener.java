// Stand-in for the route server, which can't be reached here: what a route request answers.
package com.directions.route;

import com.google.android.gms.maps.model.PolylineOptions;

public interface RoutingListener {
	void onRoutingFailure();

	void onRoutingStart();

	void onRoutingSuccess(PolylineOptions mPolyOptions, Route route);
}
