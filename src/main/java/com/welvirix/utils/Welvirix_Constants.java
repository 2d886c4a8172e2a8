package com.welvirix.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.Welvirix_PropertiesManager;

/**
 * Class to manage the constants of the SDK client side
 * 
 * 
 */
public class Welvirix_Constants {

	// TODO: Declare all the configuration parameters using the properties method
	public static final String SDK_VERSION = "0.2.5";
	public static final String SYSTEM_OS = "ANDROID";
	public static final String NULLSTRING="null";
	
	private static final String NOTINITVALUE="";
	
	private static boolean DEBUG=false;
	
	// Main server URL
	private static String SERVERURL;
	private static boolean DEBUGSERVER=false;
	
	// Context of the service
	private static Context serviceContext=null;
	
	// Flag to signalize the service has been initialized
	private static boolean SERVICEACTIVE = false;
	
	// Flag to signalize if the location service has been initialized
	private static boolean LOCATIONSERVICEACTIVE = false;
	
	//Current Activity
	private static Activity currentActivity;
	
	//Properties Info
	public static String  clientIdTag="clientId";
	public static String  consumerKeyTag="consumerKey";
	public static String  consumerSecretTag="consumerSecret";
	public static String  serverUrlTag="serverUrl";
	private static String propertiesFilename="geosophicsdk.properties";
		
	public static String  propertiesPath=Welvirix_Constants.propertiesFilename;
	   
	private static String clientId;
	private static String consumerKey;
	private static String consumerSecret;
	private static String configServerUrl;
	
	
	/**
	  * Variable to signal the source of the SDK.
	  */
	public static enum RunningSource { NATIVE, UNITY };
    public static RunningSource runningSource;
	
	//Stack size counter
	static{
		setCALLSTACKCOUNTER(0);
	};
	private static int CALLSTACKCOUNTER;

	public static final String GPCSHAREDPREFS="WelvirixSharedPreferences";
	
	/**
	* Method to set the Context of the LBS service
	 * @param c - Service Context
	 */
	public static void setContext(Context c){
		serviceContext=c;
	};
	
	/**
	 * Method to get the Service context
	 * @return The service context
	 */
	public static Context getServiceContext(){
		return serviceContext;
	};
	
	/**
	 * Method to get the server base URL
	 * @return The server base URL
	 */
	public static String getServerUrl(){
		return SERVERURL;
	};
	
	/*
	 * Method to check for the configuration values errors
	 */
	public static boolean checkConfigValues() throws Welvirix_ConfigurationErrorException{
		
		Welvirix_PropertiesManager.getConfigurationValues();
		
		if(getClientId().equals(NOTINITVALUE)
			|| getConsumerKey().equals(NOTINITVALUE)
			|| getConsumerSecret().equals(NOTINITVALUE))
			return false;
		else
			return true;
	}
	
	/*
	 * Method to set the server URL to which the SDK points to
	 */
	public static void setServerUrl(){
		
		// The serverUrl value of the configuration file wins when it is set
		if (configServerUrl != null && !configServerUrl.equals(NOTINITVALUE))
		    SERVERURL = configServerUrl;
		else if (DEBUGSERVER)
		    SERVERURL = "https://labs.server.example";
		else
		    SERVERURL = "https://app.server.example";
	};

	/**
	 * Method to get the API Call from the ID represented by the Enumerator.
	 * @param s - API Call ID
	 * @return The Enumerator equivalent to the API Call ID
	 */
	public static Welvirix_APICallsIdentifier.APICalls getAPICallFromString(String s){
		
		for (Welvirix_APICallsIdentifier.APICalls i : Welvirix_APICallsIdentifier.APICalls.values()) {
			if(s.compareTo(i.getIdDescription())==0)
				return i;
		}
		
		return null; //Object not found
	}
	
	/**
	 * Method to check if the LBS service has been initialized
	 * @return True if the service has been initialized, false otherwise
	 */
	public static boolean isServiceActive() {
		return SERVICEACTIVE;
	}
	
	/**
	 * Method to set the flag if the service has been initialized
	 * @param serviceActive - Value to set the flag if the service has been initialized
	 */
	public static void setServiceActive(boolean serviceActive) {
		SERVICEACTIVE = serviceActive;
	}

	
	public static boolean isLocationServiceActive() {
		return LOCATIONSERVICEACTIVE;
	}

	public static void setLocationServiceActive(boolean status) {
		LOCATIONSERVICEACTIVE = status;
	}
	
	/**
	 * Method to increase the counter of the stack size
	 */
	public static void addStackCall(){
		setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() + 1);
		
		if(DEBUG)
			Log.d(Welvirix_Constants.class.toString(), "Stack size: " + getCALLSTACKCOUNTER());
	};
	
	/**
	 * Method to decrease the counter of the stack size
	 */
	public static void eraseStackCall(){
		if(CALLSTACKCOUNTER>0)
		    setCALLSTACKCOUNTER(getCALLSTACKCOUNTER() - 1);
		if(DEBUG)
			Log.d(Welvirix_Constants.class.toString(), "Stack size: " + getCALLSTACKCOUNTER());
	} 
	
	/**
	 * Method to clean the counter of the stack size
	 */
	public static void cleanStackCall(){
		setCALLSTACKCOUNTER(0);
		
		if(DEBUG)
			Log.d(Welvirix_Constants.class.toString(), "Stack size: " + getCALLSTACKCOUNTER());
	}

	/**
	 * Method to get the stack call counter variable
	 * @return The current value of the stack call counter variable
	 */
	public static int getCALLSTACKCOUNTER() {
		return CALLSTACKCOUNTER;
	}

	/**
	 * Method to set the current counter value size of the stack call counter variable
	 * @param callStackCounter - Value to set the counter of the stack call
	 */
	public static void setCALLSTACKCOUNTER(int callStackCounter) {
		CALLSTACKCOUNTER = callStackCounter;
	}
	
	/**
	 * Method to know if the call stack is empty
	 * @return True if the call stack is empty, false otherwise
	 */
	public static boolean  isCallStackEmpty(){
		if(getCALLSTACKCOUNTER()==0)
			return true;
		else
			return false;
	}

	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static void setDEBUG(boolean DEBUG) {
		Welvirix_Constants.DEBUG=DEBUG;
	}

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		Welvirix_Constants.currentActivity = currentActivity;
	}
	
	public static String getClientId() { 
		return clientId;
		}
	
	public static void setClientId(String clientId) {
		Welvirix_Constants.clientId=clientId;
		}
	
	public static String getConsumerKey() {
		return consumerKey;
		}
	public static void setConsumerKey(String consumerKey) {
		Welvirix_Constants.consumerKey=consumerKey;
		}

	public static String getConsumerSecret() {
		return consumerSecret;
		}
	
	public static void setConsumerSecret(String consumerSecret) {
		Welvirix_Constants.consumerSecret=consumerSecret;
		}

	public static void setConfigServerUrl(String configServerUrl) {
		Welvirix_Constants.configServerUrl=configServerUrl;
		}

	/**
	 * Get the running source of the SDK
	 * @return The running source of the SDK
	 */
	public static RunningSource getRunningSource() {
		return runningSource;
	}

	/**
	 * Set the running source of the SDK
	 * @param runningSource - Source of the SDK
	 */
	public static void setRunningSource(RunningSource runningSource) {
		Welvirix_Constants.runningSource = runningSource;
	}

	
}
