/*
 * Posts a score for a leaderboard schema through the inherited runPostCall and turns the reply
 * into a Welvirix_ScoreResponse with Welvirix_ScoreResponseParser. getCallUrl and
 * getCallParameters fill the inherited url field and parameters map. saveErroneusCall records that
 * state on failure, and recoverCall resends it.
 */
package com.welvirix.api.post;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_ScoreResponseParser;
import com.welvirix.service.Welvirix_ScoreResponse;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 
 *         Class of the PostScore HTTP service.
 * 
 */
public class Welvirix_PostScoreCall extends Welvirix_PostCall {

	/**
	 * Constructor
	 */
	public Welvirix_PostScoreCall() {
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTSCORE), null);
	}

	protected String getCallUrl() {
		url = "/v1/leaderboards/score";
		return url;
	}

	/**
	 * Both ints are sent as decimal text, so schema 3 and score 1500 become lsid "3" and value
	 * "1500". The shared parameters map keeps these keys between calls on one instance.
	 */
	protected HashMap<String, String> getCallParameters(int leaderboardSchema, int score) {
		this.parameters.put("ckey", Welvirix_Constants.getConsumerKey());
		this.parameters.put("csecret", Welvirix_Constants.getConsumerSecret());
		this.parameters.put("lsid",
				String.valueOf(leaderboardSchema));
		this.parameters.put("value",
				String.valueOf(score));
		return this.parameters;
	}

	/**
	 * Runs the postscore POST method, given a leaderboard schema id and a score
	 * value.
	 * 
	 * @param leaderboardSchema
	 * @param score
	 * @return score response with the leaderboards positions if the call was successful
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public Welvirix_ScoreResponse runCall(int leaderboardSchema, int score)
			throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException {
		String response = null;
		Welvirix_ScoreResponse gpcResponse = null;

		try {
			// getCallUrl runs first, so url is already set if runPostCall saves this call for
			// later.
			response = runPostCall(getCallUrl(), getCallParameters(leaderboardSchema, score),
					getCallId().getId().getIdDescription(), "null", "null",
					Welvirix_GetCall.Format.JSON);

			gpcResponse = Welvirix_ScoreResponseParser.parse(response);
			// Logs the parsed object rather than the raw body.
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostScoreCall.class.toString(), "Returns: "
						+ gpcResponse);

		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (JSONException e) {
			// A JSONException from parsing becomes a formatting error that carries the original
			// message and stack trace; Welvirix_BadRequestException passes through unchanged.
			throw new Welvirix_ResponseFormatingErrorException(
					"Error with post score response: " + e.getMessage(), e.getStackTrace());
		}

		return gpcResponse;
	}

	public void recoverCall() throws Welvirix_BadRequestException,
			Welvirix_ResponseFormatingErrorException {
		try {
			// Resends with the fields restored by the setters and drops the result; a null reply
			// or a missing network stores the call again.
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
