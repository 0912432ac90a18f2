// Stand-in for the Parse SDK's user (see Parse.java): sign-up, log-in and the signed-in user.
package com.parse;

import java.util.ArrayList;
import java.util.List;

public class ParseUser extends ParseObject {
	private static final List<ParseUser> users = new ArrayList<ParseUser>();
	private static ParseUser current;
	private String password;

	public void setUsername(String username) {
		put("username", username);
	}

	public String getUsername() {
		return getString("username");
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void save() throws ParseException {
		// the store holds this object itself, so its fields are saved as they are put
	}

	public void signUpInBackground(final SignUpCallback callback) {
		ParseException error = Parse.offline();
		// A blank username or password is accepted here, while Parse throws for either.
		if (error == null) {
			if (new ParseQuery<ParseUser>(users).whereEqualTo("username", getUsername()).find().isEmpty()) {
				users.add(this);
				current = this;
			} else {
				error = new ParseException(ParseException.USERNAME_TAKEN, "username " + getUsername() + " already taken");
			}
		}
		final ParseException answer = error;
		Parse.later(new Runnable() {
			public void run() {
				callback.done(answer);
			}
		});
	}

	public static void logInInBackground(String username, String password, final LogInCallback callback) {
		ParseException error = Parse.offline();
		ParseUser found = null;
		if (error == null) {
			for (ParseUser user : getQuery().whereEqualTo("username", username).find()) {
				if (user.password.equals(password)) {
					found = current = user;
				}
			}
			if (found == null) {
				error = new ParseException(ParseException.OBJECT_NOT_FOUND, "invalid login parameters");
			}
		}
		final ParseUser user = found;
		final ParseException answer = error;
		Parse.later(new Runnable() {
			public void run() {
				callback.done(user, answer);
			}
		});
	}

	public static ParseUser getCurrentUser() {
		return current;
	}

	public static void logOut() {
		current = null;
	}

	public static ParseQuery<ParseUser> getQuery() {
		return new ParseQuery<ParseUser>(users);
	}
}
