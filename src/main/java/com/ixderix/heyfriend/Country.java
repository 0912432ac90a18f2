/*
 * Immutable value pairing a country's name with its dial code; both are set once in the
 * constructor and only read afterwards.
 */
package com.ixderix.heyfriend;

/**
 * A country of the country-code list: its name and dial code, such as "+84".
 */
public class Country {
	private String name;
	private String code;

	public Country(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
