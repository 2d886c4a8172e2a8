package com.welvirix.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.api.get.Welvirix_GetHierarchyLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetLeaderboardByIdCall;
import com.welvirix.api.get.Welvirix_GetNearestLeaderboardByIdCall;
import com.welvirix.api.post.Welvirix_PostNicknameCall;
import com.welvirix.api.post.Welvirix_PostScoreCall;
import com.welvirix.api.post.event.Welvirix_PostFirstSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostSessionEndCall;
import com.welvirix.api.post.event.Welvirix_PostSessionStartCall;
import com.welvirix.api.post.event.Welvirix_PostUserEventCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.error.Welvirix_NotInitializationException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.infoManagement.recoverySystem.Welvirix_RecoverySystem;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.storedInfo.Welvirix_SessionManager;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;
import com.welvirix.view.Welvirix_View;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service state lives in Welvirix_Constants. Every member here is static and shares that state.
 */
public final class Welvirix_ServiceController {

	/**
	 * This static class manages the Welvirix Service. It starts and stops its internal components and gives access to the leaderboard, score, event and nickname calls
	 * 
	 */
	
	private static int gpcUNKNOWN = -1;
	
	/**
	 * Initialize the Welvirix service, it starts the internal components and sends the session start event
	 * @param source Source used for the service
	 * @return Returns true if the Welvirix service initialized properly
	 * @throws Welvirix_ConfigurationErrorException
	 */
	public static boolean initService(Welvirix_Constants.RunningSource source) throws Welvirix_ConfigurationErrorException{

		// The configuration is checked on every call, even when the service is already active. An
		// invalid configuration throws before any state changes.
		if (!Welvirix_Constants.checkConfigValues())
		{
			throw new Welvirix_ConfigurationErrorException("Configuration parameters invalid. Check the configuration values", null);
		}

		// Only the first call on an inactive service starts the components. Later calls skip this
		// block and just add a stack call at the end.
		if (!Welvirix_Constants.isServiceActive())
		{
			
			//Generate the OpenUDID
			Welvirix_OpenUDID_manager.sync(Welvirix_Constants.getServiceContext());
			
			//Set the parameters of the singleton 
			Welvirix_Constants.setRunningSource(source);
			Welvirix_Constants.setServerUrl();
			
			Welvirix_ListenerManager.init(Welvirix_Constants.getServiceContext());
			
			// The recovery system and the session start event run in one background task, in that
			// order, after initService has returned.
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void ... params){
					
					//Start the recovery system
					Welvirix_RecoverySystem.init();
					
					/*** SESSION START EVENT **/
					try {
						
						if (Welvirix_SessionManager.isFirstServiceSession()){
							Welvirix_PostFirstSessionStartCall postFirstSessionCall = new Welvirix_PostFirstSessionStartCall();
							postFirstSessionCall.runCall();
						}
						else{
							Welvirix_PostSessionStartCall postSessionCall = new Welvirix_PostSessionStartCall();
							postSessionCall.runCall();
						}
					
					} catch (Welvirix_BadRequestException e) {
						
						// A failed session start event is only logged, and only in debug mode.
						// initService still returns true because the task finishes after the
						// method has returned.
						if (Welvirix_Constants.isDEBUG())
							Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session start event: " + e.getMessage());
					} 
					catch (Welvirix_ResponseFormatingErrorException e) {
						
						if (Welvirix_Constants.isDEBUG())
							Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session start event: " + e.getMessage());
					}	
					
					return null;
					
				}
				}.execute();

			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_ServiceController.class.toString(), "Welvirix service initialized");

			// The active flag is set right after the task is queued, so other calls already see
			// the service as active before the session start event has been sent.
			Welvirix_Constants.setServiceActive(true);
		}
				
		// Every successful call raises the call stack counter, including calls made while the
		// service is already active. stopService acts only once the counter is empty, so each init
		// must be balanced by an eraseStackCall before stopService.
		Welvirix_Constants.addStackCall();
		return true;
	}
	
	/**
	 * Stop the Welvirix service, it stops the internal components(Listeners)
	 */
	public static void stopService(){
		
		// stopService never lowers the counter itself. While any stack call is outstanding it
		// returns without doing anything, so the caller has to erase a stack call first.
		if (Welvirix_Constants.isCallStackEmpty())
		{
	
			if (Welvirix_Constants.isServiceActive()){
				
				// The flag is cleared before the listeners stop and the session end event is
				// queued, so calls arriving during shutdown already see an inactive service.
				Welvirix_Constants.setServiceActive(false);
				
				/* It stops the listeners */
				Welvirix_ListenerManager.stop();
				
				/** SEND SESSION END EVENT **/
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void ... params){	
						try {
							Welvirix_PostSessionEndCall postSessionEndCall = new Welvirix_PostSessionEndCall();
							postSessionEndCall.runCall();
						} catch (Welvirix_BadRequestException e) {
							
							if (Welvirix_Constants.isDEBUG())
								Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session end event: " + e.getMessage());
						} 
						catch (Welvirix_ResponseFormatingErrorException e) {
					
							if (Welvirix_Constants.isDEBUG())
								Log.d(Welvirix_ServiceController.class.toString(), "Failure to send session end event: " + e.getMessage());
						}
						
						return null;
					}}.execute();
				
			} else {
				// Stopping an inactive service with an empty stack only prints a stack trace.
				// Nothing is thrown to the caller.
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("stopService"); 
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Get the actual status of the Welvirix Service
	 * @return Returns true if the service is running
	 */
	public static boolean isServiceActive(){
		return Welvirix_Constants.isServiceActive();
	}
	
	
	/**
	 * Get the JSON object that contains the Leaderboard schema associated with the Leaderboard ID
	 * @param iLeaderboardId ID of the leaderboard
	 * @return Returns a JSONObject that contains the information about the leaderboard schema
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static JSONObject getLeaderboardStructureRawDataById(int iLeaderboardId) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		JSONObject jsonObject;
		
		try {
			// When the service is inactive, the caller gets this empty JSONObject, not null and
			// not an exception.
			jsonObject = new JSONObject();
			
			if (Welvirix_Constants.isServiceActive()){
				Welvirix_GetHierarchyLeaderboardByIdCall leaderboardCall = new Welvirix_GetHierarchyLeaderboardByIdCall();
				String leaderboardResponse = leaderboardCall.runCall(iLeaderboardId, Welvirix_GetCall.Format.JSON);
				
				jsonObject = new JSONObject(leaderboardResponse);

			} else {
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("getLeaderboardStructureRawDataById"); 
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			// Malformed server JSON is rethrown as a formatting exception that keeps the original
			// stack trace.
			throw new Welvirix_ResponseFormatingErrorException("Response formating error: " + e.getMessage(), e.getStackTrace());
		} 
		catch (Welvirix_BadRequestException e) {
			throw e;
		} 
		catch (Welvirix_ResponseFormatingErrorException e) {
			throw e;
		}
		return jsonObject;
	}
	
	/**
	 * Get the JSON object that contains the Leaderboard schema associated with the Leaderboard Schema ID
	 * @param iLeaderboardSchemaId ID of the schema
	 * @return Returns a JSONObject that contains the information about the leaderboard schema
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static JSONObject getLeaderboardStructureRawDataBySchemaId(int iLeaderboardSchemaId) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		JSONObject jsonObject;
		
		try {
			jsonObject = new JSONObject();
			
			if (Welvirix_Constants.isServiceActive()){
				// Schema IDs are resolved through the nearest-leaderboard call, not the hierarchy
				// call used for plain leaderboard IDs.
				Welvirix_GetNearestLeaderboardByIdCall leaderboardCall = new  Welvirix_GetNearestLeaderboardByIdCall();
				String leaderboardResponse = leaderboardCall.runCall(iLeaderboardSchemaId, Welvirix_GetCall.Format.JSON);
				
				jsonObject = new JSONObject(leaderboardResponse);

			}
			else {
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("getLeaderboardStructureRawDataBySchemaId"); 
				e.printStackTrace();
			}
			
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException("Response formqting error: " + e.getMessage(), e.getStackTrace());
		} 
		catch (Welvirix_BadRequestException e) {
			throw e;
		} 
		catch (Welvirix_ResponseFormatingErrorException e) {
			throw e;
		}
		return jsonObject;
	}
	
	/**
	 * Get the raw data from the leaderboard for a specific ID
	 * @param iLeaderboardId ID associated with the leaderboard
	 * @return Returns a JSONObject that contains all the leaderboard information
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static JSONObject getLeaderboardById(int iLeaderboardId) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		JSONObject jsonObject;
		
		try {
			jsonObject = new JSONObject();
			
			if (Welvirix_Constants.isServiceActive()){
				Welvirix_GetLeaderboardByIdCall leaderboardCall = new Welvirix_GetLeaderboardByIdCall();
				String leaderboardResponse = leaderboardCall.runCall(iLeaderboardId, Welvirix_GetCall.Format.JSON);
				
				jsonObject = new JSONObject(leaderboardResponse);
			}
			else {
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("getLeaderboardById"); 
				e.printStackTrace();
			}
		} catch (JSONException e) {
			throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), e.getStackTrace());
		}
		catch (Welvirix_BadRequestException e) {
			throw e;
		} 
		catch (Welvirix_ResponseFormatingErrorException e) {
			throw e;
		} 
		return jsonObject;
	}
	
	/**
	 * Send a score to the leaderboard associated with the iLeaderboardId ID 
	 * @param iLeaderboardId ID of the leaderboard
	 * @param iScore score
	 * @return Returns a Welvirix_ScoreResponse object with the response from the server
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static Welvirix_ScoreResponse postScore(int iLeaderboardId, int iScore) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		// When the service is inactive, this default response is returned unchanged.
		Welvirix_ScoreResponse scoreResponse = new Welvirix_ScoreResponse();
		
		try {
			if (Welvirix_Constants.isServiceActive()){
				Welvirix_PostScoreCall postScoreCall = new Welvirix_PostScoreCall();
				scoreResponse = postScoreCall.runCall(iLeaderboardId, iScore);
			}
			else 
			{
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("postScore");
				e.printStackTrace();
			}
		}
		catch (Welvirix_BadRequestException e) {
			throw e;
		} 
		catch (Welvirix_ResponseFormatingErrorException e) {
			throw e;
		} 
		
		return scoreResponse;
	}
	
	/**
	 * Send an event to the server
	 * @param iEventName The name of the event
	 * @param iData The data to be sent through the event
	 * @return Returns true if the request was successful
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static boolean postUserEvent(String iEventName, HashMap<String, Object> iData) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		// The map is serialized before the active check. Gson turns a null map into the string
		// "null".
		Gson gson = new Gson();
		String dataString = gson.toJson(iData);
		
		try {
			boolean eventResponse = false;
			if (Welvirix_Constants.isServiceActive()){
				Welvirix_PostUserEventCall userEventCall = new Welvirix_PostUserEventCall(iEventName, dataString);
				eventResponse = userEventCall.runCall();
			}
			else {
				Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("postUserEvent");
				e.printStackTrace();
			}
			
			// Returns false when the service is inactive, the same as a rejected event.
			return eventResponse;
			
		} catch (Welvirix_BadRequestException e) {
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException e) {
			throw e;
		} 

	}
	
	/**
	 * View with the leaderboard dash board associated with the ID or schema ID.
	 * @param iLeaderboardId The ID of the leaderboard to show in the HTML view, used when it is not gpcUNKNOWN
	 * @param iLeaderboardSchemaId The schema ID of the leaderboard to show the HTML view. We give priority to the Leaderboard Id first
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static void showHTMLView(final int iLeaderboardId, final int iLeaderboardSchemaId) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		// All work happens in a background task and errors are printed there, so the declared
		// exceptions never reach the caller.
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void ... params){
				
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_ServiceController.class.toString(), "Trying to launch the Welvirix web view");
				
				try {
					if (Welvirix_Constants.isServiceActive()){
						
						String leaderboardResponse = null; 
						
						// The leaderboard ID wins unless it equals gpcUNKNOWN (-1). For example,
						// (5, 12) loads leaderboard 5, and (-1, 12) loads the nearest leaderboard
						// for schema 12.
						if (iLeaderboardId != gpcUNKNOWN)
						{
							Welvirix_GetHierarchyLeaderboardByIdCall leaderboardCall = new Welvirix_GetHierarchyLeaderboardByIdCall();
							leaderboardResponse = leaderboardCall.runCall(iLeaderboardId, Welvirix_GetCall.Format.HTML);
						}
						else
						{
							Welvirix_GetNearestLeaderboardByIdCall leaderboardCall = new Welvirix_GetNearestLeaderboardByIdCall();
							leaderboardResponse = leaderboardCall.runCall(iLeaderboardSchemaId, Welvirix_GetCall.Format.HTML);
						}
				
						if (leaderboardResponse != null){
							// The HTML is handed to Welvirix_View in the "HTMLPARAM" extra and
							// launched from the activity stored in Welvirix_Constants. A null
							// response opens nothing.
							Intent intent = new Intent(Welvirix_Constants.getCurrentActivity(), Welvirix_View.class);
							intent.putExtra("HTMLPARAM", leaderboardResponse);
							Welvirix_Constants.getCurrentActivity().startActivity(intent);							
						}
					}
					else {
						Welvirix_NotInitializationException e = new Welvirix_NotInitializationException("showHTMLView");
						e.printStackTrace();
					}
				} 
				catch (Welvirix_BadRequestException e) {
					e.printStackTrace();
				} 
				catch (Welvirix_ResponseFormatingErrorException e) {
					e.printStackTrace();
				}
				
				return null;
			}}.execute();		
	}
	
	/**
	 * Forwards a method call to the Unity Java facade
	 * @param iFacadeMethodName Name of the facade method
	 * @param iParams Parameters of the call
	 */
	public static void invokeJavaFacade(String iFacadeMethodName, ArrayList<Object> iParams){
		// Gives callers a way to reach the Unity facade through the controller.
		Welvirix_UnityJavaFacade.invokeJava(iFacadeMethodName,iParams);
	}
	
	/**
	 * Updates the nickname
	 * @param iNewName The new nickname of the user
	 * @return The answer of the server
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException
	 */
	public static Welvirix_NicknameResponse updateUserNickname(String iNewName) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		Welvirix_NicknameResponse nicknameResponse = new Welvirix_NicknameResponse();
	
		try {
			
			// Unlike the other server calls, this one does not check whether the service is
			// active.
			Welvirix_PostNicknameCall postNickname = new Welvirix_PostNicknameCall();
			nicknameResponse = postNickname.runCall(iNewName);
			
			if (nicknameResponse.isNicknameAvailable()){
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_ServiceController.class.toString(), "Update nickname done");
			} else {
				if (Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_ServiceController.class.toString(), "Update nickname fail");
			}
			
		} catch (Welvirix_BadRequestException e) {
			// Errors are printed and thrown on to the caller.
			e.printStackTrace();
			throw e;
		} catch (Welvirix_ResponseFormatingErrorException e) {
			e.printStackTrace();
			throw e;
		}
		
		return nicknameResponse;
	}
	
}
