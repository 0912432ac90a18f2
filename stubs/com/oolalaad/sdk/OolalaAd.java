// Stand-in for the ad network's SDK: it takes the keys and never has an ad to show, since
// none can be fetched here.
package com.oolalaad.sdk;

import android.app.Activity;

public class OolalaAd {
	public static void initAd(Activity activity, String devId, String appId) {
	}

	public static boolean isReadyToShowAd() {
		return false;
	}

	public static void showAd(Activity activity) {
	}
}
