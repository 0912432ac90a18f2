// Stand-in for the Parse SDK's callback (see Parse.java).
package com.parse;

import java.util.List;

public interface FindCallback<T> {
	void done(List<T> objects, ParseException e);
}
