/*
 * Reports the location-enabled tracking event through the inherited event URL and consumer-key
 * parameters, and returns whether any reply came back. The public runCall delegates to the
 * two-argument form with the call id's description and the literal "null". recoverCall reposts the
 * stored url, parameters, jsonData and trackedInfo.
 */
package com.welvirix.api.post.event;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

/**
 * 
 *         Class of the LocationEnabled Http Track Service
 * 
 */
public class Welvirix_PostLocationEnabledCall extends Welvirix_PostEventCall {

	/**
	 * Constructor
	 */
	public Welvirix_PostLocationEnabledCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTLOCATIONENABLED), null);
	}

	/**
	 * Runs the HTTP POST track call for this event, represented by the
	 * <code>LOCATION_ENABLED</code>.
	 * 
	 * @return true if there success on the HTTP end or false otherwise.
	 */
	public boolean runCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		try {
			return runCall(getCallId().getId().getIdDescription(), "null");
		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException s) {
			throw s;
		}
	}

	@Override
	protected boolean runCall(String eventId, String extraInfo)
			throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		String response = null;

		// Keeps extraInfo in the jsonData field so that a later recoverCall on this instance posts
		// the same data.
		setJsonData(extraInfo);

		try {
			// eventId goes in as the tracked argument and extraInfo as the JSON data. getCallUrl
			// runs before getCallParameters and sets url before any save.
			response = runPostCall(getCallUrl(), getCallParameters(), eventId,
					extraInfo, "null", Welvirix_GetCall.Format.JSON);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostLocationEnabledCall.class.toString(),
						"Response: " + response);
		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException s) {
			throw s;
		}

		return (response != null);
	}

	public void recoverCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		try {
			// If trackedInfo was restored, runPostCall reuses it instead of building tracked info
			// again, unless it matches Welvirix_Constants.NULLSTRING.
			runPostCall(url, parameters, getCallId().getId()
					.getIdDescription(), jsonData, trackedInfo,
					Welvirix_GetCall.Format.JSON);
		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException s) {
			throw s;
		}
	}
}
