package com.welvirix.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.welvirix.error.Welvirix_ConfigurationErrorException;
import com.welvirix.utils.Welvirix_Constants;

/**
 * Activity with our service associated to it.
 *
 */
public class Welvirix_Activity extends Activity {
	
	/**
	 * Method to initialize Service related to current activity.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (Welvirix_Constants.isDEBUG())
        	Log.d(Welvirix_Activity.class.toString(),"onCreate");
		// Posted to the main looper, so setup runs on the main thread after onStart returns. A
		// configuration error is only printed, and the activity carries on without the service.
		Handler mHandler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new Runnable(){
			@Override
			public void run() {
				try {
					Welvirix_Constants.setContext(Welvirix_Activity.this);
					Welvirix_Constants.setCurrentActivity(Welvirix_Activity.this);
					Welvirix_ServiceController.initService(Welvirix_Constants.RunningSource.NATIVE);
				} catch (Welvirix_ConfigurationErrorException e) {
					e.printStackTrace();
				}
		    }
		};
		mHandler.post(myRunnable);	
	}
	
	/**
	 * Method to erase current activity reference from stack.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (Welvirix_Constants.isDEBUG())	
			Log.d(Welvirix_Activity.class.toString(),"onPause");
		// Guarded so a pause before the service has started does nothing.
		if (Welvirix_ServiceController.isServiceActive())
			Welvirix_Constants.eraseStackCall();
	}
	
	/**
	 * Method to terminate Service related to current activity.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_Activity.class.toString(),"onStop");
		// Stopping here means every later onStart posts initService again, for example when
		// returning to this activity.
		if (Welvirix_ServiceController.isServiceActive())
			Welvirix_ServiceController.stopService();
	}
	
}
