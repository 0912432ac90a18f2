/*
 * Contact record persisted by Sugar ORM: SugarRecord supplies the table and the save and query
 * calls, and each private field is stored as a column. name and phone are fixed at construction,
 * while phonehascode and the four time strings are filled in later through setters. All are plain
 * strings, with no parsing or checking here.
 */
package com.ixderix.heyfriend;

import com.orm.SugarRecord;

/**
 * A contact saved by Sugar ORM: phonehascode is the number written with the country code. The
 * current* fields hold when the friend was last asked, shared with or heard from (recents).
 */
public class Friend extends SugarRecord {
	private String name;
	private String phone;
	private String phonehascode;
	private String currentDate;
	private String currentDateandTime;
	private String currentTime;
	private String currentYear;

	/**
	 * Sugar ORM builds records through this no-argument constructor when it reads rows back.
	 */
	public Friend() {
	}

	public Friend(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	/**
	 * phone keeps the number as written, and phonehascode holds it with the country code; in
	 * JobsTest a contact saved as 0987 654-321 by a +84 user becomes +84987654321.
	 */
	public Friend(String name, String phone, String phonehascode) {
		this(name, phone);
		this.phonehascode = phonehascode;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getPhonehascode() {
		return phonehascode;
	}

	public void setPhonehascode(String phonehascode) {
		this.phonehascode = phonehascode;
	}

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public String getCurrentDateandTime() {
		return currentDateandTime;
	}

	public void setCurrentDateandTime(String currentDateandTime) {
		this.currentDateandTime = currentDateandTime;
	}

	public String getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}

	public String getCurrentYear() {
		return currentYear;
	}

	public void setCurrentYear(String currentYear) {
		this.currentYear = currentYear;
	}
}
