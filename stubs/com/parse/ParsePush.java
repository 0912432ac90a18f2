// Stand-in for the Parse SDK's push (see Parse.java). It sends to the saved installations that
// match the query; this device's own one gets the push as Parse delivers it on a device: a
// broadcast whose action is the data's "action", with the data in the extra "com.parse.Data".
// Other installations belong to devices that aren't here.
package com.parse;

import android.content.Intent;

import org.json.JSONObject;

public class ParsePush {
	private ParseQuery<ParseInstallation> query;
	private JSONObject data;

	public void setQuery(ParseQuery<ParseInstallation> query) {
		this.query = query;
	}

	public void setData(JSONObject data) {
		this.data = data;
	}

	public void sendInBackground(final SendCallback callback) {
		final ParseException error = Parse.offline();
		final boolean here = error == null && query.find().contains(ParseInstallation.getCurrentInstallation());
		Parse.later(new Runnable() {
			public void run() {
				if (here) {
					Intent push = new Intent(data.optString("action"));
					push.putExtra("com.parse.Data", data.toString());
					Parse.context.sendBroadcast(push);
				}
				callback.done(error);
			}
		});
	}
}
