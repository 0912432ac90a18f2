/*
 * Holds the app's custom permission names as string constants.
 */
package com.ixderix.heyfriend;

public final class Manifest {

	public static final class permission {
		public static final String C2D_MESSAGE="com.ixderix.heyfriend.permission.C2D_MESSAGE";
		public static final String MAPS_RECEIVE="com.ixderix.heyfriend.permission.MAPS_RECEIVE";
	}
}
