// Stand-in for the Parse SDK's callback (see Parse.java).
package com.parse;

public interface SignUpCallback {
	void done(ParseException e);
}
