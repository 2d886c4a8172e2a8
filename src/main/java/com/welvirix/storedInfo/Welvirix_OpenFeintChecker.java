package com.welvirix.storedInfo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.welvirix.utils.Welvirix_Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Class to check OpenFeint available data
 *
 */
public final class Welvirix_OpenFeintChecker {
	
	private final static String gpcOFIDTAG="ofId";
	private final static String gpcOFNAMETAG="ofName";
	private final static String gpcOFAVAILABLETAG="ofAvailable";
	private final static boolean NOTAVAILABLE=false;
	
	private static String USERTAG="\"user\":{";
	private static String IDTAG="\"id\":\"";
	private static String NAMETAG="\"name\":\"";
	private static String FIELDSEPARATOR="\"";
	
	private static String OpenFeintFilePath="data/data/" + Welvirix_Constants.getServiceContext().getPackageName() + "/files/of_prefs";
	
	private static boolean CHECKING=false;
	
	/**
	 * Check if OpenFeint is available by OpenFeint files,
	 * set availability and the configuration parameters like openfeint ID and Name if true
	 * @return true in success; false otherwise
	 */
	public static boolean check(){
		
		CHECKING=true;
		boolean retvalue=true;
		
		SharedPreferences gpcPreferences;
		SharedPreferences.Editor gpcPrefsEditor;
		
		gpcPreferences =
		    Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		
		gpcPrefsEditor=gpcPreferences.edit();
		
		// Read the OpenFeint file with the OpenFeint ID and name
	try {
		
		File OFFile = new File(OpenFeintFilePath);
		
		if(Welvirix_Constants.isDEBUG())
		    Log.d(Welvirix_OpenFeintChecker.class.toString(), "Checking OpenFeint file: " + OpenFeintFilePath);
		
		StringBuilder text = new StringBuilder();
		BufferedReader br = new BufferedReader(new FileReader(OFFile));
		String line;

		while ((line = br.readLine()) != null) {
			text.append(line);
			text.append('\n');
		}
		br.close();
		
	    	int UserTagIndex=text.indexOf(USERTAG);
	    	String userstring=text.substring(UserTagIndex+USERTAG.length());
	    	int IDIndex=userstring.indexOf(IDTAG);
	    	String idstring=userstring.substring(IDIndex+IDTAG.length());
	    	int IDEndIndex=idstring.indexOf(FIELDSEPARATOR);
	    	long OpenFeintId=Long.valueOf(idstring.substring(0, IDEndIndex));
	    	gpcPrefsEditor.putLong(gpcOFIDTAG, OpenFeintId);
	    	int NameIndex=userstring.indexOf(NAMETAG);
	    	String namestring=userstring.substring(NameIndex+NAMETAG.length());
	    	int NameEndIndex=namestring.indexOf(FIELDSEPARATOR);
	    	String OpenFeintName=(namestring.substring(0, NameEndIndex));
	    	gpcPrefsEditor.putString(gpcOFNAMETAG, OpenFeintName);
	    	gpcPrefsEditor.putBoolean(gpcOFAVAILABLETAG, true);
	    	
	    	gpcPrefsEditor.commit();
	    	
	    	if(Welvirix_Constants.isDEBUG())
	    		Log.d(Welvirix_OpenFeintChecker.class.toString(), "OFID: "+OpenFeintId+" | OFName: "+OpenFeintName);
	    	
	} catch (Exception e) {
		
		gpcPrefsEditor.putBoolean(gpcOFAVAILABLETAG, false);
		gpcPrefsEditor.commit();
		
		if(Welvirix_Constants.isDEBUG()){
			Log.d(Welvirix_OpenFeintChecker.class.toString(), "OpenFeint data not available");
			e.printStackTrace();
		};
		retvalue=false;
	}
	
	CHECKING=false;
	
	return retvalue;
	
	}
	
	/**
	 * Method to get the OpenFeint ID from the shared preferences
	 * @return the OpenFeint ID; -1 otherwise
	 */
	public static long getOpenFeintId(){
		return Welvirix_Constants.getServiceContext().
	    getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE).getLong(gpcOFIDTAG, -1);
	}
	
	/**
	 * Method to get the OpenFeint Name from the shared preferences
	 * @return the OpenFeit Name; empty string otherwise
	 */
	public static String getOpenFeintName(){
		return Welvirix_Constants.getServiceContext().
	    getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE).getString(gpcOFNAMETAG, "");
	}
	
	/**
	 * Method to check the availability of the OpenFeint service.
	 * First check on the Shared Preferences. If not yet stored value, executes
	 * the check method checking OpenFeint files for available data.
	 * @return true in success; false otherwise.
	 */
	public static boolean isOpenFeintAvailable(){
		
		SharedPreferences gpcPreferences;
		
		gpcPreferences =
		    Welvirix_Constants.getServiceContext().getSharedPreferences(Welvirix_Constants.GPCSHAREDPREFS, Context.MODE_PRIVATE);
		
		if(gpcPreferences.contains(gpcOFAVAILABLETAG))
				return gpcPreferences.getBoolean(gpcOFAVAILABLETAG, NOTAVAILABLE);
			else{
				if(!CHECKING)
					return check();
				else
					return NOTAVAILABLE; //returns false when already checking
			}
	}
	
}
