/*
 * Builds the nested analytics payload that goes with each API call: a map of section tags to
 * sub-maps of client, user, event, device, location, status and settings data. getTrackedInfo
 * picks which sections to include from the call id, and each private helper builds one section as
 * a fresh map. The helpers read shared static state from other classes: the client id and service
 * context in Welvirix_Constants, the stored user id, the OpenUDID manager and the listener
 * manager's last location. The service context must be set before any call id whose sections use
 * getDeviceStatusInfo or getFullDeviceInfo.
 */
package com.welvirix.infoManagement;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.storedInfo.Welvirix_UserId;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Description:	
 * - Offers a way to retrieve and track information regarding
 *   user, event, location and device info
 */
public final class Welvirix_InfoTracker {

	/* Fields tags */
	// Client
	private static final String FIELDTAG_CLIENT = "client";
	/**
	 * Keys inside the map stored under FIELDTAG_CLIENT.
	 */
	private static final String FIELDTAG_CLIENTID = "cid";
	private static final String FIELDTAG_SDKVERSION = "cversion";
	// User
	private static final String FIELDTAG_USER = "user";
	private static final String FIELDTAG_USERID = "uid";
	// Device
	private static final String FIELDTAG_DEVICE = "device";
	/**
	 * FIELDTAG_DEVICEDISPLAYORIENTATION is grouped with the device keys, but getDeviceStatusInfo
	 * writes it into the device-status map instead.
	 */
	private static final String FIELDTAG_DEVICEID = "oudid";
	private static final String FIELDTAG_DEVICEOS = "os";
	private static final String FIELDTAG_DEVICEMODEL = "model";
	private static final String FIELDTAG_DEVICEDISPLAYSIZE = "disp_size";
	private static final String FIELDTAG_DEVICEDISPLAYORIENTATION = "disp_orie";
	// Location
	private static final String FIELDTAG_LOCATION = "location";
	private static final String FIELDTAG_LATITUDE = "lat";
	private static final String FIELDTAG_LONGITUDE = "lng";
	private static final String FIELDTAG_HACCURACY = "hor_acc";
	private static final String FIELDTAG_ALTITUDE = "alt";
	private static final String FIELDTAG_SPEED = "speed";
	private static final String FIELDTAG_BEARING = "bearing";
	private static final String FIELDTAG_LTIMESTAMP = "lts";
	/**
	 * The connection mode, network provider and IP keys sit among the location keys, but
	 * getDeviceStatusInfo writes them, into the device-status map.
	 */
	private static final String FIELDTAG_CONNECTIONMODE = "conn";
	private static final String FIELDTAG_NETWORKPROVIDER = "net_prov";
	private static final String FIELDTAG_IP = "ip";
	
	// Event
	private static final String FIELDTAG_EVENT = "event";
	/**
	 * Keys inside the event map built by getEventInfo.
	 */
	private static final String FIELDTAG_EVENTNAME = "name";
	private static final String FIELDTAG_EVENTTS = "timestamp";
	private static final String FIELDTAG_EVENTDATA = "data";
	
	// Device status
	private static final String FIELDTAG_DEVICESTATUS = "device_status";
	/**
	 * Keys written by getDeviceStatusInfo, alongside the IP, connection, provider and orientation
	 * keys declared above.
	 */
	private static final String FIELDTAG_BATTERY = "batt";
	private static final String FIELDTAG_SOUNDLEVEL = "sou_lev";
	private static final String FIELDTAG_DISKSIZE = "disk_size";
	private static final String FIELDTAG_DISKFREE = "disk_free";
	
	// Device settings
	private static final String FIELDTAG_DEVICESETTINGS = "device_settings";
	/**
	 * Keys inside the device-settings map.
	 */
	private static final String FIELDTAG_LANG = "lang";
	private static final String FIELDTAG_TIMEZONE = "tz";
	private static final String FIELDTAG_OSVERSION = "os_ver";

	/**
	 * @param callId api call identifier
	 * @param eventName event name
	 * @param eventData event data
	 * @return a map containing retrieved data (empty for calls that track nothing)
	 */
	public static HashMap<String, Object> getTrackedInfo(Welvirix_APICallsIdentifier.APICalls callId, String eventName, String eventData) {
		// A new map is built on every call, so callers may change the result freely; each value is
		// itself a map for one section.
		HashMap<String, Object> infoTracked = new HashMap<String, Object>();

		// Call ids with no case here produce an empty map, and a null callId throws
		// NullPointerException because Java switches on enums that way.
		switch(callId) {
		// Score, position and nickname posts carry location data but no event section.
		case GPCPOSTSCORE :
		case GPCPOSTPOSITION :
		case GPCPOSTNICKNAME :
			infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
			infoTracked.put(FIELDTAG_USER, getUserInfo());
			infoTracked.put(FIELDTAG_DEVICE, getMinDeviceInfo());
			infoTracked.put(FIELDTAG_LOCATION, getLocationInfo());
			infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
			infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());
			break;
		// Session, user-event and location-toggle posts carry an event section but no location
		// section.
		case GPCPOSTSESSIONSTART :
		case GPCPOSTSESSIONEND :
		case GPCPOSTUSEREVENT :
		case GPCPOSTLOCATIONENABLED :
		case GPCPOSTLOCATIONDISABLED :
			infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
			infoTracked.put(FIELDTAG_USER, getUserInfo());
			infoTracked.put(FIELDTAG_EVENT, getEventInfo(eventName, eventData));
			infoTracked.put(FIELDTAG_DEVICE, getMinDeviceInfo());
			infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
			infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());
			break;
			
		// Same sections as the group above, except that the device section is the full one with
		// OS, model and display size.
		case GPCPOSTFIRSTSESSIONSTART :
			infoTracked.put(FIELDTAG_CLIENT, getClientInfo());
			infoTracked.put(FIELDTAG_USER, getUserInfo());
			infoTracked.put(FIELDTAG_EVENT, getEventInfo(eventName, eventData));		
			infoTracked.put(FIELDTAG_DEVICE, getFullDeviceInfo());
			infoTracked.put(FIELDTAG_DEVICESTATUS, getDeviceStatusInfo());
			infoTracked.put(FIELDTAG_DEVICESETTINGS, getDeviceSettingsInfo());
			break;
		}
		 
		return infoTracked;
	}
	
	/**
	 * @return a map containing client information
	 */
	private static HashMap<String, Object> getClientInfo() {
		HashMap<String, Object> clientInfo = new HashMap<String, Object>();
		clientInfo.put(FIELDTAG_CLIENTID, Welvirix_Constants.getClientId());
		clientInfo.put(FIELDTAG_SDKVERSION, Welvirix_Constants.SDK_VERSION);
		
		return clientInfo;
	}
	
	/**
	 * @return a map containing user information
	 */
	private static HashMap<String, Object> getUserInfo() {
		HashMap<String, Object>  userInfo = new HashMap<String, Object>();
		// With no user id known yet, the "uid" key is omitted and the user map stays empty.
		if (Welvirix_UserId.getUserId() != Welvirix_UserId.NOTSTORED)
			userInfo.put(FIELDTAG_USERID, Welvirix_UserId.getUserId());
		
		return userInfo;
	}
	
	/**
	 * @return event info
	 */
	private static HashMap<String, Object> getEventInfo(String eventName, String eventData) {
		HashMap<String, Object> eventInfo = new HashMap<String, Object>();
		eventInfo.put(FIELDTAG_EVENTNAME, eventName);
		// The timestamp is taken when the payload is built, in milliseconds since the epoch, not
		// supplied by the caller.
		eventInfo.put(FIELDTAG_EVENTTS, System.currentTimeMillis());
		// eventData must not be null, since compareTo is called on it; callers mark "no data" by
		// passing Welvirix_Constants.NULLSTRING, in which case the data key is left out.
		if (eventData.compareTo(Welvirix_Constants.NULLSTRING) != 0)
			eventInfo.put(FIELDTAG_EVENTDATA, eventData);
		
		return eventInfo;
	}
	
	/**
	 * @return map containing minimum required device info
	 */
	private static HashMap<String, Object> getMinDeviceInfo() {
		HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
		// Until the OpenUDID manager is initialized, the device map is empty rather than holding a
		// placeholder id.
		if (Welvirix_OpenUDID_manager.isInitialized())
			deviceInfo.put(FIELDTAG_DEVICEID, Welvirix_OpenUDID_manager.getOpenUDID());
		
		return deviceInfo;
	}
	
	/**
	 * @return map containing full device info
	 */
	private static HashMap<String, Object> getFullDeviceInfo() {
		HashMap<String, Object> deviceInfo = new HashMap<String, Object>();
		// OpenUDID
		if (Welvirix_OpenUDID_manager.isInitialized())
			deviceInfo.put(FIELDTAG_DEVICEID, Welvirix_OpenUDID_manager.getOpenUDID());
		// OS
		deviceInfo.put(FIELDTAG_DEVICEOS, Welvirix_Constants.SYSTEM_OS);
		// Model
		deviceInfo.put(FIELDTAG_DEVICEMODEL, Build.MODEL);
		// Device display size
		WindowManager wm = (WindowManager)Welvirix_Constants.getServiceContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay(); 
		// Formatted as a string, for example a 1080 by 1920 pixel display gives "(1080,1920)".
		deviceInfo.put(FIELDTAG_DEVICEDISPLAYSIZE, "(" + display.getWidth() + "," + display.getHeight() + ")");
		
		return deviceInfo;
	}
	
	/**
	 * @return map containing location info
	 */
	private static HashMap<String, Object> getLocationInfo() {
		HashMap<String, Object> positionInfo = new HashMap<String, Object>();
		
		// With no known location the section is an empty map; otherwise it holds boxed double and
		// float values plus the fix time in milliseconds.
		Location lastLocation = Welvirix_ListenerManager.getLastKnownLocation();
		if (lastLocation != null) {
			positionInfo.put(FIELDTAG_LATITUDE, lastLocation.getLatitude());
			positionInfo.put(FIELDTAG_LONGITUDE, lastLocation.getLongitude());
			positionInfo.put(FIELDTAG_HACCURACY, lastLocation.getAccuracy());
			positionInfo.put(FIELDTAG_ALTITUDE, lastLocation.getAltitude());
			positionInfo.put(FIELDTAG_SPEED, lastLocation.getSpeed());
			positionInfo.put(FIELDTAG_BEARING, lastLocation.getBearing());
			positionInfo.put(FIELDTAG_LTIMESTAMP, lastLocation.getTime());
		}
		
		return positionInfo;	
	}	
	
	/**
	 * @return map containing device status info
	 */
	private static HashMap<String, Object> getDeviceStatusInfo() {
		HashMap<String, Object> deviceStatusInfo = new HashMap<String, Object>();
		Context context = Welvirix_Constants.getServiceContext();
		
		// Battery level
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for the battery action registers nothing and just returns
		// the sticky intent holding the last battery state.
		Intent battery = context.registerReceiver(null, ifilter);
		if (battery != null) {
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Gives a fraction rather than a percentage, for example level 45 on scale 100 gives
			// 0.45; when no intent comes back, the value is the Integer -1 instead.
			deviceStatusInfo.put(FIELDTAG_BATTERY, (float)level/(float)scale);
		}
		else
			deviceStatusInfo.put(FIELDTAG_BATTERY, -1);
		
		// Sound level
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// The level is the music stream volume as a fraction of its maximum, for example 7 of 15
		// gives about 0.467.
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		deviceStatusInfo.put(FIELDTAG_SOUNDLEVEL, (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume);
		
		// Diskspace
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Casting to long before multiplying keeps large volumes from overflowing int: 4096-byte
		// blocks times 3,000,000 blocks is 12,288,000,000 bytes, which is beyond int range.
		deviceStatusInfo.put(FIELDTAG_DISKSIZE, ((long)stat.getBlockSize() * (long)stat.getBlockCount()));
		deviceStatusInfo.put(FIELDTAG_DISKFREE, ((long)stat.getBlockSize() * (long)stat.getAvailableBlocks()));		
		
		// Network info
		try {
			// Every site-local address on every interface is written to the same key, so the last
			// one enumerated wins; if none is found, the IP key is absent.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isSiteLocalAddress())
						deviceStatusInfo.put(FIELDTAG_IP, inetAddress.getHostAddress());
				}
			}
		}
		catch (SocketException ex) {
			deviceStatusInfo.put(FIELDTAG_IP, "0.0.0.0");
		}

		// Connection mode
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi and mobile types are labelled; any other type, or no active network, leaves
		// the connection key absent.
		if (cm.getActiveNetworkInfo() != null) {
			switch (cm.getActiveNetworkInfo().getType()) {
			case ConnectivityManager.TYPE_WIFI :
				deviceStatusInfo.put(FIELDTAG_CONNECTIONMODE, "wifi");
				break;
			case ConnectivityManager.TYPE_MOBILE :
				deviceStatusInfo.put(FIELDTAG_CONNECTIONMODE, "3g");
				break;
			}	
		}
		
		// Network provider
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			// The operator name comes straight from the telephony service, with no check on its
			// value.
			String carrierName = manager.getNetworkOperatorName();
			deviceStatusInfo.put(FIELDTAG_NETWORKPROVIDER, carrierName);
		}
	
		// Display orientation
		String orientation;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		// Maps the default display's rotation constant to a label; any value outside the four
		// rotations gets "Orientation unknown".
		switch (wm.getDefaultDisplay().getOrientation()) {
		case Surface.ROTATION_90:  
			orientation = "Landscape left";
			break;  
		case Surface.ROTATION_180:  
			orientation = "Portrait upside down";
			break;   	
		case Surface.ROTATION_270:
			orientation = "Lanscape right";
			break;  
		case Surface.ROTATION_0:
			orientation = "Portrait";
			break;  
		default:
			orientation = "Orientation unknown";
		}  
		
		deviceStatusInfo.put(FIELDTAG_DEVICEDISPLAYORIENTATION, orientation);
		
		return deviceStatusInfo;
	}
	
	/**
	 * @return map containing device settings info
	 */
	private static HashMap<String, Object> getDeviceSettingsInfo() {
		HashMap<String, Object> deviceSettingsInfo = new HashMap<String, Object>();
		// Locale codes use hyphens, for example en_US becomes "en-US".
		deviceSettingsInfo.put(FIELDTAG_LANG, Locale.getDefault().toString().replaceAll("_","-"));
		// The short name of the time in effect now: daylight-saving or standard.
		deviceSettingsInfo.put(FIELDTAG_TIMEZONE, TimeZone.getDefault().getDisplayName(TimeZone.getDefault().inDaylightTime(new Date()), TimeZone.SHORT));
		// The user-visible Android release string, not the API level number.
		deviceSettingsInfo.put(FIELDTAG_OSVERSION, android.os.Build.VERSION.RELEASE);
		
		return deviceSettingsInfo;
	}
}
