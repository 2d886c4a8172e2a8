/*
 * Turns named calls from Unity scripts into calls on Welvirix_ServiceController and reports
 * results back through UnitySendMessage to the "HandleMessage" method of "GPCNativeUnityManager".
 * Each reply is a JSON array string whose first element is the method name followed by a colon.
 * invokeJava maps the name to an int with getMethodIdentifier, then switches on it. Network work
 * runs in AsyncTask background threads, and service start runs on the main looper. Arguments
 * arrive by position in an ArrayList and are cast by index, so each Unity caller must send them in
 * the order each case reads them.
 */
package com.welvirix.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class Welvirix_UnityJavaFacade {

	/**
	* This class is part of the bridge side between the Unity and the Java worlds. It implements the methods that the Unity
	* objects can invoke from their c# scripts
	*
	*/
	
	/** *********** METHOD IDENTIFIERS  *********** */
	private static final String gpcMethod_GetDashboardWindowName = "showDashboard";
	private static final String gpcMethod_PostScoreName = "postScore";
	private static final String gpcMethod_GetLeaderboardByIdName = "getLeaderboardById";
	private static final String gpcMethod_GetStructureLeaderboardsByIdName = "getStructureLeaderboardsById";
	private static final String gpcMethod_PostUserEventName = "postUserEvent";
	private static final String gpcMethod_InitServiceName = "initService";
	private static final String gpcMethod_StopServiceName = "stopService";
	private static final String gpcMethod_PauseServiceName = "pauseService";
	private static final String gpcMethod_UpdateNicknameName = "updateNickname";
	
	/**
	 * Case labels for the switch in invokeJava; they must stay distinct compile-time constants,
	 * and none may be -1, which getMethodIdentifier returns for unknown names.
	 */
	private static final int gpcMethod_GetDashboardWindowId = 0;
	private static final int gpcMethod_PostScoreId = 1;
	private static final int gpcMethod_GetLeaderboardByIdId = 2;
	private static final int gpcMethod_GetStructureLeaderboardByIdId = 3;
	private static final int gpcMethod_PostUserEventId = 4;
	private static final int gpcMethod_InitServiceId = 5;
	private static final int gpcMethod_StopServiceId = 6;
	private static final int gpcMethod_PauseServiceId = 7;
	private static final int gpcMethod_UpdateNicknameId = 8;
	
	/**
	 * Returns at once for every case that posts work; results reach Unity later as messages. A
	 * null method name throws NullPointerException in getMethodIdentifier. A wrong element type
	 * fails the cast with ClassCastException. A null Integer fails when unboxed.
	 */
	public static void invokeJava(final String iMethodname, final ArrayList<Object> iParams){
		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_UnityJavaFacade.class.toString(), "invokeJava receive " + iMethodname + " with id " + getMethodIdentifier(iMethodname)); 

		switch (getMethodIdentifier(iMethodname)){
		case gpcMethod_GetDashboardWindowId:
			
			if (Welvirix_ServiceController.isServiceActive()){
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void ... params) {
						
						// Index 0 is the leaderboard ID and index 1 the schema ID; showHTMLView
						// uses the schema ID only when the ID is -1.
						int leaderboardId = (Integer)iParams.get(0);
						int leaderboardSchema = (Integer)iParams.get(1);
						
						try {
							
							// Adds to the call stack kept in Welvirix_Constants; stopService acts
							// only while isCallStackEmpty reports true, so this launch must be
							// balanced by a stop request.
							Welvirix_Constants.addStackCall();
							// showHTMLView starts its own AsyncTask and handles fetch errors
							// there, so this call returns once that task is scheduled.
							Welvirix_ServiceController.showHTMLView(leaderboardId, leaderboardSchema);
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
			break;
		case gpcMethod_PostScoreId:
			if (Welvirix_ServiceController.isServiceActive()){
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void ... params) {
						
						// Unity sends the score first and the leaderboard ID second, the reverse
						// of the argument order of Welvirix_ServiceController.postScore.
						int newScore = (Integer)iParams.get(0);
						// Example: params [500, 7] post score 500 to leaderboard 7; a high-score
						// success sends ["postScore:",<returned leaderboard id>,true,7].
						int leaderboardId = (Integer)iParams.get(1);
						
						try {
							Welvirix_ScoreResponse scoreResp = Welvirix_ServiceController.postScore(leaderboardId, newScore);
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"postScore:\"," + scoreResp.getLeaderboardId() + "," + (scoreResp.isHighScore()?"true":"false") + "," + leaderboardId + "]");
						}
						catch (Welvirix_BadRequestException e) {
							// Failure replies keep the requested leaderboard ID in the last slot,
							// so Unity can tell which post failed; -1 and false mark the failure.
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"postScore:\",-1,false," + leaderboardId + "]");
							e.printStackTrace();
						} 
						catch (Welvirix_ResponseFormatingErrorException e) {
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"postScore:\",-1,false," + leaderboardId + "]");
							e.printStackTrace();
						}
						
						return null;
					}}.execute();
				}
			else {
				// Parameters are never read on this path, so the leaderboard slot is also -1.
				UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"postScore:\",-1,false,-1]");
			}
			break;
		case gpcMethod_GetLeaderboardByIdId:
			
			if (Welvirix_ServiceController.isServiceActive()){
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void ... params) {
						
						// Starts as an empty object, so each error path below still sends a valid
						// array such as ["getLeaderboardById:",{}].
						JSONObject leaderboardResponse = new JSONObject();
						
						int leaderboardId = (Integer)iParams.get(0);
						
						try {
							// getLeaderboardById returns an empty object, not an exception, if the
							// service stops between the check above and this call.
							leaderboardResponse = Welvirix_ServiceController.getLeaderboardById(leaderboardId);
							// The leaderboard JSON is embedded as the second array element. On
							// error the empty object is sent in its place.
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"getLeaderboardById:\"," + leaderboardResponse.toString() + "]");
						} 
						catch (Welvirix_BadRequestException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"getLeaderboardById:\"," + leaderboardResponse.toString() + "]");
						} 
						catch (Welvirix_ResponseFormatingErrorException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"getLeaderboardById:\"," + leaderboardResponse.toString() + "]");
						} 
						
						return null;
					}}.execute();
			}
			break;
		case gpcMethod_GetStructureLeaderboardByIdId:
			
			if (Welvirix_ServiceController.isServiceActive()){
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void ... params) {
						
						JSONObject leaderboardResponse = new JSONObject();
						
						int leaderboardId = (Integer)iParams.get(0);
						int leaderboardSchemaId = (Integer)iParams.get(1);
						
						try {
							
							// -1 chooses the schema lookup, the same rule showHTMLView applies to
							// the dashboard.
							if (leaderboardId != -1)
								leaderboardResponse = Welvirix_ServiceController.getLeaderboardStructureRawDataById(leaderboardId);
							else
								leaderboardResponse = Welvirix_ServiceController.getLeaderboardStructureRawDataBySchemaId(leaderboardSchemaId);
							
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"getStructureLeaderboardsById:\"," + leaderboardResponse.toString() + "]");
							
						} catch (Welvirix_BadRequestException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"getStructureLeaderboardsById:\"," + leaderboardResponse.toString() + "]");
						} catch (Welvirix_ResponseFormatingErrorException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"getStructureLeaderboardsById:\"," + leaderboardResponse.toString() + "]");
						}		
						return null;
					}}.execute();
			}
			break;
		case gpcMethod_PostUserEventId:
			
			if (Welvirix_ServiceController.isServiceActive()){
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void ... params) {
						
						String newEventName = (String)iParams.get(0);
						String eventData = (String)iParams.get(1);
						
						Gson gson = new Gson();
						// Gson reads JSON numbers into this untyped map as Double, so an event
						// value 3 is serialized again by postUserEvent as 3.0.
						HashMap<String, Object> hashData = gson.fromJson(eventData, HashMap.class);
						
						try {	
							boolean postEventResponse = Welvirix_ServiceController.postUserEvent(newEventName, hashData);
							// The boolean is written as a bare true or false literal in the array.
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"postUserEvent:\"," + postEventResponse + "]");
						} 
						catch (Welvirix_BadRequestException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"postUserEvent:\",false]");
						} 
						catch (Welvirix_ResponseFormatingErrorException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"postUserEvent:\",false]");
						}
						
						return null;
					}}.execute();
			}
			break;
			
		case gpcMethod_InitServiceId:
			{
				// The service is initialized on the main thread
				Handler mHandler = new Handler(Looper.getMainLooper());

				Runnable myRunnable = new Runnable() {

				    @Override
				    public void run() {
				    	try {
				    		
							// Context and activity must be stored before initService, which reads
							// the service context for the OpenUDID and listener setup;
							// showHTMLView later starts its activity from the stored activity.
							Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
							Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);							
				    	
				    	Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
						
						} catch (Welvirix_ConfigurationErrorException e) {
							e.printStackTrace();
						}
				    }
				};
				// post returns before the runnable runs, so calls made right after initService may
				// still find the service inactive and be dropped.
				mHandler.post(myRunnable);
			}
			break;
		case gpcMethod_StopServiceId:
			
			if (Welvirix_Constants.isDEBUG())
				Log.d(Welvirix_UnityJavaFacade.class.toString(), "Enter in stop service with stack " + Welvirix_Constants.getCALLSTACKCOUNTER());
				
			// The counter is lowered before stopService checks it; initService adds one on every
			// call, even when the service is already active, so each start needs a matching stop
			// before the service really stops.
			Welvirix_Constants.eraseStackCall();
			Welvirix_ServiceController.stopService();
			break;
		case gpcMethod_PauseServiceId:
		{
			// Toggles the service: stops it when active, otherwise initializes it again
			if (Welvirix_ServiceController.isServiceActive()){
					Welvirix_Constants.eraseStackCall();
					Welvirix_ServiceController.stopService();
				} else {
					Handler mHandler = new Handler(Looper.getMainLooper());
	
					Runnable myRunnable = new Runnable() {
	
					    @Override
					    public void run() {
					    	try {
					    		
					    		Welvirix_Constants.setContext(UnityPlayer.currentActivity.getBaseContext());
								Welvirix_Constants.setCurrentActivity(UnityPlayer.currentActivity);							
					    		
					    		Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.UNITY);
					    	
							} catch (Welvirix_ConfigurationErrorException e) {
								e.printStackTrace();
							}
					    }
					};
					mHandler.post(myRunnable);				
				}
			}
			break;
		case gpcMethod_UpdateNicknameId:
			if (Welvirix_ServiceController.isServiceActive()){
				new AsyncTask<Void, Void, Void>(){

					@Override
					protected Void doInBackground(Void ... params) {
						
						String newNickname = (String)iParams.get(0);
						try {
							Welvirix_NicknameResponse nicknameResponse = Welvirix_ServiceController.updateUserNickname(newNickname);
							// Example: if "Ann" is free the reply is
							// ["updateNickname:","none",true,"Ann"]; otherwise the server's
							// suggested nickname replaces "none" and the flag is false.
							// JSONObject.quote escapes quotes in user text.
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"updateNickname:\"," +  JSONObject.quote(nicknameResponse.isNicknameAvailable()?"none":nicknameResponse.suggestedNickname) + "," +  (nicknameResponse.isNicknameAvailable()?"true":"false") + 
																   "," + JSONObject.quote(newNickname) + "]");
						} catch (Welvirix_BadRequestException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"updateNickname:\",\"none\",false," + JSONObject.quote(newNickname) + "]");
						} catch (Welvirix_ResponseFormatingErrorException e) {
							e.printStackTrace();
							UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"updateNickname:\",\"none\",false," + JSONObject.quote(newNickname) + "]");
						}
						
						return null;
					}}.execute();
			}
			else
			{
				// Unlike the failure replies above, the requested nickname is not echoed here, and
				// "none" fills that slot.
				UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"updateNickname:\",\"none\",false,\"none\"]");
			}
			break;
		// Names that getMethodIdentifier maps to -1 land here and get no reply.
		default:; // Unknown method name, ignored
		}
	}
	
	/**
	 * Matches names exactly and case-sensitively; compareTo returning 0 means the strings are
	 * equal.
	 */
	private static int getMethodIdentifier(String iMethodName){
		
		int methodId;
		
		if (iMethodName.compareTo(gpcMethod_GetDashboardWindowName) == 0)
			methodId = gpcMethod_GetDashboardWindowId;
		else if (iMethodName.compareTo(gpcMethod_PostScoreName) == 0)
			methodId = gpcMethod_PostScoreId;
		else if (iMethodName.compareTo(gpcMethod_GetLeaderboardByIdName) == 0)
			methodId = gpcMethod_GetLeaderboardByIdId;
		else if (iMethodName.compareTo(gpcMethod_GetStructureLeaderboardsByIdName) == 0)
			methodId = gpcMethod_GetStructureLeaderboardByIdId;
		else if (iMethodName.compareTo(gpcMethod_PostUserEventName) == 0)
			methodId = gpcMethod_PostUserEventId;
		else if (iMethodName.compareTo(gpcMethod_InitServiceName) == 0)
			methodId = gpcMethod_InitServiceId;
		else if (iMethodName.compareTo(gpcMethod_StopServiceName) == 0)
			methodId = gpcMethod_StopServiceId;
		else if (iMethodName.compareTo(gpcMethod_PauseServiceName) == 0)
			methodId = gpcMethod_PauseServiceId;
		else if (iMethodName.compareTo(gpcMethod_UpdateNicknameName) == 0)
			methodId = gpcMethod_UpdateNicknameId;
		else
			methodId = -1;	
			
		return methodId;
	}
	
	public static void resumeUnity(){
		// Sends a fixed resume message with argument 0; nothing in this class calls it.
		UnityPlayer.UnitySendMessage("GPCNativeUnityManager", "HandleMessage", "[\"resume:\", 0]");
	}
}
