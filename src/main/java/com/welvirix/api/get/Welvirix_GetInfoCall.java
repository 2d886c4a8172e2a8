/*
 * Fetches the app info resource from "/v1/base/app/info" and returns the string that
 * Welvirix_InfoParser produces from the JSON body. The query identifies the app by its consumer
 * key and secret, and the device by the value from Welvirix_OpenUDID_manager.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_InfoParser;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.util.HashMap;

import org.json.JSONException;

public class Welvirix_GetInfoCall extends Welvirix_GetCall {

    public Welvirix_GetInfoCall()
    {
    	super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETINFO));
    }
    
    protected String getCallUrl()
    {
    	url = gpcAPITAG + gpcBASETAG + gpcAPPTAG + gpcINFOTAG ;
        
        return url;        
    }

    protected HashMap<String, String> getCallParameters()
    {
        HashMap<String,String> queryparams = new HashMap<String, String>();
        queryparams.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        queryparams.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        // Sends the same device identifier that the status and user-id calls send.
        queryparams.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
        
        return queryparams;
    }

    public String runCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException
    {
    	String result = "";
    	
        try{
            // Always requests JSON because the body always goes through Welvirix_InfoParser.
            result = this.runGetCall(this.getCallUrl(), this.getCallParameters(), Format.JSON);
            
            if(Welvirix_Constants.isDEBUG())
            {
            	Log.d(Welvirix_GetInfoCall.class.toString(), "Response: " + result);
            }
            
            // Parsing happens only after a successful request. A JSONException from it is wrapped
            // as Welvirix_ResponseFormatingErrorException, while a network or request failure
            // passes through unchanged as Welvirix_BadRequestException.
            result = Welvirix_InfoParser.parse(result);
        }catch(Welvirix_BadRequestException e){
            throw e;
        }
         catch (JSONException e) {
        	throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
		}
        
        return result;
    }
}
