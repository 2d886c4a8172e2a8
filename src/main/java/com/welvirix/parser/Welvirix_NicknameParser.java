package com.welvirix.parser;

import android.util.Log;

import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that will parse the response of the Get Nickname Availability API call response.
 *
 */

public class Welvirix_NicknameParser {

	/**
	 * Expected shape: {"response": {"result": "...", "suggestedNickname": "..."}}.
	 */
	private static String gpcRESPONSEFIELD = "response";  // field that envolves the response from the API
	private static String gpcRESULTFIELD = "result";  // field that contains the result of the request
	private static String gpcSUGGESTEDNICKNAME = "suggestedNickname"; // field that contains a nickname suggestion if requested one is not available
	
	private static String NEWNICKNAMEAVAILABLE = "Nickname available"; // string returned when the nickname is available
	private static String NEWNICKNAMESAMEASPREVIOUS = "This is the nickname already"; // string returned when the nickname is the previous one assigned to ths user_id
	private static String NEWNICKNAMENOTAVAILABLE = "Nickname not available"; // string returned when the nickname is not available in the game context
	
	/**
	 * Returns an object of type Welvirix_NicknameResponse corresponding the JSON received as parameter
	 * @param jsonString
	 * @return Welvirix_NicknameResponse
	 * @throws JSONException
	 */
	public static Welvirix_NicknameResponse parse(String jsonString) throws JSONException{
		try{
			JSONObject json = new JSONObject(jsonString);
			// A missing field throws JSONException. A field of the wrong type throws
			// ClassCastException, which the handler below does not catch.
			JSONObject response = (JSONObject) json.get(gpcRESPONSEFIELD);
			String result = (String) response.get(gpcRESULTFIELD);
			String suggestion;
			Welvirix_NicknameResponse returnedObject;
			
			// The suggestion is read only when the nickname is unavailable, and it is then
			// required. If it is absent, the whole parse fails.
			if (checkResult(result))
				returnedObject = new Welvirix_NicknameResponse(true);
			else {
				suggestion = (String) response.get(gpcSUGGESTEDNICKNAME);
				returnedObject = new Welvirix_NicknameResponse(false, suggestion);
			}
			
			return returnedObject;
		} catch(JSONException e) {
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_NicknameParser.class.toString(), "Parsing failure: "+e.getMessage());
			// Rethrown after logging, so the caller still sees the parse failure.
			throw e;
		}
	}
	
	/**
	 * Method that returns true if nickname is available
	 * @param result
	 * @return boolean
	 */
	private static boolean checkResult(String result) {
		// Any result other than the two success texts counts as unavailable, including messages
		// not listed here. Comparison is exact and case-sensitive.
		boolean resultOk = false;
		if (result.compareTo(NEWNICKNAMEAVAILABLE) == 0 || result.compareTo(NEWNICKNAMESAMEASPREVIOUS) == 0)
			resultOk = true;
		else if (result.compareTo(NEWNICKNAMENOTAVAILABLE) == 0)
			resultOk = false;
		return resultOk;
	}
	
}
