package com.welvirix.http;

import com.welvirix.api.get.Welvirix_GetCall;
import com.welvirix.error.Welvirix_BadRequestException;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * GET helper: builds the URI with query parameters, sends it through Welvirix_Http and returns
 * the checked body.
 */
public final class Welvirix_HttpGet {

	/************************
	 * Get Request	        * 
	 ************************/
	
	/**
	 * Generate Basic GET HttpRequest
	 * 
	 * @param url			URL to call
	 * @param params		list of all parameters when will be attached to the GET request
	 * 
	 * @return				generated HTTPRequest
	 */
	private static HttpGet createHttpGetRequest(String url, HashMap<String, String> params){
		
		//Generate HttpGET
		HttpGet httpGetRequest = new HttpGet(Welvirix_HttpUtils.generateUriWithParams(url, params));
		
		//Attach headers
		Welvirix_Http.setHttpRequestHeaders(httpGetRequest);
		
		return (httpGetRequest);
	}
	
	/**
	 * HTTP Get Request
	 * 
	 * @param url			URL to call
	 * @param params		list of parameters to attach to the GET request
	 * 
	 * @return				got response
	 * 
	 * @throws Welvirix_BadRequestException
	 */
	public static String doHttpGet(String url, HashMap<String, String> params, Welvirix_GetCall.Format responseFormat) throws Welvirix_BadRequestException{
		
		HttpGet httpGet;
		String jsonRes;
		
		//Create GET
		httpGet = createHttpGetRequest(url, params);
		
		// Request creation stays outside the try as it throws nothing checked; failures from
		// sending or checking propagate unchanged.
		try {
			
			//Execute GET
			HttpResponse res = Welvirix_Http.executeHttpRequest(httpGet);
			// Returns the raw body; HTML responses skip the JSON meta check.
			jsonRes = Welvirix_Http.checkResponse(res, responseFormat);
		}
		catch (Welvirix_BadRequestException e) {
			throw e;
		}
		
		return jsonRes;
	}
}
