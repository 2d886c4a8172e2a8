/*
 * Loads the SDK's properties asset and copies its client ID, consumer key, consumer secret and
 * server URL into Welvirix_Constants. init opens the asset named by propertiesPath, loads it into
 * the shared static Properties and closes the stream, so getConfigurationValues must run init
 * before reading any key.
 */
package com.welvirix.storedInfo;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Welvirix_PropertiesManager {
	
	static InputStream file;
	static Properties  mainProperties;
	
	private static void init() throws IOException{
		
		file=Welvirix_Constants.getServiceContext().getAssets().open(Welvirix_Constants.propertiesPath);
		mainProperties = new Properties();
		mainProperties.load(file);
		file.close();
	   };
	   
	public static void getConfigurationValues() throws Welvirix_ConfigurationErrorException{
		
		   try {
			init();
			// A missing value is read as an empty one, which checkConfigValues rejects
			Welvirix_Constants.setClientId(mainProperties.getProperty(Welvirix_Constants.clientIdTag, ""));
			Welvirix_Constants.setConsumerKey(mainProperties.getProperty(Welvirix_Constants.consumerKeyTag, ""));
			Welvirix_Constants.setConsumerSecret(mainProperties.getProperty(Welvirix_Constants.consumerSecretTag, ""));
			// With no default here, a missing key gives null, which setServerUrl treats as unset
			// and then picks a fixed URL.
			Welvirix_Constants.setConfigServerUrl(mainProperties.getProperty(Welvirix_Constants.serverUrlTag));
		} catch (IOException e) {
			// A missing or unreadable asset is reported as a configuration error rather than an
			// IOException.
			throw new Welvirix_ConfigurationErrorException(e.getMessage(), e.getStackTrace());
		}
	   	   
	}
}
