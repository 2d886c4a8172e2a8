package com.welvirix.view;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.welvirix.service.Welvirix_UnityJavaFacade;
import com.welvirix.utils.Welvirix_Constants;

/**
 * Activity that shows the leaderboard dashboard. Welvirix_ServiceController.showHTMLView hands
 * it the HTML in the "HTMLPARAM" extra.
 *
 */
public class Welvirix_View extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WebView webView = new WebView(this);
		setContentView(webView);
		// Relative links of the page resolve against the server URL
		webView.loadDataWithBaseURL(Welvirix_Constants.getServerUrl(), getIntent().getStringExtra("HTMLPARAM"), "text/html", "utf-8", null);
	}
	
	/**
	 * Closes the view. A paused Unity game is told to resume.
	 */
	@Override
	public void finish() {
		super.finish();
		if (Welvirix_Constants.getRunningSource() == Welvirix_Constants.RunningSource.UNITY)
			Welvirix_UnityJavaFacade.resumeUnity();
	}
}
