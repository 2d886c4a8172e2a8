package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that will parse the response of the Get Leaderboard (and Get Info) API calls response.
 *
 */

public final class Welvirix_RawLeaderboardParser {

	/**
	 * Expected shape: {"response": {...leaderboard...}}.
	 */
	private static String gpcRESPONSEFIELD = "response";  // field that envolves the response from the API
	
	/**
	 * Returns the leaderboard JSON contained in the JSON received as parameter
	 * @param jsonString
	 * @return String
	 * @throws JSONException
	 */
	public static String parse(String jsonString) throws JSONException{
		try{
			JSONObject json = new JSONObject(jsonString);
			JSONObject response = json.getJSONObject(gpcRESPONSEFIELD);
			return response.toString();
		}
		catch(JSONException e){
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_RawLeaderboardParser.class.toString(), "Parsing failure: "+e.getMessage());
			throw e;
		}
	}
	
}
