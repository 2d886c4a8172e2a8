/*
 * Sends prepared Apache HTTP requests over one shared static client and turns the replies into
 * body strings or Welvirix_BadRequestException. The GET and POST helpers build a request, call
 * setHttpRequestHeaders, then executeHttpRequest, then pass the reply to checkResponse.
 * checkResponse reads the whole body first and, unless the format is HTML, pulls the error details
 * from its JSON "meta" object; only then does it look at the status code.
 */
package com.welvirix.http;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class Welvirix_Http {
	
	/************************
	 * Fields 	            * 
	 ************************/
	
	/** HTTP Client to handle requests */
	static DefaultHttpClient gpcHttpClient = Welvirix_HttpUtils.createHttpClient();
	
	/************************
	 * HTTP Requests	    * 
	 ************************/
	
	/**
	 * HTTP Request Execution
	 * 
	 * @param request			HttpRequest to trigger
	 * 
	 * @return					HttpResponse
	 * 
	 * @throws Welvirix_BadRequestException
	 */
	static HttpResponse executeHttpRequest(HttpRequestBase request) throws Welvirix_BadRequestException{
		
		//Log
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_Http.class.toString(), "executing HttpRequest for: " + request.getURI().toString());
		
		//Execute the request
		try {
			// Before each request, drops pooled connections that have expired or sat idle for more
			// than 30 seconds, so a stale connection is not picked up.
			gpcHttpClient.getConnectionManager().closeExpiredConnections();
			gpcHttpClient.getConnectionManager().closeIdleConnections(30, TimeUnit.SECONDS);
			return gpcHttpClient.execute(request);
		} catch (IOException e) {
			
			//If error just abort the operation
			request.abort();
			// Aborting first releases the request's connection; the IOException is rethrown as the
			// SDK's own exception with its message and stack trace.
			throw new Welvirix_BadRequestException("Request failure: " + e.getMessage(), e.getStackTrace());
		}
	}
	
	/**
	 * HTTP Headers Generation
	 * 
	 * @param request		HttpRequest to attach the default headers to
	 */
	static void setHttpRequestHeaders(HttpRequestBase request){
		
		//Define default headers
		request.setHeader("Accept", "application/json");
		request.setHeader("User-Agent", "WelvirixAndroidSDK/" + Welvirix_Constants.SDK_VERSION);
		// The same headers go on GET requests too, which have no body.
		request.setHeader("Content-Type", "application/json");
		
		//Language
		request.setHeader("Lang", Locale.getDefault().toString().replaceAll("_", "-"));
	}
	
	/**
	 * HTTP Response Check
	 * 
	 * @param res			HTTP Response to check
	 * 
	 * @return 				Response content
	 * 
	 * @throws Welvirix_BadRequestException
	 */
	static String checkResponse(HttpResponse res, Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException{
		
		// errorType and msgs default to empty, so a 404 whose meta has neither field yields
		// "Request code 404:  []".
		String resContent = null, errorType = "", msgs = "";
		JSONObject jsonRes, jsonMeta;
		int resCode;
		
		//Check null
		if(res != null){
			
			//Check the status code for error
			resCode = res.getStatusLine().getStatusCode();
			
			try{
				// The body is read before the status is checked, so every reply, errors included,
				// is consumed here.
				resContent = EntityUtils.toString(res.getEntity());
				
				if(responseFormat != Welvirix_GetCall.Format.HTML){
									
					jsonRes = new JSONObject(resContent);
										
					// A JSON body without a "meta" object throws JSONException, and so fails as a
					// parsing problem even on status 200.
					jsonMeta = jsonRes.getJSONObject("meta");
					
					if(jsonMeta.has("errorType"))
						errorType = jsonMeta.getString("errorType");
						
					if(jsonMeta.has("msgs"))
						msgs = jsonMeta.getString("msgs");
				}
			}
			catch(ParseException e){
				throw new Welvirix_BadRequestException("Request content parsing problem: " + e.getMessage(), e.getStackTrace());
			}
			catch(IOException e){
				throw new Welvirix_BadRequestException("Request content IO problem: " + e.getMessage(), e.getStackTrace());
			}
			catch(JSONException e){
				// Non-JSON bodies in a non-HTML format end up here rather than in the status-code
				// switch.
				throw new Welvirix_BadRequestException("Request content parsing problem: " + e.getMessage(), e.getStackTrace());
			}
			
			// Only 200 falls through; any other code throws, for example 201 gives "Request code
			// 201: ..." from the default branch.
			switch (resCode) {
			
				case 400:
				
					if(Welvirix_Constants.isDEBUG())
						Log.d(Welvirix_Http.class.toString(), "HTTP Code: 400");
					throw new Welvirix_BadRequestException("Request code 400: " + errorType + " [" + msgs + "]", null);
				
				case 401:
				
					if(Welvirix_Constants.isDEBUG())
						Log.d(Welvirix_Http.class.toString(), "HTTP Code: 401");
					throw new Welvirix_BadRequestException("Request code 401: " + errorType + " [" + msgs + "]", null);
				
				case 404:
				
					if(Welvirix_Constants.isDEBUG())
						Log.d(Welvirix_Http.class.toString(), "HTTP Code: 404");
					throw new Welvirix_BadRequestException("Request code 404: " + errorType + " [" + msgs + "]", null);
				
				case 500:
				
					if(Welvirix_Constants.isDEBUG())
						Log.d(Welvirix_Http.class.toString(), "HTTP Code: 500");
					throw new Welvirix_BadRequestException("Request code 500: " + errorType + " [" + msgs + "]", null);
				
				case 200:
					
					
					break;
				
				default:
					
					if(Welvirix_Constants.isDEBUG())
						Log.d(Welvirix_Http.class.toString(), "Default case for status code reached: " + res.getStatusLine().toString());
					
					throw new Welvirix_BadRequestException("Request code " + resCode + ": " + errorType + " [" + msgs + "]", null);
			}
		}
		
		// Null only when the response itself was null; otherwise this is the full body of a 200
		// reply.
		return resContent;
	}
}
