package com.welvirix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * Class to manage the OpenUDID of the device. It is kept in the same store that
 * Welvirix_OpenUDID_service answers from.
 *
 */
public final class Welvirix_OpenUDID_manager {

	private static final String PREFSNAME = "openudid_prefs";
	private static final String OPENUDIDTAG = "openudid";

	private static String openUDID = null;
	private static boolean initialized = false;

	/**
	 * Method to load the stored OpenUDID, or make and store a new one when there is none
	 * @param context - Context to reach the shared preferences
	 */
	public static void sync(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFSNAME, Context.MODE_PRIVATE);
		openUDID = preferences.getString(OPENUDIDTAG, null);
		
		if (openUDID == null) {
			// 16 random hex digits, e.g. "3f9a0c27b51e84d6"
			openUDID = String.format("%016x", new SecureRandom().nextLong());
			preferences.edit().putString(OPENUDIDTAG, openUDID).commit();
		}
		initialized = true;
	}

	/**
	 * Method to know if the OpenUDID has been synchronized
	 * @return True once sync has run, false otherwise
	 */
	public static boolean isInitialized() {
		return initialized;
	}

	/**
	 * Method to get the OpenUDID of the device
	 * @return The OpenUDID, or null before sync has run
	 */
	public static String getOpenUDID() {
		return openUDID;
	}
}
