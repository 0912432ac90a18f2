/*
 * At process start SugarApp's onCreate sets up the Sugar ORM database, then Parse is initialized
 * with the application id and client key before any activity runs.
 */
package com.ixderix.heyfriend;

import com.orm.SugarApp;
import com.parse.Parse;

/**
 * Sets up Sugar ORM's database and the Parse service.
 */
public class HeyFriendApplication extends SugarApp {
	@Override
	public void onCreate() {
		super.onCreate();
		String applicationId = "YOUR_PARSE_APPLICATION_ID";
		String clientKey = "YOUR_PARSE_CLIENT_KEY";
		Parse.initialize(this, applicationId, clientKey);
	}
}
