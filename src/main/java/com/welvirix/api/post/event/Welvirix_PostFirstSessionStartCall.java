package com.welvirix.api.post.event;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

/**
 * 
 *         Class of the FirstSessionStart Http Track Service
 * 
 */
public class Welvirix_PostFirstSessionStartCall extends
		Welvirix_PostEventCall {

	/**
	 * Constructor
	 */
	public Welvirix_PostFirstSessionStartCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTFIRSTSESSIONSTART), null);
	}

	/**
	 * Runs the HTTP POST track call for this event, represented by the
	 * <code>FIRST_SESSION_START</code>, which represents the first session that
	 * the application has.
	 * 
	 * @return true if there success on the HTTP end or false otherwise.
	 */
	public boolean runCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		try {
			// Uses the call id's description as the event id and "null" as the extra info.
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

		// Set before posting so that the field holds the data even when runPostCall throws, and
		// recoverCall can resend it.
		setJsonData(extraInfo);

		try {
			// A "null" infoTracked makes runPostCall build the tracked info now from eventId and
			// extraInfo.
			response = runPostCall(getCallUrl(), getCallParameters(), eventId,
					extraInfo, "null", Welvirix_GetCall.Format.JSON);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostFirstSessionStartCall.class.toString(),
						"Response: " + response);
		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException s) {
			throw s;
		}

		// True on any non-null response. False means the call was saved for recovery.
		return (response != null);
	}

	/**
	 * Resends the stored jsonData and trackedInfo rather than rebuilding them.
	 */
	public void recoverCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		try {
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
