/*
 * Holds the application's C2D_MESSAGE permission name as a string constant.
 */
package com.mellatra.android;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.mellatra.android.permission.C2D_MESSAGE";
	}
}
