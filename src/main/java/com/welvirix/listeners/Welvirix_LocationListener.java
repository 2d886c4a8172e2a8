/*
 * Keeps the latest location fix and reports it to the API on background tasks.
 * Welvirix_ListenerManager.init seeds the stored fix through init, which posts a position once if
 * that fix is non-null. Location updates then arrive in onLocationChanged, which first posts a
 * location-enabled event when the shared active flag in Welvirix_Constants is false, then posts a
 * position for each new fix. getLastLocation returns whatever is stored.
 */
package com.welvirix.listeners;

import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.welvirix.api.post.Welvirix_PostPositionCall;
import com.welvirix.api.post.event.Welvirix_PostLocationEnabledCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

/**
 * Class that implements Location Listener.  
 *
 */
public class Welvirix_LocationListener implements LocationListener {

	/**
	 * Stays null until init receives a cached fix or a new fix is accepted, so getLastLocation can
	 * return null.
	 */
	private Location lastKnownLocation = null;
	
	/**
	 * Initialize location based information in order to connect with API adequately
	 * 
	 * @param loc
	 */
	public void init(Location loc){
		// The provider may have no cached fix, in which case loc is null and nothing is posted.
		this.lastKnownLocation = loc;
	
		if (this.lastKnownLocation!=null){
			new AsyncTask<Void,Void,Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// A failed post is dropped, not retried, and is logged only in debug mode.
						new Welvirix_PostPositionCall().runCall();
					} catch (Welvirix_BadRequestException e) {
						if (Welvirix_Constants.isDEBUG())
							Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: "+e.getMessage());
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if (Welvirix_Constants.isDEBUG())
							Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: "+e.getMessage());
					}
					return null;
				}
			}.execute();
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// A fix that arrives while the service is not flagged active posts a location-enabled
		// event and flags it active before the position check below.
		if (!Welvirix_Constants.isLocationServiceActive()){
			new AsyncTask<Void,Void,Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						new Welvirix_PostLocationEnabledCall().runCall();
					} catch (Welvirix_BadRequestException e) {
						if (Welvirix_Constants.isDEBUG())
							Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: "+e.getMessage());
					} catch (Welvirix_ResponseFormatingErrorException e) {
						if (Welvirix_Constants.isDEBUG())
							Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: "+e.getMessage());
					}
					return null;
				}
			}.execute();
			// Set on the calling thread right after the task is queued, so the check below already
			// sees the flag as true without waiting for the post to finish.
			Welvirix_Constants.setLocationServiceActive(true);
		}

		// Skips a fix equal to the stored one. The stored location advances only while the service
		// is flagged active.
		if (!location.equals(lastKnownLocation) && Welvirix_Constants.isLocationServiceActive()) {
			lastKnownLocation = location;
			new AsyncTask<Void,Void,Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						new Welvirix_PostPositionCall().runCall();
					} catch (Welvirix_BadRequestException e) {
						// Unlike the other handlers in this class, these logs are written whether
						// or not debug mode is on.
						Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: "+e.getMessage());
					} catch (Welvirix_ResponseFormatingErrorException e) {
						Log.d(Welvirix_LocationListener.class.toString(), "Failure trying to post a position: "+e.getMessage());
					}
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Provider and status callbacks do nothing here, so the active flag is not cleared when the
	 * provider is disabled.
	 */
	@Override
	public void onProviderDisabled(String provider) {
	
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	public Location getLastLocation() {
		return this.lastKnownLocation;
	}
}
