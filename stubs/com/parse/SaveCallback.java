// Stand-in for the Parse SDK's callback (see Parse.java).
package com.parse;

public interface SaveCallback {
	void done(ParseException e);
}
