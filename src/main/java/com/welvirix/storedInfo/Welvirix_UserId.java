package com.welvirix.storedInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.api.get.Welvirix_GetUserIdCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

/**
 * Class to manage the user id on the client side
 * 
 *
 */
public final class Welvirix_UserId {

	public final static int NOTSTORED=-1;
	private final static int CALLNOTREQUESTED=1;
	private final static int CALLREQUESTED=0;
	private final static String gpcUSERIDTAG="userId";

	private static int callStatus=CALLNOTREQUESTED;
	
	/**
	 * Method to get the user ID
	 * First checks if already stored the id, if not, get it from the server and store it
	 * @return The User ID
	 */
	public static int getUserId(){
		
		SharedPreferences gpcPreferences;
		gpcPreferences =
		    Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);

		int retValue=checkStoredValue(gpcPreferences);
		
		if(retValue==NOTSTORED && callStatus==CALLNOTREQUESTED){
			//If Stored Value not Available
			
			try {
				callStatus=CALLREQUESTED;
				Welvirix_GetUserIdCall idcall=new Welvirix_GetUserIdCall();
				retValue=idcall.runCall();
				
				//Store and return the retrieved user ID
				SharedPreferences.Editor gpcPrefsEditor= gpcPreferences.edit();
				gpcPrefsEditor.putInt(gpcUSERIDTAG, retValue);
				gpcPrefsEditor.commit(); 
				callStatus=CALLNOTREQUESTED;
			} catch (Welvirix_BadRequestException e) {
				if(Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_UserId.class.toString(), "Failure trying to get the user id: " + e.getMessage());
				callStatus=CALLNOTREQUESTED;
			} catch (Welvirix_ResponseFormatingErrorException e) {
				if(Welvirix_Constants.isDEBUG())
					Log.d(Welvirix_UserId.class.toString(), "Failure trying to get the user id: " + e.getMessage());
				callStatus=CALLNOTREQUESTED;
			}
		}else if(callStatus==CALLREQUESTED){
			//A request for the user ID is still running
			retValue=NOTSTORED;
		}
		
		return retValue;
	
	}
	
	/**
	 * Method to get the stored userId
	 * @param pref - The shared preferences of the LBS service
	 * @return The stored userId or if not available -1
	 */
	private static int checkStoredValue(SharedPreferences pref) {
		return pref.getInt(gpcUSERIDTAG, NOTSTORED);
	}

	
	
}
