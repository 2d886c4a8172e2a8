package com.welvirix.api.get;

import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.Welvirix_UserId;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Fetches one leaderboard by id for the current user. Unlike the nearest and hierarchy calls, no
 * location is sent.
 */
public class Welvirix_GetLeaderboardByIdCall extends Welvirix_GetCall{

    public Welvirix_GetLeaderboardByIdCall()
    {
    	super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETLEADERBOARDBYID));
    }
    
    protected String getCallUrl()
    {
    	// Builds "/v1/leaderboards/leaderboard".
    	url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcLEADERBOARDTAG ;
        
        return url;        
    }

    protected HashMap<String, String> getCallParameters(int leaderboardId, Format format)
    {
        HashMap<String,String> queryparams = new HashMap<String, String>();
        queryparams.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        queryparams.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        queryparams.put(gpcUIDPARAM, String.valueOf(Welvirix_UserId.getUserId()));
        queryparams.put(gpcLIDPARAM, String.valueOf(leaderboardId));
        // offset and max are always "0" here; runCall takes no paging arguments.
        queryparams.put(gpcOFFSETPARAM, String.valueOf(0));
        queryparams.put(gpcMAXPARAM, String.valueOf(0));
        queryparams.put(gpcFORMATPARAM, format.toString());
        
        return queryparams;
    }
    
    /**
     * The method retrieves the leaderboard information from the Welvirix API.
     * 
     * @param leaderboardId the id of the leaderboard to retrieve
     * @param format the format of the response
     * @return the leaderboard information
     * @throws Welvirix_BadRequestException A Welvirix exception 
     * containing the information regarding the call that failed
     * @throws Welvirix_ResponseFormatingErrorException if the response could not be parsed
     */
    public String runCall(int leaderboardId, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException
    {
    	// This initial value is never returned: every path either assigns response or throws.
    	String response = "";
    	
        try{
            // format is used twice: as the query value built in getCallParameters and as the
            // format handed to runGetCall.
            response = this.runGetCall(this.getCallUrl(), this.getCallParameters(leaderboardId, format), format);
                     
            if(Welvirix_Constants.isDEBUG())
            {
            	Log.d(Welvirix_GetLeaderboardByIdCall.class.toString(),"Retuns: " + response);
            }
            
	        switch(format)
	        {
	        case HTML://In the case of HTML format the parsing does not take place cause it's not returning a JSON string
	        	break;
	        case JSON://If JSON format was requested we need to parse the response to the callback
	        	response = Welvirix_RawLeaderboardParser.parse(response);
	        	break;
	        default:
	        	response = null;
	        	break;
	        }
        }catch(Welvirix_BadRequestException e){
            throw e;
        } 
         catch (JSONException e) {
        	throw new Welvirix_ResponseFormatingErrorException("Welvirix response formating error: " + e.getMessage(), e.getStackTrace());
		}
        
        return response;
    }
    
}
