package com.welvirix.api.post.event;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;

/**
 * 
 ***************************
 * POST User Event Call    *
 ***************************
 * 
 * Handle Welvirix POST User Event call
 * 
 *
 */
public class Welvirix_PostUserEventCall extends Welvirix_PostEventCall {
	
	/************************
	 * Constructors         * 
	 ************************/
	
	/**
	 * POST User Event Call Construction
	 * 
	 * @param eventName			being a call to post user's event, event name has to be provided
	 * @param data				user's actions data in JSON format
	 */
	public Welvirix_PostUserEventCall(String eventName, String data) {
		
		// The call identifier picks the user-event call; the event name goes to the parent, and
		// the data is set afterwards. Both runCall and recoverCall send the jsonData field.
		super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCPOSTUSEREVENT), eventName);
		setJsonData(data);
	}
	
	/************************
	 * Methods	            * 
	 ************************/
	
	/**
	 * POST User Event Call Execution
	 * 
	 * @return			true if successfully posted, false otherwise
	 * 
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException 
	 */
	public boolean runCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		try {
			
			return runCall(callEventName, jsonData);
		}
		catch(Welvirix_BadRequestException e){
			throw e;
		}
		catch(Welvirix_ResponseFormatingErrorException e){
			throw e;
		}
	}
	
	/**
	 * POST Event Call Execution
	 * 
	 * @param eventName			name of the event to post
	 * @param jsonData			event data as JSON string
	 * 
	 * @return 					true if successfully posted, false otherwise
	 * 
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	@Override
	protected boolean runCall(String eventName, String jsonData) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		String response;
		
		try {
			// The literal string "null", not a null reference, fills the tracked-info slot;
			// recoverCall sends trackedInfo there instead.
			response = super.runPostCall(getCallUrl(), getCallParameters(), eventName, jsonData, "null", Welvirix_GetCall.Format.JSON);
			
			if(Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_PostUserEventCall.class.toString(), "Response: " + response);
		}
		catch (Welvirix_BadRequestException e) {
			throw e;
		}
		catch (Welvirix_ResponseFormatingErrorException e) {
			throw e;
		}
		
		// Success means only that a response string came back; its content is not inspected, and
		// failures arrive as the declared exceptions.
		return (response != null);
	}
	
	/**
	 * POST User Event Call Recovery
	 * 
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException 
	 */
	public void recoverCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		try {
			// Recovery reuses the stored url and parameters rather than rebuilding them, and the
			// response is discarded, so nothing reports success.
			super.runPostCall(url, parameters, callEventName, jsonData, trackedInfo, Welvirix_GetCall.Format.JSON);
		}
		catch(Welvirix_BadRequestException e){
			throw e;
		}
		catch(Welvirix_ResponseFormatingErrorException e){
			throw e;
		}
	}
}
