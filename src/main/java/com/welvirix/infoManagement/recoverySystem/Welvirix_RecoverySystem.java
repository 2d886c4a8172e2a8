package com.welvirix.infoManagement.recoverySystem;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostCall;
import com.welvirix.api.post.Welvirix_PostNicknameCall;
import com.welvirix.api.post.Welvirix_PostPositionCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.api.post.event.Welvirix_PostEventCall;
import com.welvirix.api.post.event.Welvirix_PostFirstSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostLocationDisabledCall;
import com.welvirix.api.post.event.Welvirix_PostLocationEnabledCall;
import com.welvirix.api.post.event.Welvirix_PostSessionEndCall;
import com.welvirix.api.post.event.Welvirix_PostSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostUserEventCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the POST calls that could not be sent and resends them at the next session start.
 * The saved calls are a JSON array in the SDK's shared preferences, so they outlive the app.
 *
 */
public final class Welvirix_RecoverySystem {

	private final static String gpcERRONEUSCALLSTAG="erroneusCalls";
	
	/**
	 * Method to save a call that could not be sent
	 * @param callId - Identifier of the call, e.g. "POST_SCORE"
	 * @param callInfo - Data, tracked data, parameters, url, id and name of the call
	 * @throws Welvirix_ResponseFormatingErrorException if the info cannot be stored as JSON
	 */
	public static synchronized void saveErroneusCall(String callId, HashMap<String, String> callInfo) throws Welvirix_ResponseFormatingErrorException{
		
		SharedPreferences gpcPreferences = getPreferences();
		
		try {
			JSONArray calls = new JSONArray(gpcPreferences.getString(gpcERRONEUSCALLSTAG, "[]"));
			calls.put(new JSONObject(callInfo));
			gpcPreferences.edit().putString(gpcERRONEUSCALLSTAG, calls.toString()).commit();
			
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_RecoverySystem.class.toString(), "Call saved for recovery: " + callId);
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException("Imposible to save the call " + callId + ": " + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * Method to start the recovery system: it takes the saved calls out of the store and resends
	 * them. A call that fails again because there is no connection is saved again by the call.
	 */
	public static void init(){
		
		JSONArray calls;
		
		synchronized (Welvirix_RecoverySystem.class) {
			SharedPreferences gpcPreferences = getPreferences();
			try {
				calls = new JSONArray(gpcPreferences.getString(gpcERRONEUSCALLSTAG, "[]"));
			} catch (JSONException e) {
				calls = new JSONArray();
			}
			gpcPreferences.edit().remove(gpcERRONEUSCALLSTAG).commit();
		}
		
		for (int i = 0; i < calls.length(); i++) {
			try {
				Welvirix_PostCall call = restoreCall(calls.getJSONObject(i));
				if (call != null)
					call.recoverCall();
			} catch (JSONException e) {
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_RecoverySystem.class.toString(), "Failure reading a saved call: " + e.getMessage());
			} catch (Welvirix_BadRequestException e) {
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_RecoverySystem.class.toString(), "Failure resending a saved call: " + e.getMessage());
			} catch (Welvirix_ResponseFormatingErrorException e) {
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_RecoverySystem.class.toString(), "Failure resending a saved call: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Method to rebuild a saved call with its url, parameters, tracked info and data
	 * @param callInfo - The saved call
	 * @return The call, or null for an unknown call id
	 * @throws JSONException
	 */
	private static Welvirix_PostCall restoreCall(JSONObject callInfo) throws JSONException{
		
		Welvirix_PostCall call;
		switch (Welvirix_Constants.getAPICallFromString(callInfo.getString("CALL_ID"))) {
		case GPCPOSTSCORE: call = new Welvirix_PostScoreCall(); break;
		case GPCPOSTPOSITION: call = new Welvirix_PostPositionCall(); break;
		case GPCPOSTNICKNAME: call = new Welvirix_PostNicknameCall(); break;
		case GPCPOSTSESSIONSTART: call = new Welvirix_PostSessionStartCall(); break;
		case GPCPOSTFIRSTSESSIONSTART: call = new Welvirix_PostFirstSessionStartCall(); break;
		case GPCPOSTSESSIONEND: call = new Welvirix_PostSessionEndCall(); break;
		case GPCPOSTLOCATIONENABLED: call = new Welvirix_PostLocationEnabledCall(); break;
		case GPCPOSTLOCATIONDISABLED: call = new Welvirix_PostLocationDisabledCall(); break;
		case GPCPOSTUSEREVENT:
			call = new Welvirix_PostUserEventCall(callInfo.getString("APICALLNAME"), callInfo.getString("JSON_DATA"));
			break;
		default: return null;
		}
		
		call.setUrl(callInfo.getString("URL"));
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		JSONObject jsonParameters = new JSONObject(callInfo.getString("APICALLPARAMS"));
		for (Iterator<String> keys = jsonParameters.keys(); keys.hasNext();) {
			String key = keys.next();
			parameters.put(key, jsonParameters.getString(key));
		}
		call.setParameters(parameters);
		
		// Tracked info that was not stored is built afresh when the call is resent
		call.setTrackedInfo(callInfo.isNull("JSON_TRACKED_DATA") ? Welvirix_Constants.NULLSTRING : callInfo.getString("JSON_TRACKED_DATA"));
		
		if (call instanceof Welvirix_PostEventCall)
			((Welvirix_PostEventCall) call).setJsonData(callInfo.getString("JSON_DATA"));
		
		return call;
	}
	
	private static SharedPreferences getPreferences(){
		return Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
	}
}
