// Stand-in for the Parse SDK's query (see Parse.java): equality matches over the saved objects.
package com.parse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParseQuery<T extends ParseObject> {
	private final List<T> saved;
	private final Map<String, Object> where = new HashMap<String, Object>();

	ParseQuery(List<T> saved) {
		this.saved = saved;
	}

	public ParseQuery<T> whereEqualTo(String key, Object value) {
		where.put(key, value);
		return this;
	}

	List<T> find() {
		List<T> found = new ArrayList<T>();
		// This returns every match, while Parse caps a query at 100 results by default.
		for (T object : saved) {
			boolean match = true;
			for (Map.Entry<String, Object> term : where.entrySet()) {
				match &= term.getValue().equals(object.data.get(term.getKey()));
			}
			if (match) {
				found.add(object);
			}
		}
		return found;
	}

	public void findInBackground(final FindCallback<T> callback) {
		final ParseException error = Parse.offline();
		final List<T> found = error == null ? find() : null;
		Parse.later(new Runnable() {
			public void run() {
				callback.done(found, error);
			}
		});
	}
}
