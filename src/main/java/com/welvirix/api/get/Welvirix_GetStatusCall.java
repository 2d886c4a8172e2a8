/*
 * Calls the status endpoint "/v1/base/app/status" with the consumer key and secret and the device
 * identifier, and reports only whether a body came back. In debug mode the body is logged;
 * otherwise it is discarded without being parsed.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.util.HashMap;

public class Welvirix_GetStatusCall extends Welvirix_GetCall {

    public Welvirix_GetStatusCall()
    {
    	super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETSTATUS));
    }
    
    protected String getCallUrl()
    {
        url = gpcAPITAG+gpcBASETAG+gpcAPPTAG+gpcSTATUSTAG;
        
        return url;
    }

    protected HashMap<String, String> getCallParameters()
    {
        HashMap<String,String> queryparams = new HashMap<String, String>();
        queryparams.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        queryparams.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        queryparams.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());
        
        return queryparams;
    }

    public boolean runCall() throws Welvirix_BadRequestException
    {
    	// Starts as null, and only the value returned by runGetCall can replace it.
    	String result=null;
    	
        try{
            // Asks for JSON, but no parsing follows, so the format only affects the request.
            result = this.runGetCall(this.getCallUrl(), this.getCallParameters(), Format.JSON);
            
            if(Welvirix_Constants.isDEBUG())
            {
            	Log.d(Welvirix_GetStatusCall.class.toString(), "Response: " + result);
            }
        }catch(Welvirix_BadRequestException gpcex){
            throw gpcex;
        }
        
        // True for any non-null body, whatever it contains. A failed request surfaces as
        // Welvirix_BadRequestException, not as false.
        return result!=null;
    }
}
