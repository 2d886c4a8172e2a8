package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.Welvirix_ApiCall;
import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.http.Welvirix_HttpPost;
import com.welvirix.http.Welvirix_HttpUtils;
import com.welvirix.infoManagement.Welvirix_InfoTracker;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_JSONUtils;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 
 *         Base class of a POST HTTP Welvirix API call.
 * 
 */
public abstract class Welvirix_PostCall extends Welvirix_ApiCall {

	/**
	 * Serialized tracked info for this call. saveErroneusCall stores this field, and the
	 * subclasses' recoverCall passes it back to runPostCall as infoTracked.
	 */
	public String trackedInfo = null;

	public String callEventName = null;
	public HashMap<String, String> parameters = null;

	/**
	 * Constructor
	 * 
	 * @param callId
	 *            APICall ID
	 */
	protected Welvirix_PostCall(Welvirix_APICallsIdentifier callId,
			String callEventName) {
		super(callId);
		parameters = new HashMap<String, String>();
		this.callEventName = callEventName;
	}

	/**
	 * Sends the POST call. If there is no network or no response, the call is
	 * saved in the recovery system.
	 * 
	 * @param serviceUrl
	 *            destination service URL
	 * @param params
	 *            post call parameters
	 * @param tracked
	 *            information about event or call
	 * @param jsonData
	 *            json information to post
	 * @return the HTTP response. null if there is a problem with communication
	 *         system.
	 * @throws Welvirix_ResponseFormatingErrorException
	 * @throws Welvirix_BadRequestException
	 */
	protected String runPostCall(String serviceUrl,
			HashMap<String, String> params, String tracked, String jsonData,
			String infoTracked, Welvirix_GetCall.Format format)
			throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		String response = null;

		String trackedInfoJSON = infoTracked;
		// The literal string "null" asks for tracked info to be built here; any other value is
		// sent as given. infoTracked must not be a null reference.
		if (trackedInfoJSON.compareTo(Welvirix_Constants.NULLSTRING) == 0) {
			trackedInfoJSON = new Gson().toJson(Welvirix_InfoTracker.getTrackedInfo(getCallId()
					.getId(), tracked, jsonData));
		}

		// An offline call is saved for recovery before the exception is thrown, so it is kept even
		// though the caller gets an error.
		if (!Welvirix_HttpUtils.isNetworkAvailable(Welvirix_Constants.getServiceContext())) {
			saveErroneusCall(jsonData);
			throw new Welvirix_BadRequestException(
					"Request failure: There is not Internet connection available.",
					null);
		}

		try {
			response = Welvirix_HttpPost.doHttpPost(serviceUrl, trackedInfoJSON, params, format);
		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException s) {
			throw s;
		}

		// A null response also saves the call, and the null is still returned.
		if (response == null) {
			saveErroneusCall(jsonData);
		}

		return response;
	}

	/**
	 * Records this call's data, tracked info, parameters, url and id in the recovery system. A
	 * JSONException is only logged in debug builds, and the call is then not saved.
	 */
	protected void saveErroneusCall(String jsonData)
			throws Welvirix_ResponseFormatingErrorException {
		HashMap<String, String> erroneusCallInfo = new HashMap<String, String>();
		try {

			erroneusCallInfo.put("JSON_DATA", jsonData);
			erroneusCallInfo.put("JSON_TRACKED_DATA",
					trackedInfo);

			JSONStringer builder = new JSONStringer();
			Welvirix_JSONUtils.toJSON(parameters, builder);
			erroneusCallInfo.put("APICALLPARAMS",
					builder.toString());
			erroneusCallInfo.put("URL", url);

			String callId = getCallId().toString();
			erroneusCallInfo.put("CALL_ID", callId);

			// A null event name is stored as an empty string, so the key is always present.
			if (callEventName == null) {
				erroneusCallInfo.put("APICALLNAME", "");
			} else {
				erroneusCallInfo.put("APICALLNAME",
						callEventName);
			}

			Welvirix_RecoverySystem.saveErroneusCall(callId, erroneusCallInfo);
			return;
		} catch (JSONException s) {
			if (Welvirix_Constants.isDEBUG()) {
				Log.d(Welvirix_PostCall.class.toString(),
						"Imposible to save an erroneus call: "
								+ this.getCallId().toString() + "//"
								+ trackedInfo + "Problem: "
								+ s.getMessage());
			}
		} catch (Welvirix_ResponseFormatingErrorException s) {
			throw s;
		}
	}

	/**
	 * Resends a call saved by saveErroneusCall, restored with the setters below.
	 */
	public abstract void recoverCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException;

	public void setTrackedInfo(String trackedInfo) {
		this.trackedInfo = trackedInfo;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setParameters(HashMap<String, String> params) {
		parameters = params;
	}
}
