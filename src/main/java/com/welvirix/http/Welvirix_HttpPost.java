package com.welvirix.http;

import android.util.Log;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.utils.Welvirix_Constants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

/**
 * POST helper: same flow as the GET helper, with the body sent as the request entity.
 */
public final class Welvirix_HttpPost {
	
	/************************
	 * Post Request	        * 
	 ************************/
	
	/**
	 * Generate Basic POST HttpRequest
	 * 
	 * @param url			URL to call
	 * @param body			Content of the POST request
	 * @param params		List of parameters to append to the POST
	 * 
	 * @return				Generated POST Request
	 * @throws Welvirix_ResponseFormatingErrorException 
	 */
	private static HttpPost createHttpPostRequest(String url, String body, HashMap<String, String> params) throws Welvirix_ResponseFormatingErrorException{
		
		//Log
		if(Welvirix_Constants.isDEBUG())
			Log.d(Welvirix_Http.class.toString(), "Creating HttpPost with body " + body);
		
		//Generate HttpPost
		HttpPost httpPostRequest = new HttpPost(Welvirix_HttpUtils.generateUriWithParams(url, params));
		
		//Attach headers
		Welvirix_Http.setHttpRequestHeaders(httpPostRequest);
		
		//Attach body and return
		StringEntity se;
		
		try {
			
			// The body is encoded as UTF-8, the encoding of JSON. A null body is rejected with
			// IllegalArgumentException.
			se = new StringEntity(body, "application/json", "UTF-8"); 
			httpPostRequest.setEntity(se);
		}
		catch (UnsupportedEncodingException e) {
			
			// An encoding failure while building the request is reported as a response-formatting
			// error, the only checked exception creation can throw.
			throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
		}
		
		return(httpPostRequest);
	}
	
	/**
	 * HTTP POST Request
	 * 
	 * @param url			URL to call
	 * @param body			Content of the POST request
	 * @param params		List of parameters to append to the POST
	 * 
	 * @return 				POST Response as String
	 * 
	 * @throws Welvirix_BadRequestException
	 * @throws Welvirix_ResponseFormatingErrorException 
	 */
	public static String doHttpPost(String url, String body, HashMap<String, String> params, Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException{
		
		HttpPost httpPost;
		String jsonRes;
		
		// Creation sits inside the try here because it can fail; both exception types are rethrown
		// unchanged.
		try {
			
			//Create POST
			httpPost = createHttpPostRequest(url, body, params);
			
			//Execute POST
			HttpResponse res = Welvirix_Http.executeHttpRequest(httpPost);
			jsonRes = Welvirix_Http.checkResponse(res, responseFormat);
		}
		catch(Welvirix_BadRequestException e){
			throw e;
		}
		catch(Welvirix_ResponseFormatingErrorException e){
			throw e;
		}
		
		return jsonRes;
	}
}
