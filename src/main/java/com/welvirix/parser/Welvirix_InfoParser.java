package com.welvirix.parser;

import org.json.JSONException;

/**
 * Class that will parse the response of the Get Info API call response.
 *
 */

public final class Welvirix_InfoParser {

	/**
	 * Returns the app info JSON contained in the JSON received as parameter. The info stands in
	 * the same envelope as a leaderboard, {"response": {...}}, so it is read the same way.
	 * @param jsonString
	 * @return String
	 * @throws JSONException
	 */
	public static String parse(String jsonString) throws JSONException{
		return Welvirix_RawLeaderboardParser.parse(jsonString);
	}
	
}
