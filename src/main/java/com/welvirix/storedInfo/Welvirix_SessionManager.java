package com.welvirix.storedInfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvirix.utils.Welvirix_Constants;

/**
 * Class to know whether a service session is the first one on this install
 *
 */
public final class Welvirix_SessionManager {

	private final static String gpcFIRSTSESSIONTAG="firstSession";

	/**
	 * Method to check for the first service session
	 * True only the first time it is asked on this install, false after that
	 * @return true for the first session; false otherwise
	 */
	public static synchronized boolean isFirstServiceSession(){
		
		SharedPreferences gpcPreferences =
		    Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		
		boolean firstSession=gpcPreferences.getBoolean(gpcFIRSTSESSIONTAG, true);
		
		if(firstSession)
			gpcPreferences.edit().putBoolean(gpcFIRSTSESSIONTAG, false).commit();
		
		return firstSession;
	}
}
