/*
 * Fetches the hierarchy view of one leaderboard and returns it as raw HTML, or as JSON after
 * Welvirix_RawLeaderboardParser has processed it. runCall builds the path with getCallUrl and the
 * query map with getCallParameters, then passes both to the inherited runGetCall, which checks the
 * network before requesting. The query carries the consumer key and secret, the leaderboard id,
 * the stored user id, the response format and the device's last known location.
 */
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

public class Welvirix_GetHierarchyLeaderboardByIdCall extends Welvirix_GetCall{

    public Welvirix_GetHierarchyLeaderboardByIdCall()
    {
    	super(new Welvirix_APICallsIdentifier(Welvirix_APICallsIdentifier.APICalls.GPCHIERARCHYLEADERBOARDBYID));
    }
    
    protected String getCallUrl()
    {
    	// Concatenates to "/v1/leaderboards/leaderboard/hierarchy" and stores it in the inherited
    	// url field.
    	this.url = gpcAPITAG + gpcLEADERBOARDSTAG + gpcLEADERBOARDTAG + gpcHIERARCHYTAG ;
        
        return this.url;        
    }

    protected HashMap<String, String> getCallParameters(int leaderboardId, Format e)
    {
        HashMap<String,String> queryparams = new HashMap<String, String>();
        
        queryparams.put(gpcCKEYPARAM, Welvirix_Constants.getConsumerKey());
        
        queryparams.put(gpcCSECRETPARAM, Welvirix_Constants.getConsumerSecret());
        
        queryparams.put(gpcLIDPARAM, String.valueOf(leaderboardId));
        
        queryparams.put(gpcUIDPARAM, String.valueOf(Welvirix_UserId.getUserId()));
        
        // Format.toString returns the lower-case text, so JSON is sent as "json".
        queryparams.put(gpcFORMATPARAM, e.toString());
        
        // The location can be null. Both branches below write the same three keys, so hacc, speed
        // and ll are always present.
        Location l = Welvirix_ListenerManager.getLastKnownLocation();
        
        if(l!=null)
        {
    	    	queryparams.put(gpcHACCPARAM, String.valueOf(l.getAccuracy()));
        	queryparams.put(gpcSPEEDPARAM, String.valueOf(l.getSpeed()));
        	// For example, latitude 40.5 and longitude -3.7 become "40.5,-3.7".
        	queryparams.put(gpcLLPARAM, l.getLatitude() + "," +l.getLongitude());
        }
        else
        {
        	// With no known location, -1 is sent for accuracy and speed, and "0,0" for position.
        	queryparams.put(gpcHACCPARAM, String.valueOf(-1));
        	queryparams.put(gpcSPEEDPARAM, String.valueOf(-1));
        	queryparams.put(gpcLLPARAM, 0 + "," + 0);
        }

        return queryparams;
    }

    public String runCall(int leaderboardId, Format format) throws Welvirix_BadRequestException, Welvirix_ResponseFormatingErrorException
    {
    	String response = "";
    	
        // A failed request propagates unchanged as Welvirix_BadRequestException.
        try{
            // The format is used twice: once as the query value and once as the response format
            // passed to the request.
            response = this.runGetCall(this.getCallUrl(), this.getCallParameters(leaderboardId, format), format);
            
            if(Welvirix_Constants.isDEBUG())
            {
            	Log.d(Welvirix_GetHierarchyLeaderboardByIdCall.class.toString(),"Returns: " + response);
            }
            
            switch(format)
            {
            case HTML://In the case of HTML format the parsing does not take place cause it's not returning a JSON string
            	break;
            case JSON://If JSON format was requested we need to parse the response to the callback
            	// Runs only for JSON. An HTML body is returned exactly as received.
            	response = Welvirix_RawLeaderboardParser.parse(response);
            	break;
            default:
            	response = null;
            	break;
            }
                    
        }catch(Welvirix_BadRequestException e){
            throw e;
        } catch (JSONException e) {
        	// A parse failure becomes Welvirix_ResponseFormatingErrorException, carrying the JSON
        	// error's message and stack trace.
        	throw new Welvirix_ResponseFormatingErrorException("Error with post score response: " + e.getMessage(), e.getStackTrace());
		}
        
        return response;
    }
}
