/*
 * Posts a new nickname for the current user through the inherited runPostCall and parses the reply
 * with Welvirix_NicknameParser. getCallUrl and getCallParameters fill the inherited url field and
 * parameters map. saveErroneusCall stores these fields when there is no network or no reply, and
 * recoverCall resends from them once the setters restore them.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_NicknameParser;
import com.welvirix.service.Welvirix_NicknameResponse;
import com.welvirix.storedInfo.Welvirix_UserId;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 
 *         Class of the UpdateNickname HTTP service.
 * 
 */
public class Welvirix_PostNicknameCall extends Welvirix_PostCall {

	/**
	 * Constructor
	 */
	public Welvirix_PostNicknameCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTNICKNAME), null);
	}

	protected String getCallUrl() {
		url = "/v1/user/nickname";
		return url;
	}

	/**
	 * Fills the shared parameters map instead of a new one, so repeated calls on one instance
	 * overwrite the same four keys; the user id becomes text through String.valueOf.
	 */
	protected HashMap<String, String> getCallParameters(String nickname) {
		this.parameters.put("ckey", Welvirix_Constants.getConsumerKey());
		this.parameters.put("csecret", Welvirix_Constants.getConsumerSecret());
		this.parameters.put("uid", String.valueOf(Welvirix_UserId.getUserId()));
		this.parameters.put("nick", nickname);
		return this.parameters;
	}

	/**
	 * Runs the nickname updating POST APICall
	 * 
	 * @param nickname
	 *            nickname to send
	 * @return the response
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public Welvirix_NicknameResponse runCall(String nickname)
			throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		String response = null;
		Welvirix_NicknameResponse gpcResponse = null;

		try {
			// Java evaluates arguments left to right, so url is set before runPostCall might save
			// the call. Tracked info is built there only if the literal "null" matches
			// Welvirix_Constants.NULLSTRING.
			response = runPostCall(getCallUrl(), getCallParameters(nickname),
					getCallId().getId().getIdDescription(), "null", "null",
					Welvirix_GetCall.Format.JSON);

			gpcResponse = Welvirix_NicknameParser.parse(response);
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostNicknameCall.class.toString(), "Returns: "
						+ response);

		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (JSONException e) {
			// Only parse failures are wrapped here, and the new message keeps the JSON error text.
			throw new Welvirix_ResponseFormatingErrorException(
					"Error with update nickname response: " + e.getMessage(),
					e.getStackTrace());
		}

		return gpcResponse;
	}

	public void recoverCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		try {
			// The reply is discarded; a second failure stores the call again through runPostCall.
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
