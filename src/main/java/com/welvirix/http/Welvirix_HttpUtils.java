package com.welvirix.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welvirix.utils.Welvirix_Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Helpers for the HTTP plumbing: the shared client, the network check and the request URIs.
 */
public final class Welvirix_HttpUtils {

	/** Connection and socket timeouts in milliseconds, so a silent server ends the request */
	private static final int CONNECTIONTIMEOUT = 15000;
	private static final int SOCKETTIMEOUT = 30000;

	/**
	 * HTTP Client Creation. The client is shared between background tasks, so its connection
	 * manager is thread safe.
	 * 
	 * @return				the HTTP client
	 */
	public static DefaultHttpClient createHttpClient(){
		
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTIONTIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKETTIMEOUT);
		
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
	}
	
	/**
	 * Network Check
	 * 
	 * @param context			context to reach the connectivity service
	 * 
	 * @return					true if there is an active network and it is connected
	 */
	public static boolean isNetworkAvailable(Context context){
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		return activeNetwork != null && activeNetwork.isConnected();
	}
	
	/**
	 * URI Generation
	 * 
	 * @param url				service path, appended to the server URL
	 * @param params			query parameters, URL-encoded as UTF-8
	 * 
	 * @return					the full URI, e.g. "http://host/v1/base/user?ckey=a&oudid=b"
	 */
	public static String generateUriWithParams(String url, HashMap<String, String> params){
		
		StringBuilder uri = new StringBuilder(Welvirix_Constants.getServerUrl() + url);
		String separator = "?";
		
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				uri.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
					.append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
				separator = "&";
			}
		}
		catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported
			throw new IllegalStateException(e);
		}
		
		return uri.toString();
	}
}
