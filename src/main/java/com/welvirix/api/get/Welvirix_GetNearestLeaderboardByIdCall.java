package com.welvirix.api.get;

import android.location.Location;
import android.util.Log;

import com.welvirix.error.Welvirix_BadRequestException;
import com.welvirix.error.Welvirix_ResponseFormatingErrorException;
import com.welvirix.listeners.Welvirix_ListenerManager;
import com.welvirix.objectsIdentifier.Welvirix_APICallsIdentifier;
import com.welvirix.parser.Welvirix_RawLeaderboardParser;
import com.welvirix.storedInfo.Welvirix_UserId;
import com.welvirix.utils.Welvirix_Constants;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Fetches the leaderboard nearest to the last known location. It takes a schema id, sent as lsid,
 * rather than a leaderboard id sent as lid.
 */
public class Welvirix_GetNearestLeaderboardByIdCall extends Welvirix_GetCall{

    public Welvirix_GetNearestLeaderboardByIdCall()
    {
    	super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCGETNEARESTLEADERBOARDBYID));
    }
    
    protected String getCallUrl()
    {
    	// Builds "/v1/leaderboards/leaderboard/nearest".
    	url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcLEADERBOARDTAG + gpcNEARESTTAG ;
        
        return url;        
    }

    protected HashMap<String, String> getCallParameters(int leaderboardSchema, Format format)
    {
        HashMap<String,String> queryparams = new HashMap<String, String>();
        queryparams.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        queryparams.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        queryparams.put(gpcFORMATPARAM, format.toString());
        queryparams.put(gpcLSIDPARAM, String.valueOf(leaderboardSchema));
        queryparams.put(gpcUIDPARAM, String.valueOf(Welvirix_UserId.getUserId()));
        // offset and max are always "0"; runCall exposes no paging.
        queryparams.put(gpcOFFSETPARAM, String.valueOf(0));
        queryparams.put(gpcMAXPARAM, String.valueOf(0));

        // With no known location, hacc and speed are sent as "-1" and ll as "0,0". Otherwise
        // values come from the Location, e.g. ll "40.4,-3.7".
        Location l = Welvirix_ListenerManager.getLastKnownLocation();
        
        if(l!=null)
        {
            queryparams.put(gpcHACCPARAM, String.valueOf(l.getAccuracy()));
        	queryparams.put(gpcSPEEDPARAM, String.valueOf(l.getSpeed()));
        	queryparams.put(gpcLLPARAM, l.getLatitude() + "," +l.getLongitude());
        }
        else
        {
        	queryparams.put(gpcHACCPARAM, String.valueOf(-1));
        	queryparams.put(gpcSPEEDPARAM, String.valueOf(-1));
        	queryparams.put(gpcLLPARAM, 0 + "," + 0);
        }
        return queryparams;
    }

    /**
     * The method retrieves the leaderboard information from the Welvirix API. It obtains the leaderboard
     * that is the nearest to certain location.
     * 
     * @param leaderboardSchema the schema id of the leaderboard to retrieve
     * @param format the format of the response
     * @return the leaderboard information
     * @throws Welvirix_BadRequestException A Welvirix exception 
     * containing the information regarding the call that failed
     * @throws Welvirix_ResponseFormatingErrorException if the response could not be parsed
     */
    public String runCall(int leaderboardSchema, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException
    {
    	String response="";
    
        try{
            // The same Format goes into the query and to runGetCall, so they cannot disagree.
            response = this.runGetCall(this.getCallUrl(), this.getCallParameters(leaderboardSchema, format), format);
            
            if(Welvirix_Constants.isDEBUG())
            {
            	Log.d(Welvirix_GetNearestLeaderboardByIdCall.class.toString(),"Response: " + response);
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
