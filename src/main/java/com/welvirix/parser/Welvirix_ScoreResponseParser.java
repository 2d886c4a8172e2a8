package com.welvirix.parser;

import android.util.Log;

import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that will parse the response of the Post Score API call response.
 *
 */

public final class Welvirix_ScoreResponseParser {

	/**
	 * Expected shape: {"response": {"leaderboardId": <integer>, "highScore": <boolean>}}.
	 */
	private static String gpcRESPONSEFIELD = "response";  // field that envolves the response from the API
	private static String gpcLEADERBOARDIDFIELD = "leaderboardId"; // field that contains the leaderboard holding the score
	private static String gpcHIGHSCOREFIELD = "highScore"; // field that tells if the score is the user's best
	
	/**
	 * Returns an object of type Welvirix_ScoreResponse corresponding the JSON received as parameter
	 * @param jsonString
	 * @return Welvirix_ScoreResponse
	 * @throws JSONException
	 */
	public static Welvirix_ScoreResponse parse(String jsonString) throws JSONException{
		try{
			JSONObject json = new JSONObject(jsonString);
			JSONObject response = json.getJSONObject(gpcRESPONSEFIELD);
			return new Welvirix_ScoreResponse(response.getInt(gpcLEADERBOARDIDFIELD), response.getBoolean(gpcHIGHSCOREFIELD));
		}
		catch(JSONException e){
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ScoreResponseParser.class.toString(), "Parsing failure: "+e.getMessage());
			throw e;
		}
	}
	
}
