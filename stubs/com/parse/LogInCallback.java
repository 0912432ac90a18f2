// Stand-in for the Parse SDK's callback (see Parse.java).
package com.parse;

public interface LogInCallback {
	void done(ParseUser user, ParseException e);
}
