package com.welvirix.api.post.event;

import com.welvirix.api.post.Welvirix_PostCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

/**
 * Abstract class of the POST HTTP API tracking calls.
 * 
 */
public abstract class Welvirix_PostEventCall extends Welvirix_PostCall {

	/**
	 * Extra info from the last run, kept so recoverCall can resend the same data.
	 */
	protected String jsonData;

	/**
	 * Constructor
	 * 
	 * @param callId
	 *            APICalls id
	 */
	protected Welvirix_PostEventCall(Welvirix_APICallsIdentifier callId,
			String callEventName) {
		super(callId, callEventName);
	}

	/**
	 * Every event subclass posts to this one endpoint. The subclasses differ only in the event id
	 * passed to runPostCall.
	 */
	protected String getCallUrl() {
		url = "/v1/track/event";
		return url;
	}

	/**
	 * Adds the consumer key and secret to the shared parameters map, which is then stored with a
	 * failed call.
	 */
	protected HashMap<String, String> getCallParameters() {
		this.parameters.put("ckey", Welvirix_Constants.getConsumerKey());
		this.parameters.put("csecret", Welvirix_Constants.getConsumerSecret());
		return this.parameters;
	}

	/**
	 * Throws the track call for the explained situation occurred.
	 * 
	 * @param eventId
	 *            identifier of the event.
	 * @param extraInfo
	 *            extra information represented by a Map in JSON format.
	 * @return true if the call was successful
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	protected abstract boolean runCall(String eventId, String extraInfo)
			throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException;

	public void setJsonData(String jsonData) {
		this.jsonData = jsonData;
	}
}
