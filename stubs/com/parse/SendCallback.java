// Stand-in for the Parse SDK's callback (see Parse.java).
package com.parse;

public interface SendCallback {
	void done(ParseException e);
}
