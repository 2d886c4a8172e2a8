/*
 * Asks the service for the numeric user id tied to this device through "/v1/base/user" and returns
 * the value that Welvirix_UserIdParser extracts from the JSON reply. The query carries the
 * consumer key and secret and the device identifier. When Welvirix_OpenFeintChecker reports
 * availability, it also carries that checker's id and name.
 */
package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_UserIdParser;
import com.welvirix.storedInfo.Welvirix_OpenFeintChecker;
import com.welvirix.utils.Welvirix_Constants;
import com.welvirix.utils.Welvirix_OpenUDID_manager;

import java.util.HashMap;

import org.json.JSONException;

public class Welvirix_GetUserIdCall extends Welvirix_GetCall {

    public Welvirix_GetUserIdCall()
    {
    	super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETUSERID));
    }
    
    protected String getCallUrl()
    {        
        url = gpcAPITAG+gpcBASETAG+gpcUSERTAG;     
    	
        return url;        
    }

    protected HashMap<String, String> getCallParameters()
    {
        HashMap<String,String> queryparams = new HashMap<String, String>();
        queryparams.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        queryparams.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        queryparams.put(gpcOUDIDPARAM, Welvirix_OpenUDID_manager.getOpenUDID());        
        
        // The two extra keys are added only in this case. Otherwise they are left out of the query
        // entirely rather than sent empty.
        if(Welvirix_OpenFeintChecker.isOpenFeintAvailable())
        {
        	queryparams.put(gpcOFIDPARAM, String.valueOf(Welvirix_OpenFeintChecker.getOpenFeintId()));
        	queryparams.put(gpcOFNAMEPARAM, Welvirix_OpenFeintChecker.getOpenFeintName());
        }
        return queryparams;
    }
    
    public int runCall() throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException
    {
        // This -1 is replaced on success, and every failure path throws, so the caller only ever
        // receives the parser's result.
        int response = -1;
        
        try{
            // The request and the parsing happen in one expression, so the raw response is never
            // kept. The debug log shows only the parsed id.
            response = Welvirix_UserIdParser.parse(this.runGetCall(this.getCallUrl(), this.getCallParameters(), Format.JSON));
                      
            if(Welvirix_Constants.isDEBUG())
            {
            	Log.d(Welvirix_GetUserIdCall.class.toString(), "Returns: " + response);
            }
            
        }catch(Welvirix_BadRequestException ex){
            
            throw ex;
        } catch (JSONException e) {
        	// A malformed reply becomes Welvirix_ResponseFormatingErrorException, carrying the
        	// JSON error's message and stack trace.
        	throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
		}
        
        return response;
    }

}
