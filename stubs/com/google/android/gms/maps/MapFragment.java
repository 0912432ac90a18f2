// Stand-in for Google Maps (a renderer that needs Google Play services): the map's area.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View area = new View(getActivity());
		area.setBackgroundColor(Color.rgb(170, 211, 223));
		return area;
	}

	public GoogleMap getMap() {
		// This never returns null, while Google Maps returns null when no map is available.
		if (map == null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}
}
