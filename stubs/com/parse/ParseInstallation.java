// Stand-in for the Parse SDK's installation (see Parse.java): this device's entry for pushes.
package com.parse;

import java.util.ArrayList;
import java.util.List;

public class ParseInstallation extends ParseObject {
	/**
	 * Saved installations live only in this static in-memory list, unlike Parse, which stores them
	 * on its server.
	 */
	private static final List<ParseInstallation> installations = new ArrayList<ParseInstallation>();
	private static ParseInstallation current;

	public static ParseInstallation getCurrentInstallation() {
		if (current == null) {
			current = new ParseInstallation();
			current.put("deviceType", "android");
		}
		return current;
	}

	public void saveInBackground() {
		saveInBackground(null);
	}

	public void saveInBackground(final SaveCallback callback) {
		final ParseException error = Parse.offline();
		if (error == null && !installations.contains(this)) {
			installations.add(this);
		}
		Parse.later(new Runnable() {
			public void run() {
				if (callback != null) {
					callback.done(error);
				}
			}
		});
	}

	public static ParseQuery<ParseInstallation> getQuery() {
		return new ParseQuery<ParseInstallation>(installations);
	}
}
