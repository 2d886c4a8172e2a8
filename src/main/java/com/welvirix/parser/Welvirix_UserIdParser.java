package com.welvirix.parser;

import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that will parse the response of the Get UserId API call response.
 *
 */

public final class Welvirix_UserIdParser {

	/**
	 * Expected shape: {"response": {"object": {"id": <integer>}}}.
	 */
	private static String gpcRESPONSEFIELD = "response";  // field that envolves the response from the API
	private static String gpcOBJECTFIELD = "object";  // field that envolves the object referenced in the response from the API
	private static String gpcIDFIELD = "id"; // field that contains the id
	
	
	/**
	 * Returns the user id contained in the JSON received as parameter
	 * @param jsonString
	 * @return int
	 * @throws JSONException
	 */
	public static int parse(String jsonString) throws JSONException{
		try{
			JSONObject json = new JSONObject(jsonString);
			JSONObject response = (JSONObject) json.get(gpcRESPONSEFIELD);
			JSONObject object = (JSONObject) response.get(gpcOBJECTFIELD);
			// The id must be a JSON integer within int range. A larger or fractional number is not
			// an Integer, and the resulting ClassCastException is not caught below.
			int id = (Integer) object.get(gpcIDFIELD);
			return id;
		}
		catch(JSONException e){
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_UserIdParser.class.toString(), "Parsing failure: "+e.getMessage());
			throw e;
		}
	}
	
}
