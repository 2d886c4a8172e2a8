/*
 * Sends a position-set POST carrying only the consumer key and secret through the inherited
 * runPostCall, and reports success as a non-null reply. The url and parameters it fills are what
 * saveErroneusCall stores on failure and what recoverCall resends.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

/**
 * 
 *         Class of the PostPosition HTTP service.
 * 
 */
public class Welvirix_PostPositionCall extends Welvirix_PostCall {

	/**
	 * Constructor
	 */
	public Welvirix_PostPositionCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTPOSITION), null);
	}

	/**
	 * Sets the inherited url field as well as returning it, because a saved failed call records
	 * that field.
	 */
	protected String getCallUrl() {
		url = "/v1/base/position/set";
		return url;
	}

	protected HashMap<String, String> getCallParameters() {
		this.parameters.put("ckey", Welvirix_Constants.getConsumerKey());
		this.parameters.put("csecret", Welvirix_Constants.getConsumerSecret());
		return this.parameters;
	}

	/**
	 * Runs the position POST APICall
	 * 
	 * @return the response
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public boolean runCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		String response = null;
		try {
			response = runPostCall(getCallUrl(), getCallParameters(),
					getCallId().getId().getIdDescription(), "null", "null",
					Welvirix_GetCall.Format.JSON);

			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostPositionCall.class.toString(),
						"Response: " + response);

		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException s) {
			throw s;
		}

		// Any non-null body counts as success, since the reply is never parsed; null means
		// runPostCall found no reply and saved the call.
		return (response != null);
	}

	public void recoverCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		try {
			// Passes the restored trackedInfo as tracked info, so runPostCall rebuilds it only
			// when it matches Welvirix_Constants.NULLSTRING.
			runPostCall(url, parameters, getCallId().getId()
					.getIdDescription(), "null", trackedInfo,
					Welvirix_GetCall.Format.JSON);
		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException s) {
			throw s;
		}
	}
}
